/*
 * Shows an empty-state panel with an image, a message and an optional action button, all inflated
 * from a layout into this frame. The button starts hidden and becomes visible only once
 * setActionListener gives it a click handler. setEmptyContent can be called at any time to change
 * the picture and text.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

@SuppressLint("ViewConstructor")
public class NoDataView extends FrameLayout {

    private TextView messageTxt;


    private ImageView noChatImg;
    private Button nochat_btn;


    public NoDataView(Context context) {
        super(context);
        ViewGroup header;
        header = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header_nodata, this);
        messageTxt = (TextView) header.findViewById(R.id.no_chat_tv);

        noChatImg = (ImageView) header.findViewById(R.id.no_chat_img);
        nochat_btn = (Button) header.findViewById(R.id.no_chat_btn);
        // Hidden by default, so an empty state without an action shows no button.
        nochat_btn.setVisibility(View.GONE);
    }

    /**
     * 设置无数据时显示的图片与文字
     */
    public void setEmptyContent(int resId,String txt) {

        noChatImg.setImageResource(resId);
        messageTxt.setText(txt);
    }

    public void setActionListener(View.OnClickListener listener){
        nochat_btn.setVisibility(View.VISIBLE);
        nochat_btn.setOnClickListener(listener);
    }
}
