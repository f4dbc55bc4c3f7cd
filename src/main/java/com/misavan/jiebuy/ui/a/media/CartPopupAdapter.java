/*
 * Lists goods inside the cart popup, each with its name, a two-decimal price, a quantity and
 * plus/minus buttons. The list is supplied at construction. bindView wires both buttons to the
 * CartListener and passes the row's holder so the listener can update that row, then calls
 * updateCount. updateCount takes the quantity from CartManager unless the goods item carries its
 * own nonzero products count. It hides the minus button and the count when the result is not
 * positive.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class CartPopupAdapter extends BaseItemAdapter<GoodsInfo> {
    /**
     * Both button handlers call this without a null check, so it must be set before any row is
     * tapped.
     */
    public CartListener listener;

    public CartPopupAdapter(Context context, List<GoodsInfo> list, CartListener listener) {
        super(context, list);
        this.listener = listener;
    }

    public interface CartListener {
        public void onMinus(View v, CartViewHolder holder, GoodsInfo info);

        public void onAdd(View v, CartViewHolder holder, GoodsInfo info);
    }


    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_carpopupwindow, null);
    }

    @Override
    public Object createHolder(View view, GoodsInfo data) {
        CartViewHolder cartViewHolder = new CartViewHolder();
        cartViewHolder.addButton = (ImageView) view.findViewById(R.id.carpop_add);
        cartViewHolder.minusButton = (ImageView) view.findViewById(R.id.carpop_minus);
        cartViewHolder.nameText = (TextView) view.findViewById(R.id.carpop_title);
        cartViewHolder.countText = (TextView) view.findViewById(R.id.carpop_num);
        cartViewHolder.priceText = (TextView) view.findViewById(R.id.carpop_price);
        return cartViewHolder;
    }

    @Override
    public void bindView(View view, Object viewHolder, final GoodsInfo info , int index) {
        final CartViewHolder holder = (CartViewHolder) viewHolder;
        holder.nameText.setText(info.getName());
        holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(info.getPrice()));
        // Listeners are reset on every bind, so a reused row reports the goods it currently shows.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdd(v, holder, info);
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMinus(v, holder, info);
            }
        });

        updateCount(holder,info);
    }

    /**
     * Public so a listener can refresh the single row it was handed after changing a quantity,
     * without rebinding the whole list.
     */
    public void updateCount(CartViewHolder holder, GoodsInfo info) {
        int count = CartManager.getInstance().getGoodsCount(info.getId());
        // A nonzero products count overrides the cart manager. For example, a manager count of 3
        // with a products count of 0 shows 3, while a products count of 5 shows 5.
        if( info.getProducts_count() != 0 ){
            count = info.getProducts_count();
        }
        // A zero or negative quantity hides both the minus button and the count, leaving only the
        // add button.
        if (count > 0) {
            holder.countText.setText(String.valueOf(count));
            holder.minusButton.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.minusButton.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
        }
    }


    /**
     * Public, with public fields, because CartListener methods receive it and may change its
     * views.
     */
    public static class CartViewHolder {
        public TextView nameText,priceText,countText;
        public ImageView addButton,minusButton;



    }


}
