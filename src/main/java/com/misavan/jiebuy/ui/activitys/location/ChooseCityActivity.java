/*
 * Shows a searchable, letter-indexed list of cities, grids of hot and recently picked cities, and
 * a button for the device's own located city, and hands the picked city to the static
 * CityCallbacks.cityListener. init creates the DataManager. buildConvertView builds the views and
 * asks LocationService for hot cities, which come back through resultHandler. buildData starts
 * location, reads cities.json from assets and fills the list. buildListeners needs locateButton
 * from initViews, and buildData needs cityAdapter from it. Every pick goes through selectCity,
 * which either finishes at once when an area code is known or waits for LocationService to reply
 * in resultHandler.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.logic.CityCallbacks;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.model.TreeNode;
import com.misavan.jiebuy.ui.activitys.common.view.MyLetterListView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 *
 */
public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * City built from the saved location after a successful fix. It stays null until onLocated
     * finds a city name, and the locate button's click handler branches on it.
     */
    private CityInfo currentCity;
    /**
     * Read from the "isFirst" intent extra. When true, the back arrow is hidden, the back key is
     * swallowed, and finishing first starts MainFragmentActivity.
     */
    private boolean isFirstLaunch;

    /**
     * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private HideOverlayTask hideOverlayTask = new HideOverlayTask();
    /**
     * Maps an uppercase initial letter to the adapter position of the first city with that
     * initial; buildLetterIndex fills it and the letter bar reads it.
     */
    private HashMap<String, Integer> letterIndexMap;
    private String[] letters;
    private View hotCityView;
    private Button locateButton;
    private MyLetterListView letterListView;
    /**
     * Large letter shown in its own window while the user drags along the letter bar.
     */
    private TextView letterOverlay;
    private WindowManager windowManager;
    private LoadingDialog loadingDialog;

    private EditText searchEdit;
    private ListView cityListView;

    private LocationInfo locationInfo;


    // 搜索框监听器
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // An empty query restores the full list with the hot-city header; otherwise only the
            // matching cities are shown and the header is removed. The root's children are cleared
            // first in both branches, because showAllCities and filterCities only append.
            String filter = searchEdit.getText().toString();
            if (filter == null || filter.length() == 0) {
                cityAdapter.getRootItem().clearChildren();
                cityListView.addHeaderView(hotCityView);
                showAllCities();
            } else {
                cityAdapter.getRootItem().clearChildren();
                filterCities(filter);
                cityListView.removeHeaderView(hotCityView);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            hideOverlay();
        }
    }

    /**
     * Runs from hideOverlayTask on the main handler, about 2000 ms after the last letter touch.
     */
    private void hideOverlay() {
        letterOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps cities whose names start with the typed text, using a case-sensitive String.startsWith
     * prefix match, then sorts them the same way as the full list.
     */
    private void filterCities(String filter) {
        if (cities != null) {
            for (final CityInfo city : cities) {
                if (city.getCityName().startsWith(filter)) {
                    TreeNode zNode = new TreeNode(city.getCityName(), false);
                    zNode.setId(city.getCityId());
                    zNode.setData(city);
                    cityAdapter.getRootItem().addChild(zNode);
                }
            }
        }

        // 排序
        cityAdapter.getRootItem().sortByPinyinInitial();
        // The letter index is not rebuilt here, so letterIndexMap keeps the positions from the
        // full list.
        cityAdapter.notifyDataSetChanged();
    }

    ;

    /**
     * Expects the nodes already sorted, so each initial forms one run; it records the index where
     * pxChar differs from the previous row. The first row is compared with " ", so it is always
     * recorded. Example: pxChars a, a, b give {A:0, B:2}, and letters holds "A" at 0 and "B" at 2,
     * with nulls elsewhere.
     */
    private void buildLetterIndex(List<TreeNode> citys) {
        letterIndexMap = new HashMap<String, Integer>();
        letters = new String[citys.size()];
        for (int i = 0; i < citys.size(); i++) {
            String oldChars = " ";
            if (i - 1 >= 0) {
                oldChars = ((CityInfo) citys.get(i - 1).getData()).getPxChar();
            }
            String currentChars = ((CityInfo) citys.get(i).getData()).getPxChar();
            String firstChar = oldChars;
            if (firstChar.equals(currentChars)) {

            } else {
                String firstLetter = ((CityInfo) citys.get(i).getData()).getPxChar()
                        .toUpperCase();
                letterIndexMap.put(firstLetter, i);
                letters[i] = firstLetter;
            }
        }
    }

    /**
     * Full city list from the asset. It is the source for both the full and the filtered list.
     */
    private List<CityInfo> cities = new ArrayList<CityInfo>();

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. The JSON
     * must hold a "data" array of objects with "id", "name" and "acronym".
     */
    @SuppressWarnings("deprecation")
	private void loadCitiesFromAssets() {
        String input = "";
        InputStream inputStream = null;
        try {
            inputStream = getApplicationContext().getResources().getAssets()
                    .open("cities.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            input = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
        	if(inputStream != null){
        		try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        // If reading failed, input stays empty and the JSONObject constructor throws
        // JSONException, which is caught, so cities stays as it is. A bad entry stops the loop but
        // keeps the cities added before it.
        try {
            JSONObject json = new JSONObject(input);
            JSONArray jsonArray = json.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CityInfo city = new CityInfo();
                city.setCityId(jsonObject.getLong("id"));
                city.setCityName(jsonObject.getString("name"));
                String acronym = jsonObject.getString("acronym");
                // Only the first character of the acronym is kept; it is the key for sorting,
                // section headers and the letter index.
                city.setPxChar(acronym.substring(0, 1));

                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 将最近选择的三个城市保存起来
     *
     */
    private void saveNearlyCity(String cityName) {
        // Keeps up to three recent names, with item0 the newest. A name already in item1 or item2
        // swaps places with item0. A new name shifts the others down and drops item2, and a name
        // already in item0 changes nothing. Example: [A,B,C] and pick C gives [C,B,A]; [A,B,C] and
        // pick D gives [D,A,B].
        SharedPreferences preferences = getSharedPreferences("nearlycity",
                0);
        SharedPreferences.Editor edit = preferences.edit();
        if (cityName.equals(preferences.getString("item1", null))) {
            String temp = preferences.getString("item0", null);
            edit.putString("item0", preferences.getString("item1", null));
            edit.putString("item1", temp);
            edit.commit();
        } else if (cityName.equals(preferences.getString("item2", null))) {
            String temp = preferences.getString("item0", null);
            edit.putString("item0", preferences.getString("item2", null));
            edit.putString("item2", temp);
            edit.commit();
        } else {
            if (!cityName.equals(preferences.getString("item0", null))) {
                edit.putString("item2", preferences.getString("item1", null));
                edit.putString("item1", preferences.getString("item0", null));
                edit.putString("item0", cityName);
                edit.commit();
            }

        }

    }

    /**
     * Appends every loaded city as a leaf node, sorts by pinyin initial and then builds the letter
     * index from the sorted order. The caller must clear the root's children first, or the rows
     * are duplicated.
     */
    private void showAllCities() {
        if (cities != null) {
            for (CityInfo city : cities) {
                TreeNode zNode = new TreeNode(city.getCityName(), false);
                zNode.setId(city.getCityId());
                zNode.setData(city);
                cityAdapter.getRootItem().addChild(zNode);
            }
        }

        cityAdapter.getRootItem().sortByPinyinInitial();
        buildLetterIndex(cityAdapter.getRootItem().children);

        cityAdapter.notifyDataSetChanged();
    }

    /**
     * The hot/recent header is inflated without a parent and attached as a list header. This
     * happens before bindCityList sets the adapter, an order older ListView versions require.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hotCityView = inflater.inflate(R.layout.hot_city_lay, null);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        cityListView = (ListView) findViewById(R.id.cityListview);
        hotGridView = (MyGridView) hotCityView.findViewById(R.id.gv_hot);
        MyGridView gvNearlyCity = (MyGridView) hotCityView
                .findViewById(R.id.gv_nearly);
        // Hot cities load asynchronously; the reply arrives as message 0 in resultHandler, which
        // sets this adapter on the hot grid.
        hotAdapter = new CityButtonAdapter(this, hotCities);

        // 下面是热门城市
        locationManager.listCities(resultHandler, hotCityView.getContext());

        SharedPreferences pre = getSharedPreferences("nearlycity", 0);
        SharedPreferences.Editor edit = pre.edit();// 获取编辑器

        // 初始化最近城市
        if (pre.getString("item0", null) == null) {
            // On first use the three slots are written as null; a null value in
            // SharedPreferences.Editor removes the key.
            edit.putString("item0", null);
            edit.putString("item1", null);
            edit.putString("item2", null);
            edit.commit();
        }
        // Rebuilds the recent list in order item0 to item2 and skips empty slots. These CityInfo
        // objects carry only a name, so selectCity has to look up their code.
        for (int i = 0; i < 3; i++) {
            CityInfo city = new CityInfo();
            if (pre.getString("item" + i, null) != null) {
                city.setCityName(pre.getString("item" + i, ""));
                nearlyCities.add(city);
            }
        }
        // 热门城市配置完成

        hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // hotCities is replaced when the hot list arrives, so position indexes the current
                // list.
                CityInfo city = (CityInfo) hotCities.get(position);
                saveNearlyCity(city.getCityName());
                selectCity(city);
            }
        });

        nearlyAdapter = new CityButtonAdapter(this, nearlyCities);

        gvNearlyCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CityInfo city = (CityInfo) nearlyCities.get(position);
                saveNearlyCity(city.getCityName());// 保存最近选择的三个城市
                selectCity(city);
            }
        });
        gvNearlyCity.setAdapter(nearlyAdapter);

        cityListView.addHeaderView(hotCityView);
        cityAdapter = bindCityList(cityListView);

        searchEdit = (EditText) findViewById(R.id.search_eait);
        locateButton = (Button) findViewById(R.id.bt_loc_city);
        locateButton.setText("正在定位...");
        searchEdit.addTextChangedListener(searchWatcher);

        letterOverlay = (TextView) inflater.inflate(R.layout.list_position,
                null);
        letterOverlay.setVisibility(View.INVISIBLE);
        // 在handler中异步显示字母提示dialog
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Adds the overlay window from a posted runnable, so it runs after the current
                // setup call returns. The not-focusable and not-touchable flags let touches pass
                // through to the list underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);

                windowManager.addView(letterOverlay, params);
            }
        });

        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView
                .setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // "#" jumps to the top, where the header sits. Any other letter shows the
                        // overlay and restarts the 2000 ms hide timer, so quick touches keep it
                        // visible. The list jumps only when that letter has cities.
                        if (s.equals("#")) {
                            cityListView.setSelection(0);
                            return;
                        }
                        letterOverlay.setVisibility(View.VISIBLE);
                        letterOverlay.setText(s);
                        handler.removeCallbacks(hideOverlayTask);
                        handler.postDelayed(hideOverlayTask, 2000);
                        if (letterIndexMap.get(s) != null) {
                            int index = (Integer) (letterIndexMap.get(s));
                            cityListView.setSelection(index);
                        }
                    }
                });

    }

    /**
     * Created in init(); selectCity uses it, so init must run before any selection.
     */
    private DataManager cityRepository;

    private HomeManager cityCache = new HomeManager();

    private Handler handler = new Handler();

    private Handler resultHandler = new Handler() {
        // Replies from LocationService arrive here. Message 2000001 carries a resolved CityInfo,
        // which is reported before the screen finishes. Message 0 carries the hot-city list.
        // Message -1 carries text that is shown as a toast after the loading dialog is closed.
        // Other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000001:
                    CityInfo city = (CityInfo) msg.obj;
                    if (CityCallbacks.cityListener != null) {
                        CityCallbacks.cityListener.onCitySelected(city);
                    }
                    dismissLoading();
                    finishOrGoHome();
                    break;
                case 0:
                    // 热门城市查询成功

                    hotCities = (List<CityInfo>) msg.obj;
                    hotAdapter.setData(hotCities);
                    hotGridView.setAdapter(hotAdapter);
                    break;
                case -1:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(ChooseCityActivity.this,
                            String.valueOf(msg.obj));
                    break;

            }
        }
    };
    public CityListAdapter cityAdapter = null;

    private MyGridView hotGridView;
    private List<CityInfo> hotCities = new ArrayList<CityInfo>();
    private CityButtonAdapter hotAdapter;

    private LocationService locationManager = new LocationService();

    private List<CityInfo> nearlyCities = new ArrayList<CityInfo>();
    private CityButtonAdapter nearlyAdapter;

    private CityLocator cityLocator;

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Builds a new CityLocator on each call. On success it reads the location LocationService
     * saved, not the raw fix. The button shows "city-district", or only the city when there is no
     * district, and currentCity copies the names and codes.
     */
    private void startLocation() {
        cityLocator = new CityLocator(getApplicationContext(), cityCache,
                new CityLocator.LocationCallback() {
                    @Override
                    public void onLocated() {
                        locationInfo = locationManager
                                .getSavedLocation(getApplicationContext());
                        if (locationInfo != null
                                && !CommonUtils.isEmpty(locationInfo.getCity())) {
                            String cityName = locationInfo.getCity();
                            if (CommonUtils.isEmpty(locationInfo.getDistrict())) {
                                locateButton.setText(cityName);
                            } else {
                                locateButton.setText(cityName + "-"
                                        + locationInfo.getDistrict());
                            }
                            currentCity = new CityInfo();
                            currentCity.setCityName(locationInfo.getCity());
                            currentCity.setCityCode(locationInfo
                                    .getCityCode());
                            currentCity.setDistrictName(locationInfo
                                    .getDistrict());
                            currentCity.setDistrictCode(locationInfo
                                    .getDistrictCode());

                        }
                    }

                    @Override
                    public void onAddressResolved(String address) {

                    }

                    @Override
                    public void onLocationFailed() {
                        // 若不能定位，点击重新定位
                        locateButton.setText("定位失败");
                    }
                });
        cityLocator.startLocation();
    }

    /**
     * On first launch the home screen is started before this screen closes; otherwise it only
     * finishes.
     */
    private void finishOrGoHome() {
        if (isFirstLaunch) {
            startActivity(MainFragmentActivity.class);
        }
        finish();
    }

    /**
     * A cache color hint of 0 makes it transparent. The touch listener returns false, so the
     * ListView still handles touches itself. A row click reads the TreeNode through
     * parent.getItemAtPosition, which takes the header into account.
     */
    public CityListAdapter bindCityList(ListView listView) {
        CityListAdapter adapter = new CityListAdapter(this);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CityInfo city = (CityInfo) ((TreeNode) parent
                        .getItemAtPosition(position)).getData();
                saveNearlyCity(city.getCityName());
                selectCity(city);
            }

        });
        return adapter;
    }

    /**
     * Uses the city's own code or, failing that, DataManager's lookup by name. With a code it
     * notifies the listener and finishes at once. Without one it creates a loading dialog and asks
     * LocationService.locate, passing the last saved coordinates (0, 0 when none are saved). The
     * answer comes back to resultHandler as 2000001 or -1.
     */
    public void selectCity(CityInfo city) {
        double latitude = 0, longitude = 0;
        String cityCode = city.getCityCode();
        if (CommonUtils.isEmpty(cityCode)) {
            cityCode = cityRepository.findAreaCodeOrFetch(
                    getApplicationContext(), city.getCityName(), false);
        }
        if (!CommonUtils.isEmpty(cityCode)) {
            city.setCityCode(cityCode);
            if (CityCallbacks.cityListener != null) {
                CityCallbacks.cityListener.onCitySelected(city);
            }
            finishOrGoHome();
        } else {
            loadingDialog = new LoadingDialog(ChooseCityActivity.this,
                    "正在获取城市信息");
            if (locationManager.getSavedLocation(getApplicationContext()) != null) {
                latitude = locationManager.getSavedLocation(
                        getApplicationContext()).getLatitude();
                longitude = locationManager.getSavedLocation(
                        getApplicationContext()).getLongitude();
            }
            locationManager.locate(resultHandler, getApplicationContext(),
                    city.getCityName(), latitude, longitude);
        }
    }

    /**
     * Flat list over the children of an expanded root node; the item id is the position.
     */
    public class CityListAdapter extends BaseAdapter {
        private Context context = null;
        private TreeNode rootItem = new TreeNode(true);

        public CityListAdapter(Context context) {
            this.context = context;
            rootItem.setExpanded(true);
        }

        ;

        public TreeNode getRootItem() {
            return rootItem;
        }

        @Override
        public int getCount() {
            return rootItem.getChildCount();
        }

        @Override
        public Object getItem(int position) {
            return rootItem.getChild(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses an inflated row through its ViewHolder tag, so findViewById runs only for new
            // rows.
            ViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.city_item, null);
                holder = new ViewHolder();
                holder.alphaView = (TextView) convertView
                        .findViewById(R.id.alpha);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                convertView.setPadding(0, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The section letter shows only when this row's pxChar differs from the previous
            // row's. Example: b, b, c shows "B" on row 0, nothing on row 1 and "C" on row 2. The
            // pxChar "1" is labeled as the located city.
            TreeNode treeNode = rootItem.getChild(position);
            holder.titleView.setText(treeNode.getName());

            String z = ((CityInfo) treeNode.getData()).getPxChar();
            String oldZ = " ";
            if (position - 1 >= 0) {
                oldZ = ((CityInfo) rootItem.getChild(position - 1).getData())
                        .getPxChar();
            }
            if (oldZ.equals(z)) {
                holder.alphaView.setVisibility(View.GONE);
            } else {
                holder.alphaView.setVisibility(View.VISIBLE);
                String value = z.toUpperCase();
                if (value.equals("1")) {
                    value = "定位城市";
                }
                holder.alphaView.setText(value);
            }
            return convertView;
        }

        public final class ViewHolder {
            private TextView alphaView;
            private TextView titleView;
        }
    }

    /**
     * Builds every view; the other hooks use the fields set here.
     */
    @Override
    protected void buildConvertView() {
        initViews();
    }

    /**
     * Location starts first and runs in the background, while the asset cities load synchronously
     * and fill the list.
     */
    @Override
    protected void buildData() {
        startLocation();
        loadCitiesFromAssets();
        showAllCities();
    }

    @Override
    protected void buildListeners() {
        locateButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        cityRepository = new DataManager(getApplicationContext());
    }

    /**
     * With a located city, the button selects it and records it as recent. Otherwise it acts only
     * when it shows the failure text: it stops the old locator and starts a new one. While it
     * still says it is locating, clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_loc_city:
                if (currentCity != null) {
                    selectCity(currentCity);
                    saveNearlyCity(currentCity.getCityName());
                } else {
                    if (locateButton != null && locateButton.getText() != null
                            && "定位失败".equals(locateButton.getText().toString())) {
                        locateButton.setText("正在定位...");
                        cityLocator.stopLocation();//关闭定位

                        startLocation();
                    }

                }
                break;
        }
    }

    /**
     * The title, back-arrow flag and isFirstLaunch are set before super.onCreate is given the
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "选择城市";
        isFirstLaunch = getIntent().getBooleanExtra("isFirst", false);

        if (isFirstLaunch) {
            isShowBack = false;
        }

        super.onCreate(savedInstanceState, R.layout.all_city);
    }

    /**
     * Removes the overlay window and stops the locator, so no location callback reaches this
     * screen after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManager != null && letterOverlay != null) {
            windowManager.removeView(letterOverlay);
        }
        if (cityLocator != null) {
            cityLocator.stopLocation();
        }
    }

    /**
     * On first launch, an unrepeated back press returns false without calling the superclass, so
     * the normal back action does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (isFirstLaunch) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
