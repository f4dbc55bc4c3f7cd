/*
 * Renders the buyer's order list, one row per OrderInfo. Each row shows the shop name, service
 * icons decoded from a bitmask, a nested list of the order's products stretched to full height,
 * the item count, the amount, the order date and the action buttons that fit the order and refund
 * state. bindView hides all six buttons first and then shows only those its status branch allows,
 * so a reused row never keeps buttons from another order. Every button, and a tap on any nested
 * product, forwards to the single OrderClickListener with the row's holder and the order.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class OrderAdapter extends BaseItemAdapter<OrderInfo>
{
	/**
	 * There is one callback per action button, plus onItemClick. onItemClick fires for a tap on
	 * any product in the nested list and receives the order, not the product.
	 */
	public interface OrderClickListener
	{
		public void onRefundClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onReceiveClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onPayClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onDeleteClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onAppraiseClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onCloseClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);

		public void onItemClick(View itemView, OrderViewHolder holder, OrderInfo orderInfo);
	}

	public static class OrderViewHolder
	{
		// 订单状态
		public TextView statusText;

		// 下单时间
		public TextView createTimeText;

		// 商品个数
		public TextView productNumText;

		// 商品个数
		public TextView productNumRightText;

		// 价格
		public TextView priceText;

		// 申请退款
		public Button refundButton;

		// 确认收货
		public Button receiveButton;

		// 去付款
		public Button payButton;

		// 删除订单
		public Button deleteButton;

		// 去评价
		public Button appraiseButton;

		//关闭订单
		public Button closeButton;

		/**
		 * Nested list of this order's products. bindView gives it a new ProductAdapter and then
		 * fixes its height with fitListViewHeight.
		 */
		public ListView productList;

		public TextView shopNameText;//店名

		//特色服务图标，没有就不显示啊
		public ImageView wifiIcon;//wifi
		public ImageView shippingIcon;//送货上门
		public ImageView walletDiscountIcon;//钱包打折
		public ImageView couponIcon;//代金券
		public ImageView discountCouponIcon;//抵扣券
		public ImageView memberCardIcon;//会员卡
		public ImageView queueIcon;//排队
		public ImageView physicalIcon;//实体店
		public ImageView weiIcon;//微
		public ImageView depositIcon;//保证金
		public ImageView shareIcon;//分享有奖
		public ImageView signIcon;//签到有礼
	}

	public OrderClickListener listener;

	public OrderAdapter(Context ctx, OrderClickListener listener)
	{
		super(ctx);
		this.context2 = ctx;
		this.listener = listener;
	}

	/**
	 * Context kept for building the nested ProductAdapter in bindView.
	 */
	public Context context2;


	/**
	 * Maps a refund state to the refund button's label and shows the button. States 1 to 3 also
	 * overwrite statusText, so callers must set their own status before calling, as bindView does.
	 * States 0 and 4 keep the caller's status, and any other value leaves the button in the hidden
	 * state bindView gave it. Example: state 3 shows "再次退款" and replaces the status with
	 * "卖家已拒绝退款".
	 */
	private void updateRefundButton(int refundState,Button refundButton,TextView statusText){
		switch (refundState)
		{
			case 0:
				refundButton.setText("申请退款");
				refundButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				refundButton.setText("查看退款");
				statusText.setText("退款中");
				refundButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				refundButton.setText("查看退款");
				statusText.setText("退款成功");
				refundButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				refundButton.setText("再次退款");
				statusText.setText("卖家已拒绝退款");
				refundButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				refundButton.setText("再次退款");
				refundButton.setVisibility(View.VISIBLE);
				break;
		}

	}

	/**
	 * The icon is shown when AppUtils.isFlagSet reports index set in icons, and hidden otherwise.
	 */
	private void setIconVisible(int icons, ImageView icon, int index)
	{
		if(AppUtils.isFlagSet(icons, index))
		{
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
	}

	@Override
	public View inflateItem(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.order_list_item, null);
	}

	/**
	 * Looks up every view of the order row and stores it in the holder that bindView casts back.
	 */
	@Override
	public Object createViewHolder(View convertView, final OrderInfo orderInfo)
	{
		final OrderViewHolder holder = new OrderViewHolder();

		holder.productList = (ListView) convertView.findViewById(R.id.list_view);
		holder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shop_name);

		holder.wifiIcon = (ImageView) convertView.findViewById(R.id.wifi_iv);
		holder.shippingIcon = (ImageView) convertView.findViewById(R.id.shiping_iv);
		holder.walletDiscountIcon = (ImageView) convertView.findViewById(R.id.qianbaodazhe_iv);
		holder.couponIcon = (ImageView) convertView.findViewById(R.id.daijinjuan_iv);
		holder.discountCouponIcon = (ImageView) convertView.findViewById(R.id.dikoujuan_iv);
		holder.memberCardIcon = (ImageView) convertView.findViewById(R.id.huiyuanka_iv);
		holder.queueIcon = (ImageView) convertView.findViewById(R.id.paidui_iv);
		holder.physicalIcon = (ImageView) convertView.findViewById(R.id.shiti_iv);
		holder.weiIcon = (ImageView) convertView.findViewById(R.id.wei_iv);
		holder.depositIcon = (ImageView) convertView.findViewById(R.id.baozhengjin_iv);
		holder.shareIcon = (ImageView) convertView.findViewById(R.id.share_iv);
		holder.signIcon = (ImageView) convertView.findViewById(R.id.sign_iv);

		holder.statusText = (TextView) convertView.findViewById(R.id.tv_order_status);
		holder.createTimeText = (TextView) convertView.findViewById(R.id.tv_createtime);
		holder.productNumText = (TextView) convertView.findViewById(R.id.tv_product_num);
		holder.priceText = (TextView) convertView.findViewById(R.id.tv_product_price);
		holder.productNumRightText = (TextView) convertView
				.findViewById(R.id.tv_product_num_right);

		holder.refundButton = (Button) convertView.findViewById(R.id.bt_order_refund);
		holder.receiveButton = (Button) convertView.findViewById(R.id.bt_order_receive);
		holder.appraiseButton = (Button) convertView.findViewById(R.id.bt_order_appraise);
		holder.closeButton=(Button) convertView.findViewById(R.id.bt_order_close);
		holder.deleteButton = (Button) convertView.findViewById(R.id.bt_order_del);
		holder.payButton = (Button) convertView.findViewById(R.id.bt_order_pay);

		return holder;
	}

	@Override
	public void bindView(View convertView, Object viewHolder, final OrderInfo item,
			final int position)
	{
		final OrderViewHolder holder = (OrderViewHolder) viewHolder;

		// For trade type 7, every product's logo is replaced with the shop logo as a string before
		// the nested adapter is built, so ProductAdapter shows the shop logo. This changes the
		// Product objects themselves.
		if(item.getTradeType() == 7)
		{
			for (int i = 0; i < item.getProducts().size(); i++)
			{
				((Product) item.getProducts().get(i)).setLogo(CommonUtils.toSafeString(item.getShopInfo().getLogo()));
			}
		}

		holder.productList.setAdapter(new ProductAdapter(context2, item.products));
		// Must follow setAdapter, because fitListViewHeight measures the rows of whatever adapter
		// the list holds at that moment.
		fitListViewHeight(holder.productList);

		holder.shopNameText.setText(item.getShopInfo().getShopName());

		// Bit positions in the shop's icons value: 0 queue, 1 shipping, 2 wifi, 3 discount coupon,
		// 4 member card, 5 coupon, 6 wallet discount, 7 physical store, 8 wei, 9 deposit, 11
		// sign-in and 12 share. Bit 10 drives no icon here.
		setIconVisible(item.getShopInfo().getIcons(), holder.queueIcon, 0);
		setIconVisible(item.getShopInfo().getIcons(), holder.shippingIcon, 1);
		setIconVisible(item.getShopInfo().getIcons(), holder.wifiIcon, 2);
		setIconVisible(item.getShopInfo().getIcons(), holder.discountCouponIcon, 3);
		setIconVisible(item.getShopInfo().getIcons(), holder.memberCardIcon, 4);
		setIconVisible(item.getShopInfo().getIcons(), holder.couponIcon, 5);
		setIconVisible(item.getShopInfo().getIcons(), holder.walletDiscountIcon, 6);
		setIconVisible(item.getShopInfo().getIcons(), holder.physicalIcon, 7);
		setIconVisible(item.getShopInfo().getIcons(), holder.weiIcon, 8);
		setIconVisible(item.getShopInfo().getIcons(), holder.depositIcon, 9);

		setIconVisible(item.getShopInfo().getIcons(), holder.shareIcon, 12);
		setIconVisible(item.getShopInfo().getIcons(), holder.signIcon, 11);

		// Trade type 6 always shows a count of 1, whatever getProductsCount returns.
		if (item.getTradeType() == 6)
		{
			holder.productNumText.setText("1");
		}
		else
		{
			holder.productNumText.setText("" + item.getProductsCount());
		}
		holder.priceText.setText("￥" + NumberUtils.formatTwoDecimals(item.getPayMoney()));
		holder.createTimeText.setText("下单时间:" + DateUtils.formatMillis(item.getCreateTime(), "yyyy-MM-dd"));

		// Resets all action buttons before the status branches, which only ever turn buttons on.
		holder.refundButton.setVisibility(View.GONE);
		holder.receiveButton.setVisibility(View.GONE);
		holder.appraiseButton.setVisibility(View.GONE);
		holder.closeButton.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);
		holder.payButton.setVisibility(View.GONE);

		// Unpaid orders offer closing and paying, and the amount label reads as still unpaid.
		if(item.getOrderStatus() == OrderInfo.WAIT_PAY)
		{
			holder.statusText.setText("待付款");
			holder.productNumRightText.setText("件商品，未付: ");
			holder.closeButton.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.VISIBLE);

		}
		else if(item.getOrderStatus() == OrderInfo.WAIT_SELLER_CONFIRM)
		{
			holder.productNumRightText.setText("件商品，实付: ");
			// Way 1 reads as awaiting merchant confirmation and way 2 as awaiting shipment.
			// updateRefundButton runs afterwards and may replace either text for refund states 1
			// to 3.
			if(item.getWay()==1){
				holder.statusText.setText("待商家确认");
			} else if(item.getWay()==2){
				holder.statusText.setText("待发货");
			}
			updateRefundButton(item.getRefundState(),holder.refundButton,holder.statusText);
		}
		else if(item.getOrderStatus() == OrderInfo.WAIT_BUYER_CONFIRM)
		{
			holder.statusText.setText("待收货");
			holder.productNumRightText.setText("件商品，实付: ");
			updateRefundButton(item.getRefundState(),holder.refundButton,holder.statusText);

			// Orders awaiting receipt also offer confirming receipt, next to whatever refund
			// button updateRefundButton showed.
			holder.receiveButton.setVisibility(View.VISIBLE);
		}
		else if(item.getOrderStatus() == OrderInfo.WAIT_CONSUMPTION)
		{
			holder.statusText.setText("待消费");
			holder.productNumRightText.setText("件商品，实付: ");
			updateRefundButton(item.getRefundState(),holder.refundButton,holder.statusText);
		}
		else if(item.getOrderStatus() == OrderInfo.TRADE_SUCCESS)
		{
			holder.productNumRightText.setText("件商品，实付: ");
			// Evaluate state 2 marks an order still waiting for a review, so the appraise button
			// appears next to delete. Any other value reads as a finished trade.
			if(item.getEvaluateState() == 2)
			{
				holder.statusText.setText("待评价");
				holder.appraiseButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.statusText.setText("交易成功");
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
		} else if(item.getOrderStatus()==OrderInfo.TRADE_CLOSE){
			holder.statusText.setText("交易关闭");
			holder.deleteButton.setVisibility(View.VISIBLE);
			//处理退款为成功时 显示"已成功退款"和"查看退款"按钮
			if(item.getRefundState()==2){
				holder.statusText.setText("已成功退款");
				holder.refundButton.setText("查看退款");
				holder.refundButton.setVisibility(View.VISIBLE);

			}


		}
		else
		{
			// Unrecognised statuses show the unknown text, with every button left hidden.
			holder.statusText.setText("未知");
		}

		// Click listeners are attached to all buttons on every bind, visible or not, and each
		// captures this order and holder.
		holder.refundButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onRefundClick(v, holder, item);
			}
		});

		holder.closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onCloseClick(v, holder, item);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					listener.onDeleteClick(v, holder, item);
			}
		});

		holder.receiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onReceiveClick(v, holder, item);
			}
		});

		holder.appraiseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onAppraiseClick(v, holder, item);
			}
		});

		holder.payButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onPayClick(v, holder, item);
			}
		});

		holder.productList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				listener.onItemClick(view, holder, item);
			}
		});

	}

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus one divider between
	 * each pair of rows, so the nested list lays out every product in full inside the order row.
	 * Each row view is built afresh through getView and measured without constraints. Example:
	 * three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. Without an adapter it
	 * does nothing.
	 */
	public void fitListViewHeight(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (null != adapter)
		{
			int height = 0;
			for (int i = 0, count = adapter.getCount(); i < count; i++)
			{
				View childView = adapter.getView(i, null, listView);
				childView.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				height += childView.getMeasuredHeight();
			}
			// Reuses the list's existing layout params and changes only the height.
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.height = height
					+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(layoutParams);
		}
	}
}
