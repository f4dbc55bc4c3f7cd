/*
 * Shows a sign-in activity dialog in which the user erases a cover layer to reveal a prize amount,
 * a sponsor line and a sponsor photo. The constructor reads hardEquiId and ordered from the
 * bundle, shows the dialog and wires its views. When erasing completes, SignResultActivity is
 * started with the activity data and both bundle values, the erase view is removed and the dialog
 * closes. Tapping the photo opens the activity's URL in WebViewActivity when one is set, and the
 * close icon only dismisses.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.appointment.SignResultActivity;
import com.misavan.jiebuy.ui.activitys.common.view.EraseView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class SigninActivityDialog implements Constants {

	private Context context;
	private View rootView;// 最顶层布局view
	private Dialog dialog;
	private EraseView eraseView;// 橡皮擦view
	private RelativeLayout contentLayout;// 内容布局
	private TextView moneyText;// 金额
	private TextView sponsorText;// 赞助商信息
	private ImageView photoImage;// 图片
	private ImageView closeImage;// 关闭图标
	/**
	 * Both keep their Java defaults, null and 0, when the constructor gets a null bundle, and are
	 * forwarded that way to SignResultActivity.
	 */
	String hardEquipId;
	long ordered;
	private AppointmentService signinService = new AppointmentService();
	private SigninActivityVo activityVo;

	/**
	 * 
	 * @param context
	 *            上下文对象
	 * @param vo
	 *            签到活动数据，包括金额、赞助商、图片
	 * @param bundle
	 *            包含hardEquiId和ordered
	 */
	public SigninActivityDialog(Context context, final SigninActivityVo vo,
			Bundle bundle) {
		this.activityVo = vo;
		this.context = context;
		if (bundle != null) {
			// The key is spelled hardEquiId here and in the result intent, so the receiving screen
			// must read it under that spelling.
			hardEquipId = bundle.getString("hardEquiId", placeholderString);
			ordered = bundle.getLong("ordered", 0);
		}
		rootView = View.inflate(context, R.layout.appsigninactivitydialog, null);
		dialog = new Dialog(context);
		// requestWindowFeature() must run before setContentView(), or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootView);
		dialog.getWindow().setWindowAnimations(R.style.dialog_exit);
		dialog.show();
		eraseView = (EraseView) rootView.findViewById(R.id.eraseView);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.rel_mav);
		eraseView.setOnDrawCompleteListener(new EraseView.OnDrawCompleteListener() {

			@Override
			public void onDrawComplete() {
				// 擦除动画结束
				// 执行下面代码已查看抽奖结果详情
				Intent intent = new Intent();
				// The result intent is built from the constructor's vo and the bundle fields as
				// they stand when erasing finishes.
				intent.putExtra("signinActivityVo", vo);
				intent.putExtra("hardEquiId", hardEquipId);
				intent.putExtra("ordered", ordered);
				ActivityNavigator.startActivityWithIntent(context,
						SignResultActivity.class, intent);
				// The result screen is started first, then the overlay is taken out of
				// contentLayout, then the dialog closes.
				contentLayout.removeView(eraseView);
				dismiss();
			}
		});
		moneyText = (TextView) rootView.findViewById(R.id.tv_money);
		moneyText.setText(Html.fromHtml("<big>"
				+ NumberUtils.formatTwoDecimals(vo.getMoney()) + "</big>元"));

		sponsorText = (TextView) rootView.findViewById(R.id.tv_sponsor);
		// getAgAcInName() is inserted into HTML as is, so any markup in it is rendered rather than
		// shown.
		sponsorText.setText(Html.fromHtml("本活动由<big>" + vo.getAgAcInName()
				+ "</big>赞助支持"));

		photoImage = (ImageView) rootView.findViewById(R.id.img_photo);

		// A photo id of zero or below shows the default drawable directly. Otherwise the id is
		// built into an image URL with the _600x600 suffix, and the same drawable serves as the
		// placeholder while it loads.
		if (vo.getOtPhoId() > 0) {
			ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper
					.buildFileImageUrl(String.valueOf(vo.getOtPhoId()),
							"_600x600"), photoImage,
					R.drawable.img_signdialog_default);
		} else {
			photoImage.setImageResource(R.drawable.img_signdialog_default);
		}

		// clickListener is a field initializer, which Java runs before the constructor body, so it
		// is already set when assigned here.
		photoImage.setOnClickListener(clickListener);

		closeImage = (ImageView) rootView.findViewById(R.id.img_close);
		closeImage.setOnClickListener(clickListener);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 图片和关闭图标的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_close:
				dismiss();
				break;
			// The dialog stays open while the web page shows; an empty URL makes the tap do
			// nothing.
			case R.id.img_photo:
				// 跳转到广告商活动操作页面
				if (!CommonUtils.isEmpty(activityVo.getAcInUrl())) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", activityVo.getAcInUrl());
					intent.putExtras(bundle);
					ActivityNavigator.startActivityWithIntent(context,
							WebViewActivity.class, intent);
				}
				break;

			default:
				break;
			}
		}
	};

}
