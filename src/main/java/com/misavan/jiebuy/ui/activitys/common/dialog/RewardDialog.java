/*
 * Shows a scratch-card reward dialog as soon as it is constructed. The amount, formatted with
 * NumberUtils.formatTwoDecimals, sits under a scratch layer painted from the rv1 bitmap, and once
 * scratching completes a toast repeats it. The close image has two touch zones: the corner only
 * dismisses, while the center notifies the optional OnCloseListener and then dismisses.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Window;

import com.misavan.jiebuy.ui.activitys.common.image.ClickPartImageView;
import com.misavan.jiebuy.ui.activitys.common.text.Text_Rubbler;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class RewardDialog {
	private AlertDialog dialog;
	private Window window;
	private Text_Rubbler moneyText;// 金额
	private ClickPartImageView closeImage;

	public RewardDialog(final Context context, final double money, final OnCloseListener listener) {
		dialog = new AlertDialog.Builder(context).create();
		// 不能取消
		dialog.setCanceledOnTouchOutside(false);
		// Back-key cancellation is left on, so closing that way skips onClosed().
		dialog.show();
		window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(R.layout.appsigndialog);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rv1);
		moneyText = (Text_Rubbler) window.findViewById(R.id.sign_money_tv);
		moneyText.initScratch(bitmap, 0xFFCECECE, 25, 1f);
		moneyText.setOnDrawCompleteListener(new Text_Rubbler.OnDrawCompleteListener() {

			@Override
			public void onDrawComplete() {
				ToastUtils.showToast(context, "恭喜您获得" + NumberUtils.formatTwoDecimals(money) + "元现金，已存入您的钱包");
			}
		});
		// Html.fromHtml renders the big tag, so the amount shows larger than the unit after it.
		moneyText.setText(Html.fromHtml("<big>" + NumberUtils.formatTwoDecimals(money) + "</big>元"));

		closeImage = (ClickPartImageView) window.findViewById(R.id.part_civ);
		closeImage.setListener(new ClickPartImageView.PartClickListener() {

			@Override
			public void onCornerClick() {
				dismiss();
			}

			@Override
			public void onCenterClick() {
				// listener may be null; the dialog still closes.
				if (listener != null) {
					listener.onClosed();
				}
				dismiss();
			}
		});

	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public interface OnCloseListener {
		void onClosed();
	}
}
