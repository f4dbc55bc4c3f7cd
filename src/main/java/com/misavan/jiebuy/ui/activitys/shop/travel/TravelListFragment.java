/*
 * Lists travel shops in a paged refresh list and lets the user narrow it through four tabs:
 * category, area, distance and sort. Filter state lives in fields; each popup callback updates one
 * field and sends message 1000001 to messageHandler, and loadData passes every field to
 * searchShops. init takes the starting area and category from the fragment arguments, and
 * buildConvertData adds the cached city and the saved location before sending the first 1000001.
 * Tapping a shop opens TravelFragmentActivity with its id.
 */
package com.misavan.jiebuy.ui.activitys.shop.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.a.tickets.TravelAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.ui.activitys.home.menu.FilterPopup;
import com.misavan.jiebuy.ui.activitys.home.menu.OptionPopup;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

public class TravelListFragment extends CachedRefreshListFragment<ShopInfo> {

    private ShopBusiness shopListManager = new ShopBusiness();

    private HomeManager cityManager = new HomeManager();
    private LocationService locationManager = new LocationService();

    /**
     * Keeps DEFAULT_VALUE unless buildConvertData finds a cached city.
     */
    private String cityId = DEFAULT_VALUE;
    private String areaName = DEFAULT_VALUE;
    /**
     * -1 in these three fields means no choice yet; popup callbacks overwrite them with the picked
     * item's order.
     */
    private long categoryId = -1;
    private int sortId = -1;
    private int distanceId = -1;
    protected double longitude = -1.0D;
    protected double latitude = -1.0D;
    protected String cityName;
    /**
     * Passed unchanged to searchShops; nothing here changes it.
     */
    private long offset = 0L;
    private String keyword;

    private FilterPopup categoryPopup = new FilterPopup();
    private FilterPopup areaPopup = new FilterPopup();
    private OptionPopup distancePopup = new OptionPopup();
    private OptionPopup sortPopup = new OptionPopup();

    private RadioButton categoryTab;
    private RadioButton areaTab;
    private RadioButton distanceTab;
    private RadioButton sortTab;
    private FrameLayout filterContainer;

    private TreeItem areaNode;

    public static TravelListFragment newInstance(Bundle args) {
        TravelListFragment fragment = new TravelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseItemAdapter<ShopInfo> createAdapter() {
        BaseItemAdapter<ShopInfo> shopListAdapter = new TravelAdapter(
                getActivity());

        return shopListAdapter;
    }

    /**
     * 处理筛选
     */
    public void showFilterPopup(final int popId, View view,
                                FrameLayout container, final FilterPopup popItem, long filterId) {
        // The popup is rebuilt and reloaded when it was never created, has no left adapter, or is
        // currently showing; otherwise it is only toggled and keeps its loaded data.
        if (!(popItem.isCreated()) || popItem.getLeftAdapter() == null
                || popItem.getLeftAdapter().getCount() < 0 || popItem.isShowing()) {
            /*******************
             * 构建筛选操作
             *******************/
            popItem.init(popId, getFragmentActivity(), container);
            popItem.loadData(filterId, cityName);
            popItem.setCallback(new FilterPopup.FilterCallback() {
                @Override
                public void onFilterSelected(TreeItem item, int selectedGid) {
                    // The ids match the popId passed from onClick: 2 for area, 3 for category.
                    switch (selectedGid) {
                        // 区域
                        case 2:
                            areaTab.setText(item.getText());
                            // The area filter is the item's order as a string, not its text.
                            areaName = item.getOrder() + "";
                            // An item with id -99999 gets the generic label instead of its own
                            // text.
                            if (item.getId() == -99999L)
                                areaTab.setText(getAcitvityResources().getString(R.string.all_area));
                            break;
                        // 品类
                        case 3:
                            categoryTab.setText(item.getText());
                            categoryId = item.getOrder();
                            if (item.getId() == -99999L)
                                categoryTab.setText("门票");

                            break;
                        default:
                            break;
                    }
                    // Sent after any selection, including ids handled by neither case.
                    messageHandler
                            .sendEmptyMessage(1000001);

                }
            });

            popItem.toggle(view);
        } else {
            popItem.toggle(view);
        }
    }


    /**
     * 处理选项
     */
    public void showSinglePopup(final OptionPopup cat, final int type,
                                FrameLayout container, boolean multiSel, View view) {
        // 选项和搜索
        if (!cat.isCreated() || cat.getAdapter() == null
                || cat.getAdapter().getCount() < 0 || cat.isShowing()) {
            cat.init(getFragmentActivity(), container, multiSel);
            cat.showOptions(getFragmentActivity(), type);

            cat.setConfirmListener(new OptionPopup.ConfirmListener() {
                @Override
                public void onConfirm(long orderId) {
                    // Every popup built here gets this listener, so a confirm from the distance
                    // popup also writes sortId.
                    sortId = (int) orderId;
                    messageHandler
                            .sendEmptyMessage(1000001);
                }
            });

            cat.setPickListener(new OptionPopup.ItemPickListener() {
                @Override
                public void onItemPicked(TreeItem item) {
                    // Only distance picks (type 3) are handled; picks from other types change
                    // nothing and send no message.
                    switch (type) {
                        //距离
                        case 3:
                            distanceId = (int) item.getOrder();
                            distanceTab.setText(item.getText());
                            messageHandler
                                    .sendEmptyMessage(1000001);
                            break;
                    }
                }
            });

            cat.toggle(view);
        } else {
            cat.toggle(view);
        }
    }

    /**
     * 进入商家详情
     *
     * @param item 商家Id等参数
     */
    @Override
    protected void onListItemClick(Object item) {
        ShopInfo shopData = (ShopInfo) item;
        // A null item is ignored.
        if (shopData != null) {
            Intent intent = new Intent();
            intent.putExtra("shopId", shopData.getId());
            ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
                    TravelFragmentActivity.class, intent);
        }
    }

    @Override
    protected void loadData() {
        // Passes one less than getStartIndex(), so a start index of 1 becomes 0.
        this.shopListManager.searchShops(this.messageHandler, cityId, areaName, categoryId, sortId, latitude, longitude, distanceId, (getStartIndex() - 1), getPageSize(), keyword, offset);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();

        if (this.cityManager.hasCachedData(getApplicationContext())) {
            // The cached city name is the key for looking up the city id.
            this.cityId = this.cityManager.getCacheString(getApplicationContext(), this.cityManager.getCachedName(getApplicationContext()));
        }
        LocationInfo location = locationManager.getSavedLocation(getApplicationContext());
        // Without a saved location the coordinates stay -1.0 and cityName stays null, and that
        // null is what showFilterPopup passes to loadData.
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            cityName = location.getCity();
        }
        // Sent only after the city and location fields are filled, so the first search uses them.
        this.messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        categoryTab = (RadioButton) view.findViewById(R.id.tab_rb_a);
        areaTab = (RadioButton) view.findViewById(R.id.tab_rb_b);
        distanceTab = (RadioButton) view.findViewById(R.id.tab_rb_c);
        sortTab = (RadioButton) view.findViewById(R.id.tab_rb_d);
        filterContainer = (FrameLayout) view.findViewById(R.id.fra_container_frame);
        // The container's foreground drawable starts fully transparent.
        filterContainer.getForeground().setAlpha(0);
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();
        // All four tabs route to this fragment's onClick.
        categoryTab.setOnClickListener(this);
        areaTab.setOnClickListener(this);
        distanceTab.setOnClickListener(this);
        sortTab.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // areaNode is used both here and by the category tab in onClick, which reads its
            // order.
            areaNode = (TreeItem) mBundle.getSerializable("treeNode");
            areaName = mBundle.getString("area");
            categoryId = areaNode.getOrder();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_rb_a:
                // The category filter is loaded from areaNode's order; the area filter below is
                // loaded with 0.
                showFilterPopup(3, v,
                        filterContainer, categoryPopup, areaNode.getOrder());
                break;
            case R.id.tab_rb_b:
                showFilterPopup(2, v, filterContainer,
                        areaPopup, 0);
                break;
            case R.id.tab_rb_c:
                // Distance uses type 3 with single selection; sort uses type 4 with multiple
                // selection.
                showSinglePopup(distancePopup, 3,
                        filterContainer, false, v);
                break;
            case R.id.tab_rb_d:
                showSinglePopup(sortPopup, 4,
                        filterContainer, true, v);
                break;
            default:
                break;
        }
    }

    @Override
    public int onMyCreateView() {
        return R.layout.travel_list_lay;
    }

}
