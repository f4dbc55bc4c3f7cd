/*
 * Shows a paged list of shops narrowed by industry, area, sort option and keyword, and opens a
 * shop when one is tapped. buildConvertData gathers the cached city name, the saved location and
 * the search bundle. A background task then turns the city into an area code and posts message
 * 1000001 to the base class handler. The tab popups change cityId, categoryId, sortId or
 * industryId and post the same message, and loadData sends all of these to
 * ShopBusiness.searchShops with the page window from the base class. Inside ShopListCheckActivity
 * the list uses a checking adapter, and taps do not open shops.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.ui.activitys.home.main.HomeFragment;
import com.misavan.jiebuy.ui.activitys.home.menu.FilterPopup;
import com.misavan.jiebuy.ui.activitys.home.menu.OptionPopup;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.a.media.ShopCheckAdapter;
import com.misavan.jiebuy.ui.a.media.ShopListAdapter;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;

/**
 * 店铺列表
 * @ClassName: ShopListFragment 

 */
public class ShopListFragment extends CachedRefreshListFragment<ShopInfo> {
	
	private ShopBusiness shopBiz = new ShopBusiness();
	protected Handler uiHandler = new Handler();

	private FrameLayout frameLayout;
	private RadioButton rbTabA;			//按行业分类
	private RadioButton rbTabB;			//按区域分类	
	private RadioButton rbTabC;			//综合排序
	private RadioButton rbTabD;			//距离排序
	private RelativeLayout topLayout;
	private LinearLayout locationLayout;//定位内容
	
	/** 经度 */
	protected double longitude = -1;
	
	/** 纬度 */
	protected double latitude = -1;
	
	private DataManager accountStore;
	protected String city;

	/** 地区编号 */
	private String cityId = placeholderString;
	/** 分类编号 */
	private long categoryId = -1;
	/** 排序 */
	private int sortId = -1;
	/** 行业 */
	private int industryId = -1;

	/** 当前位置 */
	private String selectedCity = placeholderString;
	
	private HomeManager cityBiz = new HomeManager();
	
	private LocationService locationBiz = new LocationService();
	
	/**行业分类*/
	private FilterPopup industryFilter = new FilterPopup();
	/**区域分类*/
	private FilterPopup areaFilter = new FilterPopup();
    /**综合排序*/
    private OptionPopup sortPopup=new OptionPopup();
    /**距离排序*/
    private OptionPopup distancePopup=new OptionPopup();

	/**
	 * The area lookup runs on TaskExecutor, off the main thread. 1000001 is posted only after
	 * cityId is assigned, so the first query carries the resolved area. city must already be set
	 * by buildConvertData.
	 */
	private void sendCacheRequest() {
		
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				
				/** 根据城市名取出地区编号 **/
				cityId = accountStore.fetchAreaCode(getApplicationContext(), city);
				
				messageHandler.sendEmptyMessage(1000001);
			}
		});
	}

	@Override
	protected BaseItemAdapter<ShopInfo> createAdapter() {
		// The shop picker checks a shop; every other host (search results, shop lists) lists the shops.
		if (getFragmentActivity() instanceof ShopListCheckActivity) {
			return new ShopCheckAdapter(getFragmentActivity());
		}
		return new ShopListAdapter(getFragmentActivity());
	}

    /**
     * A popup that is already built and closed is simply toggled open with its old data and
     * callback. Any other popup is initialised, loaded for the current city, given a callback and
     * then toggled.
     */
    public void showFilterPopup(int type, View view , FrameLayout frameLayout, FilterPopup filterPopup, long categoryId){
		if( filterPopup.isCreated()==true
				&& filterPopup.getLeftAdapter()!=null
				&& filterPopup.getLeftAdapter().getCount()>=0
				&& filterPopup.isShowing()==false ){
			filterPopup.toggle(view);
			return;
		}
		filterPopup.init(type, getFragmentActivity(), frameLayout);
		filterPopup.loadData(categoryId,this.city);
		filterPopup.setCallback(new FilterPopup.FilterCallback() {
            @Override
            public void onFilterSelected(TreeItem filter, int type) {
                // Type 2 is the area tab and type 1 the industry tab. The picked item's order
                // value becomes cityId or categoryId, and an item with id -99999 shows the
                // all-area or all-industry label instead of its own text. Any choice posts
                // 1000001.
                switch (type) {
                    case 2:
                        rbTabB.setText(filter.getText());
                        cityId = String.valueOf(filter.getOrder());
                        if(filter.getId()== -99999l){
                            rbTabB.setText(getAcitvityResources().getString(R.string.all_area));
                        }
                        break;
                    case 1:
                        rbTabA.setText(filter.getText());
                        ShopListFragment.this.categoryId = filter.getOrder();
                        if(filter.getId()== -99999l){
                            rbTabA.setText(getAcitvityResources().getString(R.string.all_industry));
                        }
                        break;
                    default:
                        break;
                }
                messageHandler.sendEmptyMessage(1000001);
            }
        });
		filterPopup.toggle(view);
	}

    /**
     * Same reuse rule as showFilterPopup. Confirming stores the chosen id as sortId. Picking an
     * item changes industryId and the tab text only when type is 3.
     */
    public void showSortPopup(final OptionPopup optionPopup, boolean isDistance, final int type,FrameLayout frameLayout,boolean isDistanceSort,View view) {
        if( optionPopup.isCreated()==true && optionPopup.getAdapter()!=null
                && optionPopup.getAdapter().getCount()>=0
                && optionPopup.isShowing()==false ){
            optionPopup.toggle(view);
            return;
        }
        optionPopup.init(getFragmentActivity(),frameLayout,isDistanceSort);
        optionPopup.showOptions(getFragmentActivity(),type);
        optionPopup.setConfirmListener(new OptionPopup.ConfirmListener() {
			@Override
			public void onConfirm(long sortId) {
                ShopListFragment.this.sortId = (int) sortId;
                messageHandler.sendEmptyMessage(1000001);
			}
		});
        optionPopup.setPickListener(new OptionPopup.ItemPickListener() {
			@Override
			public void onItemPicked(TreeItem item) {
				switch ((int) type) {
                    case 3:
                        industryId = (int) item.getOrder();
                        rbTabC.setText(item.getText());
                        messageHandler.sendEmptyMessage(1000001);
						break;
					default:
						break;
				}
			}
		});
        optionPopup.toggle(view);
    }
    
    @Override
	public void onListItemClick(Object o) {
		// Taps open the shop screen with the shop's id, except inside ShopListCheckActivity.
		if (o instanceof ShopInfo && !(getFragmentActivity() instanceof ShopListCheckActivity)) {
			Intent intent = new Intent();
			intent.putExtra("shopId", ((ShopInfo) o).getId());
			startActivity(ShopFragmentActivity.class, intent);
		}
	}
	
	@Override
	protected void loadData() {
		// Arguments are optional; when present, keyWord (null if absent) joins the query. The
		// offset is one less than getStartIndex(), so a start index of 1 gives 0.
		if (getArguments() != null) {
			String keyWord = getArguments().getString("keyWord");
            shopBiz.searchShops(messageHandler, this.selectedCity,this.cityId, categoryId, sortId,latitude, longitude,industryId, getStartIndex() - 1, getPageSize(), keyWord, 0);
		}else{
			shopBiz.searchShops(messageHandler, this.selectedCity,this.cityId, categoryId, sortId,latitude, longitude, industryId,getStartIndex() - 1, getPageSize(),null, 0);
		}
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		
		//判断当前城市是否有缓存地址
		if( cityBiz.hasCachedData(getApplicationContext())==true ){
			String key=cityBiz.getCachedName(getApplicationContext());
			String cityName=cityBiz.getCacheString(getApplicationContext(),key );
			this.selectedCity=cityName;
		}
		// 从保存在本地的定位信息
		LocationInfo savedLocation = locationBiz.getSavedLocation(getApplicationContext());
		// 定位到的经纬度
		longitude = savedLocation.getLongitude();
		latitude = savedLocation.getLatitude();
		// 当前得到的城市信息
		city = savedLocation.getCity();
		// A category (web jumpType 1004, Navigator.openSearch; 1005 the cash coupon shops) starts on the bundle's
		// industry and on the shop icons its flags stand for (bits as the service options: 2 实景, 128 实体店铺; 32 现金券).
		Bundle search = getArguments() != null ? getArguments() : new Bundle();
		// A non-numeric industryId throws NumberFormatException.
		if (!CommonUtils.isEmpty(search.getString("industryId"))) {
			categoryId = Long.parseLong(search.getString("industryId"));
		}
		// Worked case: isCamera "1", isEntity absent and card true give 2 | 0 | 32 = 34, which
		// replaces sortId. With no flags, icons is 0 and sortId keeps -1.
		int icons = ("1".equals(search.getString("isCamera")) ? 2 : 0) | ("1".equals(search.getString("isEntity")) ? 128 : 0)
				| (search.getBoolean("card") ? 32 : 0);
		sortId = icons > 0 ? icons : sortId;

		// Runs last so the area lookup sees city and the first search sees all the values set
		// above.
		sendCacheRequest();
	}

	@Override
	protected void buildConvertView(View v) {
		super.buildConvertView(v);
		rbTabA = (RadioButton) v.findViewById(R.id.tab_rb_a);
		rbTabB = (RadioButton) v.findViewById(R.id.tab_rb_b);
		rbTabC = (RadioButton) v.findViewById(R.id.tab_rb_c);
		rbTabD = (RadioButton) v.findViewById(R.id.tab_rb_d);
		topLayout = (RelativeLayout) v.findViewById(R.id.rel_top);
		// The top bar and the location row are hidden; the frame's foreground starts transparent.
		topLayout.setVisibility(View.GONE);
		frameLayout = (FrameLayout) v.findViewById(R.id.fra_container_frame);
		frameLayout.getForeground().setAlpha(0);
		locationLayout = (LinearLayout) v.findViewById(R.id.lin_location);
		locationLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void buildListeners() {
		super.buildListeners();
		
		// All four tabs route to this fragment's onClick.
		rbTabA.setOnClickListener(this);
		rbTabB.setOnClickListener(this);
		rbTabC.setOnClickListener(this);
		rbTabD.setOnClickListener(this);
	}

	@Override
	protected void onEmptyView() {
		showRefreshState(R.drawable.img_no_shop, "没有找到该店铺");
	}

	@Override
	protected void init() {
		super.init();
		
		accountStore = new DataManager(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_rb_a: // 行业
				showFilterPopup(1,v,this.frameLayout,this.industryFilter,0);
				break;
			case R.id.tab_rb_b: // 地区分类
				showFilterPopup(2,v,this.frameLayout,this.areaFilter,0);
				break;
			// Tabs C and D share showSortPopup with types 3 and 4; D builds its popup for distance
			// sorting.
			case R.id.tab_rb_c: // 综合排序
				showSortPopup(this.sortPopup,false,3,this.frameLayout,false,v);
				break;
			case R.id.tab_rb_d: // 距离排序
				showSortPopup(this.distancePopup, false, 4, this.frameLayout, true,v);
				break;
		}
	}
	
	@Override
	public int onMyCreateView() {
		return R.layout.main_shop_list_lay;
	}

	/**
	 * A list for the given search bundle ("keyWord", "industryId" and the flags narrow the shops); null gives all shops.
	 */
	public static ShopListFragment newInstance(Bundle params) {
		ShopListFragment fragment = new ShopListFragment();
		fragment.setArguments(params);
		return fragment;
	}

	private TextView chatBadge;

	/**
	 * As a home tab the list gets a chat entry above it showing the unread count.
	 */
	public void updateChatUnread(int count) {
		// The badge is created once, on the first call after the list view exists, and added as a
		// non-selectable header; later calls only update the count. Calls made before the list
		// view exists pass a null badge to showUnread.
		if (chatBadge == null && getListView() != null) {
			chatBadge = HomeFragment.createChatBadge(getFragmentActivity());
			getListView().addHeaderView(chatBadge, null, false);
		}
		HomeFragment.showUnread(chatBadge, count);
	}
}
