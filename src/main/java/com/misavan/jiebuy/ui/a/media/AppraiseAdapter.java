/*
 * Fills each row of a shop's review list from an AppraiseInfo: reviewer avatar and name, star
 * rating, date, review text, shop-owner reply, a photo grid and an optional order button.
 * createHolder looks up the row's views once into an AppraiseViewHolder, and bindView casts that
 * object back and fills it for each item. Tapping a photo opens GalleryUrlActivity over every
 * photo of that review, starting at the tapped one. Tapping the order button hands the review to
 * the AppraiseListener given at construction.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoListAdapter;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺评价列表
 */
public class AppraiseAdapter extends BaseItemAdapter<AppraiseInfo> {
    /**
     * Receives order-button taps. bindView calls it without a null check, so any list whose rows
     * show the order button needs a non-null listener.
     */
    private AppraiseListener listener;

    // Builds the 500x500 image URL for a stored photo id
    private String buildImageUrl(String id){
        String url = "http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_500x500";
        // Swaps the {id} placeholder for the decimal photo id, so id 42 yields a query of id=42
        // with the _500x500 format.
        url = url.replace("{id}",id);
        return url;
    }

    public AppraiseAdapter(Context context, AppraiseListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        // Inflated without a parent, so the item layout's root layout params are not resolved
        // against the list.
        return inflater.inflate(R.layout.shop_appralse_list_item, null);
    }

    @Override
    public Object createHolder(View view, AppraiseInfo data) {
        // Every row view is looked up once here, so bindView can refill a reused row without
        // calling findViewById again.
        AppraiseViewHolder holder = new AppraiseViewHolder();
        holder.avatarView = (RoundImageView) view.findViewById(R.id.iv_appraise_user_img);
        holder.nameText = (TextView) view.findViewById(R.id.iv_appraise_user_name);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ra_appraise);
        holder.timeText = (TextView) view.findViewById(R.id.tv_appraise_time);
        holder.titleText = (TextView) view.findViewById(R.id.tv_appraise_title);
        holder.replyText = (TextView) view.findViewById(R.id.tv_appraise_reply);
        holder.picGrid = (MyGridView) view.findViewById(R.id.pic_appraise_grid);
        holder.orderButton =  (Button) view.findViewById(R.id.bt_order_info);
        return holder;
    }

    @Override
    public void bindView(View view, Object viewHolder, final AppraiseInfo info , int index) {
        AppraiseViewHolder holder = (AppraiseViewHolder) viewHolder;
        // A logo id above zero loads a thumbnail. Zero or a negative id falls back to the bundled
        // head portrait, which also replaces any image left over from a reused row.
        if (info.getUserLogoId() > 0) {
            String url = ImageLoaderHelper.buildFileThumbUrl(info.getUserLogoId());
            ImageLoaderHelper.displayImage(url,holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.head_portrait_);
        }

        // The grid's adapter and click listener are replaced on each bind, because the row view
        // may now show a different review.
        final List<Long> photos = info.getPhotos();
        if( photos.size() > 0 ){
            holder.picGrid.setVisibility(View.VISIBLE);
            PhotoListAdapter adapter = new PhotoListAdapter(context, photos);
            holder.picGrid.setAdapter(adapter);
            holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The URL list is rebuilt at tap time from the captured photo ids, in grid
                    // order, so the grid position indexes the same photo in the gallery array.
                    List<String> urls = new ArrayList<String>();

                    for( int i = 0; i < photos.size(); i ++ ){
                        long photoId = photos.get(i);
                        urls.add(buildImageUrl(photoId+""));
                    }
                    Intent intent = new Intent();
                    // The gallery receives the URL array under imgArray and the start index under
                    // currentIndex. For example, tapping the third of four photos sends four URLs
                    // and index 2.
                    intent.putExtra("imgArray", urls.toArray(new String[urls.size()]));
                    intent.putExtra("currentIndex", position);
                    intent.setClass(context, GalleryUrlActivity.class);
                    context.startActivity(intent);
                }
            });
        }else{
            holder.picGrid.setVisibility(View.GONE);
            // Clearing the adapter stops a hidden, reused grid from holding another review's
            // photos.
            holder.picGrid.setAdapter(null);
        }

        // Anonymous reviews always show the fixed anonymous label. Otherwise an empty user name
        // falls back to the numeric user id. getUserName must not return null, since equals is
        // called on it.
        if (info.isAnonymous()) {
            holder.nameText.setText("匿名");
        } else {
            if (!info.getUserName().equals("")) {
                holder.nameText.setText(info.getUserName());
            } else {
                holder.nameText.setText(String.valueOf(info.getUserId()));
            }
        }

        // The score is truncated to a whole number before display, so a score of 4.9 shows four
        // stars.
        holder.ratingBar.setRating((int) info.getScore());

        holder.timeText.setText(DateUtils.formatDate(info.getDateTime(), "yyyy-MM-dd"));
        holder.titleText.setText(info.getContent());

        // The reply line appears only when the reply text is non-empty, and it is prefixed with
        // the shop-owner label.
        if (CommonUtils.isEmpty(info.getReplyContent())) {
            holder.replyText.setVisibility(View.GONE);
        } else {
            holder.replyText.setText("店主回复：" + info.getReplyContent());
            holder.replyText.setVisibility(View.VISIBLE);
        }

        // The order button appears only when the review allows it. Its listener captures this
        // row's info, so the tap reports the review currently shown.
        if( info.isShowOrder() ){
            holder.orderButton.setVisibility(View.VISIBLE);
            holder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOrderClick(info);
                }
            });
        }else{
            holder.orderButton.setVisibility(View.GONE);
        }


    }

    /**
     * Caches one row's views. The fields are package-private, so the adapter reads them directly.
     */
    private static class AppraiseViewHolder {
        RoundImageView avatarView;
        TextView nameText;
        RatingBar ratingBar;
        TextView timeText;
        TextView titleText;
        TextView replyText;
        MyGridView picGrid;
        Button orderButton;
    }

    /**
     * Implemented by the host screen to react when the order button on a review is tapped.
     */
    public interface AppraiseListener{
        public void onOrderClick( AppraiseInfo info );
    }
}
