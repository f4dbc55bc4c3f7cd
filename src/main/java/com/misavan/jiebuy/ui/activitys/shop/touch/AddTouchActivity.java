/*
 * Shows one shop's goods in a ShopGoodsFragment for the Touch passed in the intent. It keeps a
 * bottom cart bar (count badge, total price, popup list) in step with the CartManager singleton,
 * which the fragment's goodsAdapter and the popup's adapter also read. init2 reads shopId and
 * touch, initData creates or reuses the fragment and hooks its click callbacks, and loadData
 * starts ShopBusiness.loadShopDetail, whose reply comes back through handler and is passed to the
 * fragment. A RESULT_OK for request code 1 closes this screen with RESULT_OK as well.
 */
package com.misavan.jiebuy.ui.activitys.shop.touch;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.view.FlyAnimator;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopGoodsFragment;
import com.misavan.jiebuy.ui.a.media.CartPopupAdapter;
import com.misavan.jiebuy.ui.a.media.ShopGoodsAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.slowjournalism.R;

public class AddTouchActivity extends AbsFragmentActivity {
    private ShopGoodsFragment goodsFragment;
    private ShopInfo shopInfo;
    private Touch touch;
    private CartPopupAdapter cartAdapter;
    private ShopBusiness cartService = new ShopBusiness();
    private LocationService locationHelper = new LocationService();
    private FlyAnimator cartAnimator;
    private PopupWindow cartPopup;
    private ImageView cartIcon, flyImage;
    private TextView buyNumberView;
    private TextView totalMoneyView;
    private LinearLayout cartLayout;
    private Button confirmButton;
    private LoadingDialog loadingDialog;
    private long shopId = 0L;

    /**
     * The handler is created on the main thread as the activity is constructed, so messages sent
     * to it run on the UI thread. What 2000007 carries a ShopInfo in obj, which is handed to the
     * fragment; what 2000008 carries text that is shown as a toast. Both close the loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000007:
                    shopInfo = (ShopInfo) msg.obj;
                    dismissLoadingDialog();
                    goodsFragment.setData(shopInfo);
                    break;
                case 2000008:
                    dismissLoadingDialog();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Nulls the field after dismissing, so later calls from the handler or onDestroy do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void initViews() {
        cartLayout = (LinearLayout) findViewById(R.id.shopCar_lin);
        totalMoneyView = (TextView) findViewById(R.id.tv_shopping_money);
        cartIcon = (ImageView) findViewById(R.id.iv_shopping_cart);
        confirmButton = (Button) findViewById(R.id.tv_determine);
        buyNumberView = (TextView) findViewById(R.id.tv_buynumber);

        // The badge and total are refreshed only when the fly animation finishes, so the numbers
        // change as the image lands rather than when the add button is tapped.
        cartAnimator = new FlyAnimator(new FlyAnimator.FinishListener() {

            @Override
            public void onFinished() {
                buyNumberView.setText(CartManager.getInstance().getTotalCount());
                if (CartManager.getInstance().getGoods().size() > 0) {

                    // The badge is visible only while CartManager holds at least one goods entry.
                    // Every cart refresh in this class repeats the same rule.
                    if (!buyNumberView.isShown())
                        buyNumberView.setVisibility(View.VISIBLE);
                } else {
                    buyNumberView.setVisibility(View.GONE);
                }

                totalMoneyView.setText(CartManager.getInstance().getTotalPrice());

            }
        });
    }

    /**
     * 展示购物车
     *
     * @param parent
     */
    public void showCartPopup(View parent, FrameLayout fl) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_goodscar, null);

        // 清空购物车
        TextView clear = (TextView) contentView.findViewById(R.id.goodscar_cleartv);
        //购物车列表
        ListView listview = (ListView) contentView.findViewById(R.id.goodscar_listview);

        // Each showing builds a new adapter and a new popup. The callbacks below refresh both this
        // adapter and the fragment's goodsAdapter so the two lists show the same quantities.
        cartAdapter = new CartPopupAdapter(contentView.getContext(), CartManager.getInstance().getGoods(), new CartPopupAdapter.CartListener() {
            // 增加
            @Override
            public void onAdd(View v, CartPopupAdapter.CartViewHolder holder, GoodsInfo goods) {
                cartService.replaceCartItem(goods);
                // Closing the popup on an empty cart also triggers PopupDismissListener, which
                // undims the goods area.
                if (CartManager.getInstance().getGoods().size() == 0) {
                    cartPopup.dismiss();
                }
                totalMoneyView.setText(CartManager.getInstance().getTotalPrice());
                buyNumberView.setText(CartManager.getInstance().getTotalCount());

                if (CartManager.getInstance().getGoods().size() > 0) {
                    if (!buyNumberView.isShown()) buyNumberView.setVisibility(View.VISIBLE);
                } else {
                    buyNumberView.setVisibility(View.GONE);
                }

                goodsFragment.goodsAdapter.notifyDataSetChanged();
                cartAdapter.notifyDataSetChanged();
            }

            // 减少
            @Override
            public void onMinus(View v, CartPopupAdapter.CartViewHolder holder, GoodsInfo goods) {
                // The lists are redrawn only when addToCart returns true; the total and badge are
                // not touched on this path.
                if (cartService.addToCart(getApplicationContext(), goods)) {
                    goodsFragment.goodsAdapter.notifyDataSetChanged();
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });
        listview.setAdapter(cartAdapter);

        // 拿一个屏幕宽高/3的高度做标准
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Rows are measured at 100dp. If the cart has more rows than fit in a third of the screen,
        // the popup height is capped at that third; otherwise the popup wraps its content.
        // Example: a third of 640 px with dpToPx yielding 300 px gives 640 / 300 = 2 rows, so a
        // cart of 3 entries gets a 640 px popup.
        int pxScreenHeight3 = metric.heightPixels / 3;
        int dpScreenHeight3 = (int) DisplayUtils.dpToPx(getWindow().getContext(), 100);

        if (cartAdapter.getCount() > (pxScreenHeight3 / dpScreenHeight3)) {
            cartPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, pxScreenHeight3, true);
        } else {
            cartPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        cartPopup.setFocusable(true);
        cartPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        cartPopup.setBackgroundDrawable(dw);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the goods list returned by CartManager and calls clearCart. It then
                // re-reads the count and total before closing the popup.
                CartManager.getInstance().getGoods().clear();
                CartManager.getInstance().clearCart();
                goodsFragment.goodsAdapter.notifyDataSetChanged();
                cartAdapter.notifyDataSetChanged();
                totalMoneyView.setText(CartManager.getInstance().getTotalPrice());
                buyNumberView.setText(CartManager.getInstance().getTotalCount());

                if (CartManager.getInstance().getGoods().size() > 0) {

                    if (!buyNumberView.isShown())
                        buyNumberView.setVisibility(View.VISIBLE);
                } else {
                    buyNumberView.setVisibility(View.GONE);
                }
                cartPopup.dismiss();
            }
        });

        //使背景变暗
        fl.getForeground().setAlpha(120);
        cartPopup.setOnDismissListener(new PopupDismissListener());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // When this is called from the cart bar click, parent is the bar itself (id shopCar_lin),
        // so findViewById returns the bar. Gravity.BOTTOM with a y offset of the bar's height
        // places the popup just above the bar.
        cartPopup.showAtLocation((View) parent.findViewById(R.id.shopCar_lin), Gravity.BOTTOM, 0, parent.findViewById(R.id.shopCar_lin).getHeight());
        cartPopup.update();
    }

    //监听
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            //使背景恢复
            goodsFragment.frameLay.getForeground().setAlpha(0);
        }
    }

    @Override
    protected void bindListeners() {
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only for a non-empty cart; an empty cart shows a toast instead.
                if (CartManager.getInstance().getGoods().size() != 0)
                    showCartPopup(v, goodsFragment.frameLay);
                else {
                    Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsFragment.checkout();
            }
        });
    }

    @Override
    protected void loadData() {
        // loadingDialog stays set until the handler gets a reply or the activity is destroyed.
        loadingDialog = new LoadingDialog(this, "正在获取商铺信息");
        // The stored coordinates are sent together with shopId, which init2 sets.
        LocationInfo savedLocation = locationHelper.getSavedLocation(getApplicationContext()); //定位信息
        double latitude = savedLocation.getLatitude();
        double longitude = savedLocation.getLongitude();
        cartService.loadShopDetail(handler, getApplicationContext(), shopId, latitude, longitude);

    }

    @Override
    protected void initData() {

        FragmentTransaction fraTransaction = getSupportFragmentManager().beginTransaction();
        // Reuses a fragment the fragment manager already holds in R.id.content, such as one
        // restored after recreation, so no second copy is added. The click listener is set on
        // whichever instance ends up being used.
        goodsFragment = (ShopGoodsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (goodsFragment == null) {
            // Built from shopId and touch, so init2 must run before this method.
            goodsFragment = ShopGoodsFragment.newInstance(null ,shopId, touch);
            fraTransaction.add(R.id.content, goodsFragment);
        }
        // 商品点击回调接口
        goodsFragment.setGoodsListener(new ShopGoodsAdapter.OnGoodsClickListener() {

            @Override
            public void onAddClick(View v, ShopGoodsAdapter.ViewHolder holder, GoodsInfo goods) {
                int[] start_location = new int[2];//一个整型数组，用来存储按钮在窗口中的X、Y坐标
                v.getLocationInWindow(start_location);//获取按钮在窗口中的X、Y坐标（这也是动画开始的坐标）
                // A new ImageView is made for every tap, giving each overlapping animation its own
                // view. It flies over the decor view from the button's window position to
                // cartIcon.
                flyImage = new ImageView(AddTouchActivity.this);
                flyImage.setImageResource(R.drawable.sign);// 设置flyImage的图片
                cartAnimator.flyTo(
                        AddTouchActivity.this,
                        (ViewGroup) getWindow().getDecorView(),
                        cartIcon,
                        flyImage,
                        start_location);
            }

            @Override
            public void onCollectClick(View v, ShopGoodsAdapter.ViewHolder holder, GoodsInfo goods) {
                // 展示价格
                totalMoneyView.setText(CartManager.getInstance().getTotalPrice());
                buyNumberView.setText(CartManager.getInstance().getTotalCount());

                if (CartManager.getInstance().getGoods().size() > 0) {

                    if (!buyNumberView.isShown())
                        buyNumberView.setVisibility(View.VISIBLE);
                } else {
                    buyNumberView.setVisibility(View.GONE);
                }
            }


            @Override
            public void onMinusClick(View v, ShopGoodsAdapter.ViewHolder holder, GoodsInfo goods) {


            }
        });
        // Committed even when the fragment was reused and nothing was added.
        fraTransaction.commit();
    }

    @Override
    protected void init2() {
        showBack = true;
        showTitle = true;
        title = "添加点餐";

        // shopId defaults to 0, and touch is null when the intent lacks those extras.
        shopId = getIntent().getLongExtra("shopId", 0L);
        touch = (Touch) getIntent().getSerializableExtra("touch");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.activity_addtouch);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {

            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending shop-detail messages so handleMessage cannot run after destruction, then
        // closes any dialog still open.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    protected void onRestart() {
        // CartManager is shared, so the cart may have changed while this activity was stopped. The
        // bar and goods list are redrawn from it on return.
        super.onRestart();
        if (buyNumberView != null) {
            buyNumberView.setText(CartManager.getInstance().getTotalCount());

            if (CartManager.getInstance().getGoods().size() > 0) {

                if (!buyNumberView.isShown())
                    buyNumberView.setVisibility(View.VISIBLE);
            } else {
                buyNumberView.setVisibility(View.GONE);
            }
        }
        if (totalMoneyView != null) {
            totalMoneyView.setText(CartManager.getInstance().getTotalPrice());
        }

        if(goodsFragment.goodsAdapter != null) {
            goodsFragment.goodsAdapter.notifyDataSetChanged();
        }

    }
}
