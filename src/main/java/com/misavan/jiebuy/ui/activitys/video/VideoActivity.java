/*
 * Plays a shop's video stream above a comment panel, showing a random ad image and a countdown
 * while the stream loads. Intent extras read in init2 feed loadData, which sends two VideoBusiness
 * requests whose replies arrive on mainHandler, keyed by msg.what. Code 2000003 builds a
 * VideoPasswordDialog whose confirmed password goes out in a second request answered on
 * statusHandler. Both handlers start playback through playVideo, whose prepared callback clears
 * the loading overlay and stops the countdown. Rotation switches between a 16:9 portrait layout
 * with the comment fragment and shop bar and a full-screen landscape layout.
 */
package com.misavan.jiebuy.ui.activitys.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.VideoBusiness;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.VideoPasswordDialog;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.List;
import java.util.Random;

public class VideoActivity extends AbsFragmentActivity implements
        View.OnClickListener {

    private VideoView videoView;

    private FrameLayout videoFrame;
    private FrameLayout contentFrame;
    private TextView adText;
    private TextView timeText;
    /**
     * Portrait player height in pixels, computed once in initViews and reused by
     * updateOrientationLayout when returning to portrait.
     */
    private int videoHeight;
    private ImageView adImage;
    private ImageButton fullScreenButton;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton shareButton;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private VideoCommentFragment commentFragment;
    private RoundImageView shopPhoto;
    private TextView shopNameText;
    private TextView orderText;
    private LinearLayout shopLayout;


    private VideoBusiness videoService;
    private DataManager dataStore;
    private ShareDialogHelper shareHelper;


    /**
     * Last stream address received, stored by both handlers just before playVideo is called with
     * it.
     */
    private String streamUrl;
    private String deviceName;
    private String deviceId;
    private long shopId;
    /**
     * Logo reference read from the intent as a long; loadData turns a value above 0 into a
     * thumbnail path and otherwise shows the default avatar, and shareVideo passes it as text for
     * the share image.
     */
    private long shopLogo;
    /**
     * Chooses what tapping the order text does: open the shop screen when true, or return result
     * code 8001 and close when false.
     */
    private boolean isFromHome;

    /**
     * Passed as the key argument of every loadVideoUrl call, both from loadData and from the
     * password dialog.
     */
    private String secretKey = "YOUR_SECRET_KEY";

    /**
     * Five-second countdown ticking once a second while the ad is shown; the prepared callback and
     * the error branches cancel it, so onFinish only runs when the stream is still loading after
     * five seconds.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (timeText != null) {
                // Whole seconds left by integer division, e.g. 3200 ms shows "3s".
                timeText.setText(millisUntilFinished / 1000 + "s");
            }

        }

        @Override
        public void onFinish() {
            // When the countdown runs out the timer label gives way to the loading spinner, which
            // stays until the stream prepares or an error arrives.
            progressBar.setVisibility(View.VISIBLE);
            if (timeText != null && timeText.isShown()) {
                timeText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onRestart() {
        // Coming back to the activity shows the spinner again and calls start on the view that
        // onPause stopped; the prepared callback from playVideo hides the spinner once the stream
        // is ready.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (videoView != null) {
            videoView.start();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Paired with initSDK in onCreate.
        ShareSDK.stopSDK(this);
        // Pending replies are dropped so a late request result cannot touch the views of a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        statusHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // Playback is stopped, not just paused, whenever the activity leaves the foreground;
            // onRestart starts it again.
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareSDK.initSDK(this);
        super.setupActivity(savedInstanceState, R.layout.activity_video);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape only rotates to portrait; in portrait it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Views are rearranged for the orientation now in effect before the base class handles the
        // change.
        updateOrientationLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape hides the back and share buttons, comment frame and shop bar, turns on full-screen
     * window flags and lets the video fill its parent; portrait, and any other orientation value,
     * reverses each of these and restores the videoHeight layout.
     */
    private void updateOrientationLayout() {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                backButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                final WindowManager.LayoutParams attrs = getWindow()
                        .getAttributes();
                // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window
                // extend past the screen decorations, so the video can cover the whole display.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(layoutParams);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                contentFrame.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                shopLayout.setVisibility(View.VISIBLE);
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Clears exactly the two flags set in the landscape branch.
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, videoHeight
                );
                // Same parameters as in initViews, so the portrait player returns to its first
                // size.
                layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
                videoView.setLayoutParams(layoutParams2);
                break;
        }
    }

    /**
     * Receives the replies to both loadData requests: 2000001 carries a list, 0 a Video to play,
     * 2000003 opens the password dialog and -1 an error message.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000001:
                    // list of ad images, one is shown at random while the stream loads
                    List<?> list = (List<?>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // Uniform index from 0 to size-1, e.g. a list of 3 gives 0, 1 or 2.
                        int item = new Random().nextInt(list.size());
                        adImage.setVisibility(View.VISIBLE);
                        adText.setVisibility(View.VISIBLE);
                        ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(String.valueOf(list.get(item))), adImage);
                        // The countdown starts only when there is an ad image to show.
                        countDownTimer.start();
                    }


                    break;
                case 0:
                    Video video = (Video) msg.obj;
                    streamUrl = video.getStreamUrl();
                    playVideo(video.getStreamUrl());
                    break;
                case 2000003:
                    new VideoPasswordDialog(VideoActivity.this, new VideoPasswordDialog.VideoPasswordListener() {
                        @Override
                        public void onPasswordConfirmed(String password) {
                            // The reply to this retry goes to statusHandler, not back to
                            // mainHandler.
                            videoService.loadVideoUrl(statusHandler, VideoActivity.this, secretKey, deviceId, password, "android");
                        }
                    });
                    break;
                case -1:
                    // On failure the spinner and countdown stop, the ad stays on screen in place
                    // of the video, and the message is shown as a toast.
                    progressBar.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    if (timeText != null && timeText.isShown()) {
                        timeText.setVisibility(View.GONE);
                    }
                    if (!adImage.isShown()) {
                        adImage.setVisibility(View.VISIBLE);
                        adText.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showToastIfNotEmpty(VideoActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }

        ;
    };

    /**
     * Handles only the reply to the password retry: 0 plays the stream as mainHandler does, while
     * -1 and 2000003 both end loading the same way and show the message, so a second 2000003 does
     * not open another dialog.
     */
    private Handler statusHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Video data = (Video) msg.obj;
                    streamUrl = data.getStreamUrl();
                    playVideo(data.getStreamUrl());
                    break;
                case -1:
                    progressBar.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    if (timeText != null && timeText.isShown()) {
                        timeText.setVisibility(View.GONE);
                    }
                    if (!adImage.isShown()) {
                        adImage.setVisibility(View.VISIBLE);
                        adText.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showToastIfNotEmpty(VideoActivity.this, String.valueOf(msg.obj));
                    break;
                case 2000003:
                    progressBar.setVisibility(View.GONE);
                    countDownTimer.cancel();
                    if (timeText != null && timeText.isShown()) {
                        timeText.setVisibility(View.GONE);
                    }
                    if (!adImage.isShown()) {
                        adImage.setVisibility(View.VISIBLE);
                        adText.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showToastIfNotEmpty(VideoActivity.this, String.valueOf(msg.obj));
                    break;
            }
        }
    };


    /**
     * Sets the URI and starts the view at once; the listeners registered afterwards deal with the
     * prepared state and with errors.
     */
    protected void playVideo(String streamUrl) {

        Uri uri = Uri.parse(streamUrl);

        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the stream is ready the ad, timer and spinner are removed and the countdown
                // is cancelled so its onFinish cannot bring the spinner back.
                if (adImage.isShown()) {
                    adImage.setVisibility(View.GONE);
                    adText.setVisibility(View.GONE);
                }
                if (timeText.isShown()) {
                    timeText.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                countDownTimer.cancel();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    Log.v("TAG", "Media Error,Server Died" + extra);
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    Log.v("TAG", "Media Error,Error Unknown " + extra);
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and no completion callback follows; the log line is the only trace.
                return true;
            }
        });
    }

    @Override
    protected void initViews() {

        videoFrame = (FrameLayout) findViewById(R.id.frame_video);
        contentFrame = (FrameLayout) findViewById(R.id.frame_content);

        orderText = (TextView) findViewById(R.id.tv_order);
        shopNameText = (TextView) findViewById(R.id.tv_shopName);
        shopPhoto = (RoundImageView) findViewById(R.id.img_photo);
        shopLayout = (LinearLayout) findViewById(R.id.lin_shop);
        adImage = (ImageView) findViewById(R.id.img_videoAd);
        adText = (TextView) findViewById(R.id.tv_ad);
        timeText = (TextView) findViewById(R.id.tv_time);
        // Overlay controls get half-transparent backgrounds, 127 out of 255.
        timeText.getBackground().setAlpha(127);
        fullScreenButton = (ImageButton) findViewById(R.id.img_fullScreen);
        fullScreenButton.getBackground().setAlpha(127);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.getBackground().setAlpha(127);
        shareButton = (ImageButton) findViewById(R.id.ib_nav_share);
        shareButton.getBackground().setAlpha(127);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays hidden until the countdown ends or onRestart runs.
        progressBar.setVisibility(View.GONE);
        videoView = (VideoView) this.findViewById(R.id.videoView);
        // 16:9 player height for the portrait layout
        videoHeight = (int) (getResources().getDisplayMetrics().widthPixels / 16.0 * 9.0);

        // A screen 1080 pixels wide gives 1080 / 16 * 9 = 607.5, truncated to 607, applied here
        // for the first portrait layout.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        videoView.setLayoutParams(layoutParams2);

    }

    @Override
    protected void bindListeners() {
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        orderText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Relies on init2 having read the intent extras and initViews having bound the views.
        shopNameText.setText(deviceName);
        if (shopLogo>0){
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(String.valueOf(shopLogo)), shopPhoto);
        } else {
            shopPhoto.setImageResource(R.drawable.head_portrait_);
        }

        videoService = new VideoBusiness();
        // First request with an empty password; the dialog path repeats it with the entered one.
        videoService.loadVideoUrl(mainHandler, this, secretKey, deviceId, "",
                "android");
        LocationService loc = new LocationService();

        // The district code from the saved location is passed to loadVideoIds, whose reply also
        // lands on mainHandler.
        String distrincCode = loc.getSavedLocation(getApplicationContext()).getDistrictCode();
        videoService.loadVideoIds(mainHandler, this, distrincCode);
        ;
        MediaController myMediaController = new MediaController(this);
        myMediaController.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        // The comment fragment gets shopId through its arguments and replaces whatever is in
        // frame_content.
        commentFragment = new VideoCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopId", shopId);
        commentFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, commentFragment);
        fragmentTransaction.commit();

    }

    @Override
    protected void init2() {
        super.init2();
        // Defaults when extras are missing: shopId and shopLogo 0, isFromHome false, deviceId and
        // deviceName null.
        shopId = getIntent().getLongExtra("shopId", 0);
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("deviceName");
        shopLogo = getIntent().getLongExtra("shopLogo", 0);
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
        dataStore = new DataManager(getApplicationContext());
        shareHelper = new ShareDialogHelper(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_nav_share:
                shareVideo();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.img_fullScreen:
                // Requests the opposite orientation and swaps the icon; the layout itself changes
                // in updateOrientationLayout once the configuration change arrives.
                if (this.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenButton.setImageResource(R.drawable.img_fullscreen);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenButton.setImageResource(R.drawable.img_fullsreen_close);
                }
                break;
            case R.id.tv_order:
                if (isFromHome) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", shopId);
                    ActivityNavigator.startActivityWithIntent(VideoActivity.this, ShopFragmentActivity.class, intent);
                } else {
                    // Result code 8001 goes back to the activity that started this one.
                    setResult(8001);
                    finish();
                }
                break;
        }

    }

    private void shareVideo() {
        // When isOnline is false, the login screen opens instead of the share dialog.
        if (dataStore.isOnline(getApplicationContext())
                ) {
            // The share link carries shopId, and the logo value goes in as the image argument.
            String url = "http://203.0.113.10:8080/app/touch/query_shop_videos.html?shopId=" + shopId;
            String logo = shopLogo + "";
            final String title = "星河视频直播";
            final String text = "我发现一个非常精彩的直播，不想错过就来看看吧~";
            shareHelper.setShareContentWithImage(url, title, text, "", logo);
            shareHelper.showShareDialog();
        } else {
            ActivityNavigator.startActivityOfClass(this, LoginByPwdActivity.class);
        }
    }
}
