/*
 * Shows collected shops, each row with name, rating, area, industry, logo, a comment count fetched
 * per row, and collect and share buttons. bindView fills the fixed fields at once, then asks
 * ShopBusiness.loadShopStatistic for the shop's statistics with a Handler made for that bind,
 * which writes the count back only if the row still shows the same shop. Button clicks are passed
 * to the OnShopCollectListener given to the constructor, along with the row's holder and item.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ShopCollectAdapter extends BaseItemAdapter<ShopInfo> {

    public OnShopCollectListener listener;
    /**
     * One ShopBusiness instance serves every row's statistics request.
     */
    private ShopBusiness commentLoader = new ShopBusiness();

    public ShopCollectAdapter(Context context, OnShopCollectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.shop_collect_list_item_lay, null);
    }

    @Override
    public Object createHolder(View convertView, ShopInfo item) {
        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.tv_shop_title);
        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_shop_ratingBar);
        holder.area = (TextView) convertView.findViewById(R.id.tv_shop_area);
        holder.industry = (TextView) convertView.findViewById(R.id.tv_shop_industry);
        holder.logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
        holder.collectButton = (ImageView) convertView.findViewById(R.id.iv_shop_collect);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_shop_share);
        holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum_tv);

        return holder;
    }

    @Override
    public void bindView(View convertView, Object holderObj, final ShopInfo item, int position) {
        final ViewHolder holder = (ViewHolder) holderObj;

        // A new Handler per bind closes over this holder and item; created with no Looper
        // argument, it runs handleMessage on the thread that called bindView.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The row may have been recycled for another shop before the reply
                        // arrives; the tag is compared by identity with this bind's item, and a
                        // mismatch drops the stale count.
                        if (holder.commentNum.getTag() != item) {
                            break;
                        }
                        // Message what 0 carries the count as an Integer in obj, e.g. 12 becomes
                        // 12人评价.
                        int commentNum = (Integer) msg.obj;
                        holder.commentNum.setText(commentNum + "人评价");
                        break;
                }
            }
        };
        holder.title.setText(item.getShopName());
        holder.ratingBar.setRating((float) item.getScore());
        holder.area.setText(item.getAreaName());
        holder.industry.setText(item.getIndustryName());
        // Tagging with the item and blanking the text here keeps a recycled row from showing the
        // previous shop's count while the new request is pending.
        holder.commentNum.setTag(item);
        holder.commentNum.setText("");
        commentLoader.loadShopStatistic(handler, context, item.getId(), 1);
        if (item.getShopLog() > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(item.getShopLog()), holder.logo);
        } else {
            holder.logo.setImageResource(R.drawable.pic);
        }

        // Listeners are set on every bind so a recycled row reports the item it currently shows.
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollectClick(v, holder, item);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(v, holder, item);
            }
        });
    }

    /**
     * Receives the clicked button, the row's holder and the row's shop so the host can update that
     * row directly.
     */
    public interface OnShopCollectListener {
        void onCollectClick(View view, ViewHolder holder, ShopInfo item);

        void onShareClick(View view, ViewHolder holder, ShopInfo item);


    }


    public static class ViewHolder {
        TextView title;
        ImageView logo;
        TextView area;
        TextView industry;
        RatingBar ratingBar;
        ImageView collectButton;
        ImageView shareButton;
        TextView commentNum;
    }
}
