/*
 * Lists videos for the saved district, page by page. init reads the district code once from the
 * saved location and creates the API and session helpers. buildConvertData then triggers the first
 * loadData, whose reply goes to the base class's messageHandler. A tap checks the session and
 * either opens the login screen or starts VideoActivity with the video's shop and device.
 */
package com.misavan.jiebuy.ui.activitys.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.VideoBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.video.VideoListAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.slowjournalism.R;

/**
 * Area video list for the saved district, loaded page by page into a cached refresh list.
 */
public class VideoListFragment extends CachedRefreshListFragment<Video> {

    /**
     * Created in init, so loadData depends on init having run first.
     */
    private VideoBusiness videoApi;

    /**
     * Used only to check that the user is online before a video is opened.
     */
    private DataManager userSession;

    /**
     * Read once in init, so a district saved later is used only after the fragment is created
     * again.
     */
    private String districtCode;

    private LocationService locationService;

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected BaseItemAdapter<Video> createAdapter() {
        VideoListAdapter videoListAdapter = new VideoListAdapter(
                getFragmentActivity());
        return videoListAdapter;
    }

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay;
    }

    @Override
    protected void onListItemClick(Object object) {
        // Opening a video requires an online session. Otherwise only the password login screen is
        // opened and the click goes no further.
        if (!userSession.isOnline(getApplicationContext())) {
            startActivity(LoginByPwdActivity.class);
            return;
        }
        // The extras carry the shop name under deviceName, the shop and device ids, the shop logo
        // id, and isFromHome set to true.
        Video video = (Video) object;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", video.getShopName());
        bundle.putLong("shopId", video.getShopId());
        bundle.putString("deviceId", video.getDeviceId());
        bundle.putBoolean("isFromHome", true);
        bundle.putLong("shopLogo", video.getShopLogo());
        intent.putExtras(bundle);
        startActivity(VideoActivity.class, intent);
    }

    @Override
    protected void loadData() {
        // The API gets the list's start index minus one. For example, a start index of 1 is sent
        // as 0.
        videoApi.loadAreaVideos(messageHandler, getFragmentActivity(),
                districtCode, getStartIndex()-1, getPageSize());
    }
    

    @Override
    protected  void buildConvertData() {
        super.buildConvertData();
        // The first page is requested once the base class has built its data.
        loadData();
    }

    @Override
    protected void init() {
        super.init();
        // The helpers are made after super.init, so the base setup runs first; the saved location
        // is read only here.
        videoApi = new VideoBusiness();
        locationService = new LocationService();
        LocationInfo loc = locationService
                .getSavedLocation(getApplicationContext());
        if (loc != null) {
            // With no saved location, districtCode stays null and loadData sends null as the
            // district.
            districtCode = loc.getDistrictCode();
        }
        this.userSession = new DataManager();
    }

}
