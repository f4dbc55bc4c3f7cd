/*
 * Drives a text-and-arrow refresh header whose label and images follow the refresh states. Callers
 * move it through pullToRefresh, releaseToRefresh, refreshing and showSuccess, and each of these
 * sets the tip text. refreshing and showSuccess also swap the arrow and progress images and start
 * or stop the frame animation. Labels come from the constructor and the setters, and a new label
 * appears on screen only at the next matching state call.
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
import android.widget.TextView;

import com.misavan.slowjournalism.R;

@SuppressLint("ViewConstructor")
public class PullToRefreshHeader extends FrameLayout {


    private final TextView textView;

    private AnimationDrawable progressAnim;

    private final ImageView progressImg;
    private final ImageView arrowImg;


    private String pullLabel;
    private String skallLabel;
    private String reflashLabel;


    public PullToRefreshHeader(Context context, int ShowBackgroundColor, String releaseLabel,
                               String pullLabel, String refreshingLabel) {
        super(context);
        ViewGroup header;
        header = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header, this);
        textView = (TextView) header.findViewById(R.id.head_tipsTextView);

        arrowImg = (ImageView) header.findViewById(R.id.head_arrowImageView);
        progressImg = (ImageView) header.findViewById(R.id.head_progressBar);
        // The progress image's background must be an AnimationDrawable, or this cast throws.
        progressAnim = (AnimationDrawable) progressImg.getBackground();

        //初如化各种标签
        this.skallLabel = releaseLabel;
        this.pullLabel = pullLabel;

        //正在刷新时的提示
        this.reflashLabel = refreshingLabel;

        //选择需要使用的箭头背景图片
        switch (ShowBackgroundColor) {
            case 2:
                arrowImg.setBackgroundResource(R.drawable.refresh1);
                break;
            case 1:
            default:
                arrowImg.setBackgroundResource(R.drawable.refresh1);
        }
    }

    /**
     * 显示刷新之后的成功
     */
    public void showSuccess() {
        textView
                .setText(getResources().getString(R.string.pull_to_refresh_success_label));
        //此时停止动画
        progressAnim.stop();
        // Hiding the progress image and showing the arrow undoes what refreshing set up.
        progressImg.setVisibility(View.GONE);
        arrowImg.setVisibility(View.VISIBLE);
    }

    public void releaseToRefresh() {
        textView.setText(skallLabel);
    }

    public void refreshing() {
        textView.setText(reflashLabel);
        progressAnim.start();
        // The arrow is hidden so that only the progress image shows while refreshing; showSuccess
        // reverses this.
        arrowImg.setVisibility(View.GONE);
        progressImg.setVisibility(View.VISIBLE);
    }

    public void pullToRefresh() {
        textView.setText(pullLabel);
    }

    public void setHeaderLayoutBanner(String value) {
        if (value != null && value.length() != 0) {
        }
    }

    public void setPullLabel(String docvalue) {
        this.pullLabel = docvalue;
    }

    public void setRefreshingLabel(String refvalue) {
        this.reflashLabel = refvalue;
    }

    public void setReleaseLabel(String relvalue) {
        this.skallLabel = relvalue;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
