/*
 * Shows a themed prize dialog for a shake result: the constructor inflates the layout and fills it
 * from the given card. A present deduction gives the won-voucher state; anything else gives the
 * not-winning state. The constructor then shows the dialog and sizes its window. Both buttons
 * share one listener supplied by the caller, so the caller tells them apart by view id. The window
 * field must be set by initWindow before the width is adjusted at the end of the constructor.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.slowjournalism.R;

public class DeductionDialog extends Dialog {
    private TextView shopNameText;
    private TextView deductionText;
    private ImageView logoImage;
    private Button checkButton;
    private Button closeButton;
    private View divider;
    private Window window;
    private String shopName;
    private double deductionValue;
    /**
     * A null card, or a card without a deduction, falls through to showNotWinning. Only a present
     * deduction fills the shop name and value and makes the voucher text, divider and check button
     * visible.
     */
    public DeductionDialog(Activity context,int theme,View.OnClickListener l,ShopCard shopCard) {
        super(context,theme);
        initWindow();
        View view = getLayoutInflater().inflate(R.layout.dialog_deduction, null);
        shopNameText = (TextView)view.findViewById(R.id.tv_shop_name);
        deductionText = (TextView)view.findViewById(R.id.tv_shop_deduction);
        logoImage = (ImageView)view.findViewById(R.id.iv_logo);
        divider = view.findViewById(R.id.divider);
        checkButton = (Button)view.findViewById(R.id.btn_check_deduction);
        checkButton.setOnClickListener(l);
        closeButton = (Button)view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(l);

        if (shopCard != null) {
            if (shopCard.getDeduction() != null) {
                logoImage.setImageResource(R.drawable.shake_box_winning);
                shopName = shopCard.getDeduction().getShopName();
                shopNameText.setText("恭喜您获得:\n\n" + shopName);
                deductionText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.VISIBLE);
                deductionValue = shopCard.getDeduction().getPar();
                // deductionValue is a double, so a par of 10 is rendered as "10.0" before the
                // suffix.
                deductionText.setText(deductionValue + "元抵扣券");
            } else {
                showNotWinning();
            }
        } else {
                showNotWinning();
        }

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(view);
        show();

        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is applied after show, so it lands on the live window. For example, a display
        // 1080 pixels wide gives (int)(1080 * 0.7) = 756 pixels.
        lp.width = (int)(d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        window.setAttributes(lp);
    }

    /**
     * Hides the voucher text, check button and divider that the winning branch shows. This way
     * each path sets every toggled view explicitly instead of relying on layout defaults.
     */
    public void showNotWinning() {
        logoImage.setImageResource(R.drawable.shake_box_not_winning);
        shopNameText.setText("很可惜，什么都没有！");
        deductionText.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    /**
     * Keeps the dialog's window in a field for the later width change and attaches the enter and
     * exit animation style.
     */
    public void initWindow() {
        this.window = getWindow();
        this.window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
    }
}
