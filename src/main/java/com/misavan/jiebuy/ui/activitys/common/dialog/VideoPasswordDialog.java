/*
 * Asks the user for a video password in a dialog shown on construction. The commit button checks
 * the trimmed entry, forwards it to the listener and then closes; cancel only closes. Both buttons
 * share one click listener that switches on the view id.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class VideoPasswordDialog {

    private Dialog dialog;
    private Context context;
    private EditText passwordEdit;
    private Button commitButton;
    private Button cancelButton;
    VideoPasswordListener listener;

    public interface VideoPasswordListener{
        public void onPasswordConfirmed(String password);
    }

    /**
     * clickListener is a field initializer, and Java runs those before the constructor body, so it
     * is already non-null when attached here.
     */
    public VideoPasswordDialog(Context context,VideoPasswordListener listener){
        this.listener = listener;
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_videopwd_lay, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setContentView(view);
        dialog.show();
        passwordEdit = (EditText)view.findViewById(R.id.et_password);
        commitButton = (Button)view.findViewById(R.id.btn_commit);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        commitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    // Trimming means "  abc " is sent as "abc". An all-space entry counts as
                    // empty, so a toast is shown and the dialog stays open.
                    String password = passwordEdit.getText().toString().trim();
                    if(CommonUtils.isEmpty(password)){
                        CommonUtils.showToastIfNotEmpty(context, "请输入密码");
                    }else {
                        // The listener is called before dismiss, so it runs while the dialog is
                        // still showing.
                        listener.onPasswordConfirmed(password);
                        dismiss();
                    }
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Dismisses only when a dialog exists; both the commit and cancel paths end here.
     */
    public void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
