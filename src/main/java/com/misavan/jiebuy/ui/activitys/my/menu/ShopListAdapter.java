/*
 * Turns ShopInfo items into rows of the ordering-history list. createViewHolder looks up a row's
 * views once, and bindView fills them each time the row is bound. Both pay buttons forward their
 * clicks, with the row's holder and data, to the ShopItemListener passed to the constructor.
 */
package com.misavan.jiebuy.ui.activitys.my.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ShopListAdapter extends BaseItemAdapter<ShopInfo> {
    /**
     * Both button clicks call this listener without a null check, so it must be set before any
     * row's button can be pressed.
     */
    ShopItemListener listener;
    public ShopListAdapter(Context c, ShopItemListener listener) {
        super(c);
        this.listener =listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_my_menulist, null);
    }

    @Override
    public Object createViewHolder(View convertView, final ShopInfo data) {
         final ShopViewHolder holder =new ShopViewHolder();

        holder.logoImg = (ImageView) convertView.findViewById(R.id.shoplogo_img);
        holder.nameText = (TextView) convertView.findViewById(R.id.shopName_tv);
        holder.addressText = (TextView) convertView.findViewById(R.id.shopAddress_tv);
        holder.distanceText = (TextView) convertView.findViewById(R.id.distance_tv);
        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
        holder.evNumberText = (TextView) convertView.findViewById(R.id.shop_ev_number);
        holder.payNoButton = (Button) convertView.findViewById(R.id.payNo_btn);
        holder.payYesButton = (Button) convertView.findViewById(R.id.payYes_btn);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object viewHolder, final ShopInfo data, final int position) {
        final ShopViewHolder holder = (ShopViewHolder) viewHolder;
        // A positive logo id is loaded as a remote image; zero or below shows the bundled
        // placeholder instead.
        if(data.getLogo() > 0L) {
            String imageURI = ImageLoaderHelper.buildFileImageUrl(String.valueOf(data.getLogo()), "");
            ImageLoaderHelper.displayImage(imageURI,holder.logoImg);
        }else{
            holder.logoImg.setImageResource(R.drawable.pic);
        }
        holder.nameText.setText(data.getShopName());
        holder.addressText.setText(data.getAddress());
        // Distances of 1000 or more are shown divided by 1000, so 2500 becomes 2500/1000, which
        // truncates to 2 if getDis returns an integer type. Smaller values are shown unchanged.
        if(data.getDis() >=1000){
            holder.distanceText.setText("" + data.getDis()/1000 +"");
        }else{
            holder.distanceText.setText("" + data.getDis() +"");
        }
        //设置星星数量
        holder.ratingBar.setRating((float) data.getScore());

        holder.evNumberText.setText(data.getJudge()+"");

        // Listeners are set again on every bind because row views are reused; the captured data is
        // the item bound now, not the first one the view showed.
        holder.payNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPayNoClick(v,holder,data);
            }
        });

        holder.payYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPayYesClick(v,holder,data);
            }
        });
    }

    /**
     * The first argument each method receives is the tapped button, not the row view.
     */
    public interface ShopItemListener{
        void onPayYesClick(View convertView, ShopViewHolder holder, ShopInfo data);
        void onPayNoClick(View convertView, ShopViewHolder holder, ShopInfo data);

    }
    /**
     * Caches one row's views so bindView skips the lookups; because the class is nested,
     * ShopListAdapter can still read its private fields.
     */
    class ShopViewHolder{
        private ImageView logoImg;
        private TextView nameText;
        private TextView addressText;
        private TextView distanceText;
        private RatingBar ratingBar;
        private TextView evNumberText;
        private Button payNoButton;
        private Button payYesButton;

    }

}
