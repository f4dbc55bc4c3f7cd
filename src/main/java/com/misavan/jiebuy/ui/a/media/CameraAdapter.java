/*
 * Shows a list of Video items as camera rows, each with a full-width preview image and a device
 * name caption. inflateItem builds the row from its layout, createHolder looks up the image and
 * title once into a ViewHolder, and bindView sizes the image to 16:9 of the screen width and fills
 * it from the item's image address or a default drawable.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class CameraAdapter extends BaseItemAdapter<Video> {

    public CameraAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_camera_list_item_lay, null);
    }

    @Override
    public Object createHolder(View convertView, Video item) {
        ViewHolder holder = new ViewHolder();
        holder.logo = (ImageView) convertView.findViewById(R.id.iv_camera_logo);
        holder.title = (TextView) convertView.findViewById(R.id.tv_camera_title);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, Video item, int position) {
        ViewHolder holder = (ViewHolder) holderObj;
        // 按屏幕宽度以 16:9 计算图片高度
        int drawableW = context.getResources().getDisplayMetrics().widthPixels;
        // With a 1080-pixel-wide screen this gives 1080 / 16.0 * 9 = 607.5, cast to 607 pixels
        // below; dividing by 16.0 keeps the fraction until the cast.
        double drawableH = drawableW / 16.0 * 9;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) drawableH);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        lp.gravity = 1;
        holder.logo.setLayoutParams(lp);
        holder.title.setText(item.getDeviceName());
        // Drawable alpha runs from 0 to 255, so 120 leaves the caption background about half
        // transparent over the image.
        holder.title.getBackground().setAlpha(120);

        // An empty image address falls back to the bundled camera drawable, which also replaces
        // any image left from a recycled row.
        if (!CommonUtils.isEmpty(item.getImgAddr())) {
            ImageLoaderHelper.displayVideoDefault(item.getImgAddr(), holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.img_default_camera);
        }
    }

    public static class ViewHolder {
        public ImageView logo;
        public TextView title;
    }
}
