/*
 * Shows a sign-in failure message in a transparent-backed dialog as soon as it is constructed.
 * Both touch zones of the close image just dismiss it, so nothing is reported back to the caller.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.image.ClickPartImageView;
import com.misavan.slowjournalism.R;

public class SignFailDialog {
    private AlertDialog dialog;
    private Window window;
    private TextView infoText;// 失败提示信息
    private ClickPartImageView closeImage;

    public SignFailDialog(Context context, String info) {
        dialog = new AlertDialog.Builder(context).create();
        // 不能取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.appsigndialog_fail);
        infoText = (TextView) window.findViewById(R.id.sign_info_tv);
        // info is shown as plain text, without the HTML formatting the reward dialogs apply to
        // amounts.
        infoText.setText(info);
        closeImage = (ClickPartImageView) window.findViewById(R.id.part_civ);
        // Back-key cancellation stays on, so the dialog can also close without either zone being
        // touched.
        closeImage.setListener(new ClickPartImageView.PartClickListener() {

            @Override
            public void onCornerClick() {
                dismiss();
            }

            @Override
            public void onCenterClick() {
                dismiss();
            }
        });

    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
