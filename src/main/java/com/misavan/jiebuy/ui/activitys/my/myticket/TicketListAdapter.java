/*
 * Turns MyTicketInfo items into ticket rows. createViewHolder looks up each row's views once.
 * bindView fills in the logo, name, price, date and code, picks the face-status icon from
 * registState and shows the expired mark based on the end time. Face and QR image taps are
 * forwarded, with the row's holder and item, to the TicketButtonListener passed to the
 * constructor.
 */
package com.misavan.jiebuy.ui.activitys.my.myticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class TicketListAdapter extends BaseItemAdapter<MyTicketInfo> {
    /**
     * Both image taps call this listener without a null check, so it must be set before any row is
     * tapped.
     */
    private TicketButtonListener listener ;

    public TicketListAdapter(Context c, TicketButtonListener listener) {
        super(c);
        this.listener =listener;
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_myticket, null);
    }

    @Override
    public Object createViewHolder(View convertView, MyTicketInfo data) {
        TicketViewHolder holder =new TicketViewHolder();

        holder.logoImg =(ImageView) convertView.findViewById(R.id.mtTicketLogo_img);
        holder.nameText =(TextView) convertView.findViewById(R.id.myTicketName_tv);
        holder.priceText =(TextView) convertView.findViewById(R.id.myTicketPrice_tv);
        holder.dateText=(TextView) convertView.findViewById(R.id.myTicketDate_tv);
        holder.codeText=(TextView) convertView.findViewById(R.id.myTicketNum_tv);

        holder.faceImg=(ImageView) convertView.findViewById(R.id.face_img);
        holder.qrImg=(ImageView) convertView.findViewById(R.id.qrcode_img);
        holder.faceStatusImg=(ImageView) convertView.findViewById(R.id.isFaceSucced_img);
        holder.expiredImg=(ImageView) convertView.findViewById(R.id.expired_img);
        return holder;
    }

    @Override
    public void bindView(View convertView, Object viewHolder, final MyTicketInfo data, int position) {
        final TicketViewHolder holder = (TicketViewHolder) viewHolder;
		// A positive shop logo id is loaded as a remote image; zero or below shows the bundled
		// placeholder.
		if (data.getShopLogoId() > 0L) {
            String imageURI = ImageLoaderHelper.buildFileImageUrl(String.valueOf(data.getShopLogoId()), "");
            ImageLoaderHelper.displayImage(imageURI, holder.logoImg);
		} else {
			holder.logoImg.setImageResource(R.drawable.pic);
		}
        holder.nameText.setText(data.getName());
        holder.priceText.setText(""+data.getPrice());
        // The end time goes through DateUtils.formatNextDay with a yyyy-MM-dd pattern, the same as
        // on the details screen.
        holder.dateText.setText(""+ DateUtils.formatNextDay(data.getEndTime(), "yyyy-MM-dd")+"");
        holder.codeText.setText(""+data.getTheCode());
        // States 1 to 4 map to the no, wait, yes and fail recognition icons; any other value sets
        // no icon during this bind.
        switch (data.getRegistState()){
            case 1 :
                holder.faceStatusImg.setImageResource(R.drawable.recognition_no);
                break;
            case 2 :
                holder.faceStatusImg.setImageResource(R.drawable.recognition_wait);
                break;
            case 3 :
                holder.faceStatusImg.setImageResource(R.drawable.recognition_yes);
                break;
            case 4 :
                holder.faceStatusImg.setImageResource(R.drawable.recognition_fail);
                break;
        }

		// Set on every bind because rows are reused, so a tap reports the item bound at that
		// moment.
		holder.faceImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                listener.onFaceClick(v,holder,data);
			}
		});
        holder.qrImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onQrClick(v,holder,data);
            }
        });
        // Both branches set visibility, so a reused row never keeps the previous item's mark. An
        // end time equal to now already counts as expired.
        if(data.getEndTime()>System.currentTimeMillis()){
            holder.expiredImg.setVisibility(View.GONE);
        }else {
            holder.expiredImg.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Static, so holders keep no reference to the adapter; the enclosing TicketListAdapter can
     * still read its private fields.
     */
    public static class TicketViewHolder {
        private ImageView logoImg;
        private TextView nameText;
        private TextView priceText;
        private ImageView faceImg;
        private ImageView qrImg;
        private TextView dateText;
        private TextView codeText;
        private ImageView faceStatusImg;
        private ImageView expiredImg;
    }
    /**
     * The first argument each method receives is the tapped image view, not the whole row.
     */
    public interface TicketButtonListener {
        void onFaceClick(View convertView, TicketViewHolder holder, MyTicketInfo data);
        void onQrClick(View convertView, TicketViewHolder holder, MyTicketInfo data);
    }
}
