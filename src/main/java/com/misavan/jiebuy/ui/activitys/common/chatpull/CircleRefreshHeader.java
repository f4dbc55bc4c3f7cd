/*
 * Inflates the refresh-header layout into this frame and runs a frame animation on its running
 * image. The constructor finds the child views and takes the running image's background as the
 * animation, so that background must be an AnimationDrawable or the cast fails. refreshing starts
 * the animation, and both reset and stopAnimation stop it. The pull, release, success and label
 * methods have the same names as those on the text header.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misavan.slowjournalism.R;

/**
 * 头部容器，也就是显示动画的区域
 */
@SuppressLint("ViewConstructor")
public class CircleRefreshHeader extends FrameLayout {

    /**
     * 显示动画的容器布局
     */
    private RelativeLayout rl_refresh;

    /**
     * 显示动画
     */
    private ImageView iv_running;

    /**
     * 动画背景层
     */
    private ImageView puu_refresh_background;


    /**
     * 动画
     */
    private AnimationDrawable progressAnim;

    /**
     * @param context 上下文
     * @param isret   是否显示动画背景层
     */
    public CircleRefreshHeader(Context context,boolean isret) {
        super(context);
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.news_pull_to_refresh_circle_header, this);
        rl_refresh = (RelativeLayout) header.findViewById(R.id.rl_refresh);
        iv_running = (ImageView) header.findViewById(R.id.iv_running);
        puu_refresh_background = (ImageView) header.findViewById(R.id.puu_refresh_background);
        // isret only switches the background layer between VISIBLE and GONE, and GONE also removes
        // the layer's space from the layout.
        if (isret){
            puu_refresh_background.setVisibility(View.VISIBLE);
        }else
            puu_refresh_background.setVisibility(View.GONE);
        //初始化动画
        progressAnim = (AnimationDrawable) iv_running.getBackground();
    }

    public void reset(){
        // stop halts the background frame sequence, and clearAnimation drops any view Animation on
        // the image; these are separate mechanisms, so both are called.
        progressAnim.stop();
        iv_running.clearAnimation();
    }
    public void pullToRefresh() {
    }

    public void releaseToRefresh() {
    }

    public void stopAnimation(){
        progressAnim.stop();
        iv_running.clearAnimation();
    }
    public void refreshing() {
        // The running check keeps repeated refreshing calls from calling start while frames are
        // already cycling.
        if (!progressAnim.isRunning()){
            progressAnim.start();
        }
    }

    public void showSuccess() {
    }

    public RelativeLayout getRl_refresh() {
        return rl_refresh;
    }

    public void setHeaderLayoutBanner(String value) {
        if(value != null && value.length() != 0){
        }
    }

    public void setPullLabel(String docvalue)
    {
    }

    public void setRefreshingLabel(String refvalue)
    {
    }

    public void setReleaseLabel(String relvalue)
    {
    }

    public void setTextColor(int color) {
    }


}
