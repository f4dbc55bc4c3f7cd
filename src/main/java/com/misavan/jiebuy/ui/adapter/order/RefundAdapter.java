/*
 * Shows the refund application history of an order, one row per OrderRefund. Each row shows when
 * the refund was filed, its type, reason, amount, description, up to three photos, any refusal
 * reason and its state. bindView resets the photo images, the refusal row and the cancel button on
 * every call before filling them, so rows showing different refunds don't mix. Only the first row,
 * and only when its state is 1, offers cancelling, which goes to the RefundClickListener with the
 * row holder and the refund.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.ui.activitys.order.RefundinfoReasonActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class RefundAdapter extends BaseItemAdapter<OrderRefund> {
    /**
     * Single callback, fired by the cancel button of the newest refund while it is still being
     * processed.
     */
    public interface RefundClickListener {
        public void onCancelClick(View itemView, RefundViewHolder holder, OrderRefund orderRefund);

    }

    public static class RefundViewHolder {

        //申请退款日期
        public TextView datetimeText;
        //申请类型
        public TextView typeText;
        //退款原因
        public TextView reasonText;
        //退款金额
        public TextView moneyText;
        //退款说明
        public TextView descText;
        //照片
        public ImageView photoView1, photoView2, photoView3;
        //拒绝原因布局
        public LinearLayout reasonLayout;
        //拒绝原因
        public TextView refuseReasonText;
        //撤销按钮
        public Button cancelButton;
        //状态
        public TextView stateText;
        //照片布局
        public LinearLayout photosLayout;
        //照片View
        public View photosView;

    }

    public Context context3;
    public RefundClickListener listener;

    public RefundAdapter(Context ctx, RefundClickListener listener) {
        super(ctx);
        this.context3 = ctx;
        this.listener = listener;
    }

    //根据状态来设状态
    private void setRefundStateText(int refoundState, TextView refundStateText) {
        // Unlike the order list's refund button mapping, every state gets text here, and unknown
        // values are labelled as such.
        switch (refoundState) {
            case 0://申请退款
                refundStateText.setText("申请退款");
                break;
            case 1://退款中
                refundStateText.setText("退款中");
                break;
            case 2://退款成功
                refundStateText.setText("退款成功");
                break;
            case 3://卖家已拒绝退款
                refundStateText.setText("卖家已拒绝退款");
                break;
            case 4://退款关闭
                refundStateText.setText("退款关闭");
                break;
            default:
                refundStateText.setText("未知");
                break;
        }
    }

    //设置照片
    private void setPhotoImage(long id, ImageView imagePhoto, int type) {
        // A positive id loads that photo's thumbnail. Otherwise the slot shows its placeholder:
        // the camera for type 1 and the add sign for any other type.
        if (id > 0) {
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(id),
                    imagePhoto);
        } else {
            if (type == 1)
                imagePhoto.setImageResource(R.drawable.order_reviews_camera);//type=1  第一个imageView,显示相机
            else
                imagePhoto.setImageResource(R.drawable.order_reviews_add);//type=2  后两个imageView,显示加号
        }
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_refun_history, null);
    }

    @Override
    public Object createViewHolder(View convertView, final OrderRefund orderRefund) {
        final RefundViewHolder holder = new RefundViewHolder();

        holder.datetimeText = (TextView) convertView.findViewById(R.id.tv_refundinfo_datetime);
        holder.typeText = (TextView) convertView.findViewById(R.id.tv_refundinfo_type);
        holder.reasonText = (TextView) convertView.findViewById(R.id.tv_refundinfo_reason);//退款原因
        holder.moneyText = (TextView) convertView.findViewById(R.id.tv_refundinfo_money);//退款金额
        holder.descText = (TextView) convertView.findViewById(R.id.tv_refundinfo_desc);//退款说明
        holder.refuseReasonText = (TextView) convertView.findViewById(R.id.tv_refuse_reason);//拒绝原因
        holder.photoView1 = (ImageView) convertView.findViewById(R.id.iv_refundphoids1);
        holder.photoView2 = (ImageView) convertView.findViewById(R.id.iv_refundphoids2);
        holder.photoView3 = (ImageView) convertView.findViewById(R.id.iv_refundphoids3);
        holder.cancelButton = (Button) convertView.findViewById(R.id.bt_refund_cancel);
        holder.reasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_refuse_reason);//拒绝原因一行
        holder.stateText = (TextView) convertView.findViewById(R.id.tv_refundinfo_state);//退款状态
        holder.photosLayout = (LinearLayout) convertView.findViewById(R.id.ll_refundphoids);//照片行
        holder.photosView = convertView.findViewById(R.id.v_refundphoids);//照片View

        return holder;
    }

    @Override
    public void bindView(View convertView, Object viewHolder, final OrderRefund refund,
                         final int position) {
        final RefundViewHolder holder = (RefundViewHolder) viewHolder;

        // The filing time is shown to the second from the stored milliseconds.
        holder.datetimeText.setText(DateUtils.formatMillis(refund.getRefundInfoDatetime(), "yyyy-MM-dd HH:mm:ss"));
        //申请退款类型
        if (refund.getRefundInfoType() == 1) {
            // Type 1 is a refund without returning goods and type 2 is a return; other values read
            // as unknown.
            holder.typeText.setText("我要退款（无需退货）");
        } else if (refund.getRefundInfoType() == 2) {
            holder.typeText.setText("我要退货");
        } else {
            holder.typeText.setText("未知");
        }

        holder.moneyText.setText("￥" + NumberUtils.formatTwoDecimals(refund.getRefundInfoMoney()));
        //退款原因
        String str = "";
        // The reason text is looked up under the stored code minus one. Any exception from that
        // lookup is caught and printed, and the row then shows an empty reason.
        try {
            str = RefundinfoReasonActivity.REASONS.get(refund.getRefundInfoReason()-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.reasonText.setText(str);
        //退款说明
        str = "";
        // An empty description still sets text, which clears whatever an earlier refund left in
        // this row.
        if (!CommonUtils.isEmpty(refund.getRefundInfoDesc())) {
            str = refund.getRefundInfoDesc();
        }
        holder.descText.setText(str);
        //照片
        List<Long> photoList = refund.getPhotos();
        // Placeholders go in first, so slots beyond the number of photos keep them. With two
        // photos, the first two load and the third shows the add sign.
        holder.photoView1.setImageResource(R.drawable.order_reviews_camera);//默认相机
        holder.photoView2.setImageResource(R.drawable.order_reviews_add);
        holder.photoView3.setImageResource(R.drawable.order_reviews_add);
        // Without any photo, the whole photo row and its companion view are removed. Photos past
        // the third are never shown.
        if (photoList.size() > 0) {
            setPhotoImage(photoList.get(0), holder.photoView1, 1);//显示图片
            holder.photosLayout.setVisibility(View.VISIBLE);
            holder.photosView.setVisibility(View.VISIBLE);
        }else {
            holder.photosLayout.setVisibility(View.GONE);
            holder.photosView.setVisibility(View.GONE);
        }
        if (photoList.size() > 1) {
            setPhotoImage(photoList.get(1), holder.photoView2, 2);
        }
        if (photoList.size() > 2) {
            setPhotoImage(photoList.get(2), holder.photoView3, 2);
        }

        //拒绝原因一行
        holder.reasonLayout.setVisibility(View.GONE);
        //撤销按钮
        holder.cancelButton.setVisibility(View.GONE);
        // Only position 0 with state 1 gets a visible cancel button and a fresh listener; in every
        // other row the button stays hidden.
        if (refund.getRefundInfoState() == 1&&position==0) {   //处理中 - 最新一个退款信息
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancelClick(v, holder, refund);
                }
            });
        } else if (refund.getRefundInfoState() == 3) {   //已拒绝
            // Refused refunds show the refusal row, with the seller's explanation or empty text.
            holder.reasonLayout.setVisibility(View.VISIBLE);
            //拒绝原因
            str = "";
            if (!CommonUtils.isEmpty(refund.getRefundInfo())) {
                str = refund.getRefundInfo();
            }
            holder.refuseReasonText.setText(str);
        }
        //退款状态
        setRefundStateText(refund.getRefundInfoState(), holder.stateText);
    }
}
