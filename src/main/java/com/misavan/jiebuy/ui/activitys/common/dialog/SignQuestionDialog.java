/*
 * Shows a sign-in reward dialog built from a SigninActivityVo, in one of two modes chosen by its
 * question type. Type 1 presents a photo, a question and selectable answers; type 2 shows a
 * passphrase to be typed back. A correct commit opens SignResultActivity with the activity data
 * and the device and order ids read from the optional bundle. A wrong answer also goes there,
 * flagged false, while a wrong passphrase only shows a toast. The handler swaps the visible
 * sections on result messages, and its queue is cleared on dismiss.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.appointment.SignResultActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.appointment2.SignQuestionAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class SignQuestionDialog implements View.OnClickListener,Constants {
    private LinearLayout questionLayout;
    private LinearLayout keyLayout;
    private LinearLayout resultLayout;
    private LinearLayout faultLayout;
    private ListView answerList;
    private TextView questionText;
    private TextView keyText;
    private EditText keyEdit;
    private Button commitButton;
    ImageView photoImage;
    ImageView closeImage;
    TextView sponsorText;
    private TextView moneyText;
    Context context;
    private SigninActivityVo signinActivityVo;
    private SignQuestionAdapter optionAdapter;
    private Dialog dialog;
    private View rootView;
    private long signActId;
    private AppointmentService signinBusiness = new AppointmentService();
    private Window window;

    public SignQuestionDialog(Context context, SigninActivityVo vo, Bundle bundle) {
        // Field initializers, including selectedIndex and correctAnswer declared further down, run
        // before this body, so the bundle values set here are not overwritten. A null bundle
        // leaves hardEquiId null and orderId 0; a bundle without the keys gives "" and 0.
        if(bundle != null){
            hardEquiId = bundle.getString("hardEquiId", "");
            orderId = bundle.getLong("orderId");
        }
        this.context = context;
        this.signinActivityVo = vo;
        this.rootView = View.inflate(context, R.layout.signquestion_lay, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        dialog.setContentView(rootView);
        window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_exit);
        dialog.show();
        // Clearing the handler's pending messages on dismiss keeps a queued result from touching
        // the views of a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
            }
        });

        // Only types 1 and 2 make a section visible. Any other value leaves both sections hidden
        // and the commit button without a click listener, so only the sponsor, the amount and the
        // close image are set up.
        switch (vo.getQuestionType()) {
        case 1:
            initQuestionView();
            break;

        case 2:
            initKeyView();
            break;
        }

        this.closeImage = (ImageView)window.findViewById(R.id.img_close);
        this.closeImage.setOnClickListener(this);
        sponsorText = (TextView)window.findViewById(R.id.tv_sponsor);
        // These views exist in both modes, so they are filled after the mode-specific setup.
        sponsorText.setText("本活动由" + vo.getAgAcInName() + "赞助支持");
        this.moneyText = ((TextView)this.window.findViewById(R.id.tv_money));
        this.moneyText.setText(vo.getMoney() + "元");
    }

    private void initQuestionView() {
        photoImage = (ImageView)window.findViewById(R.id.img_photo);
        photoImage.setVisibility(View.VISIBLE);
        // A photo id of 0 or less means no photo, so the default drawable is shown. Otherwise the
        // default serves as the placeholder for the thumbnail.
        if (signinActivityVo.getPhoId() > 0){
            ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileThumbUrlByPath(String.valueOf(signinActivityVo.getPhoId())), photoImage, R.drawable.img_signdialog_default);
        }else{
            photoImage.setImageResource(R.drawable.img_signdialog_default);
        }
        photoImage.setOnClickListener(this);
        this.questionLayout = ((LinearLayout)this.window.findViewById(R.id.lin_question));
        questionLayout.setVisibility(View.VISIBLE);
        questionText = (TextView)window.findViewById(R.id.tv_question);
        questionText.setText(signinActivityVo.getShSiProContent());
        answerList = (ListView)window.findViewById(R.id.list_answer);

        optionAdapter = new SignQuestionAdapter(context);
        optionAdapter.setData(signinActivityVo.getOptionList());
        answerList.setAdapter(optionAdapter);
        answerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every tap overwrites correctAnswer with the tapped option's flag, so only the
                // last choice counts. selectedIndex is only a marker: it moves from -1 to 0 on the
                // first tap and never follows the position. The adapter gets the real position for
                // highlighting. For example, tapping option 2 sets correctAnswer from option 2,
                // sets selectedIndex to 0 and highlights row 2.
                correctAnswer = signinActivityVo.getOptionList().get(position).isShSiProOpIsAn();
                if(selectedIndex < 0){
                    selectedIndex = 0;
                }
                optionAdapter.setSelectedIndex(position);
                optionAdapter.notifyDataSetChanged();
            }
        });

        resultLayout = (LinearLayout)window.findViewById(R.id.lin_result);
        resultLayout.setBackgroundResource(R.drawable.img_question_result);
        faultLayout = (LinearLayout)window.findViewById(R.id.lin_fault);
        commitButton = (Button)window.findViewById(R.id.btn_commit);
        commitButton.setText("选择答案 立获现金");
        commitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // -1 means no option has been tapped yet, so nothing is sent.
                if(selectedIndex == -1){
                    CommonUtils.showToastIfNotEmpty(context, "请选择一个答案");
                    return;
                }
                // A correct answer passes the device id, and the order id under the "ordered" key.
                // The wrong-answer intent carries only the activity data and isTrueAnswer false.
                // Both paths close the dialog after starting the activity.
                if (correctAnswer){
                    Intent signResultIntent = new Intent();
                    signResultIntent.putExtra("signinActivityVo", signinActivityVo);
                    signResultIntent.putExtra("hardEquiId", hardEquiId);
                    signResultIntent.putExtra("ordered", orderId);
                    ActivityNavigator.startActivityWithIntent(context, SignResultActivity.class, signResultIntent);
                    dismiss();
                }else{
                    Intent signResultIntent = new Intent();
                    signResultIntent.putExtra("signinActivityVo", signinActivityVo);
                    signResultIntent.putExtra("isTrueAnswer", false);
                    ActivityNavigator.startActivityWithIntent(context, SignResultActivity.class, signResultIntent);
                    dismiss();
                }
            }
        });
    }

    private void initKeyView() {
        photoImage = (ImageView)window.findViewById(R.id.img_photoKey);
        photoImage.setVisibility(View.VISIBLE);
        // Uses the other photo id and a 600x600 image here, instead of the path thumbnail used in
        // question mode.
        if (signinActivityVo.getOtPhoId() > 0){
            ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileImageUrl(String.valueOf(signinActivityVo.getOtPhoId()), "_600x600"), photoImage, R.drawable.img_signdialog_default);
        }else{
            photoImage.setImageResource(R.drawable.img_signdialog_default);
        }
        photoImage.setOnClickListener(this);
        keyLayout = (LinearLayout)window.findViewById(R.id.lin_key);
        keyLayout.setVisibility(View.VISIBLE);
        keyText = (TextView)window.findViewById(R.id.tv_key);
        // The passphrase itself is displayed, and the user must type it back into keyEdit.
        keyText.setText("口令："+signinActivityVo.getAgAcInPwd());
        keyEdit = (EditText)window.findViewById(R.id.et_key);
        resultLayout = (LinearLayout)window.findViewById(R.id.lin_result);
        resultLayout.setBackgroundResource(R.drawable.img_key_result);
        commitButton = (Button)window.findViewById(R.id.btn_commit);
        commitButton.setText("输入口令 立获现金");
        commitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive with no trimming, so typing "abc "
                // against "abc" counts as wrong and keeps the dialog open.
                if(signinActivityVo.getAgAcInPwd().equals(keyEdit.getText().toString())){
                    Intent signResultIntent = new Intent();
                    signResultIntent.putExtra("signinActivityVo",signinActivityVo);
                    signResultIntent.putExtra("hardEquiId", hardEquiId);
                    signResultIntent.putExtra("ordered", orderId);
                    ActivityNavigator.startActivityWithIntent(context, SignResultActivity.class, signResultIntent);

                    dismiss();
                }else{
                    CommonUtils.showToastIfNotEmpty(context,"口令错误");
                }
            }
        });
    }

    /**
     * A Handler created without a looper runs its messages on the thread that built the dialog,
     * which lets it change views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a SigninActivityVo whose id is stored in signActId; the current
            // mode's input section is then hidden and the result section shown. -1 toasts msg.obj
            // as text. -2 swaps the question section for the fault section. The commit button is
            // hidden in both 0 and -2.
            switch (msg.what) {
            case 0:
                SigninActivityVo vo = (SigninActivityVo)msg.obj;
                signActId = vo.getSignActId();
                if (signinActivityVo.getQuestionType() == 1) {
                    questionLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                }
                if (signinActivityVo.getQuestionType() == 2) {
                    keyLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                }
                commitButton.setVisibility(View.GONE);
                break;
            case -1:
                CommonUtils.showToastIfNotEmpty(context,String.valueOf(msg.obj));
                break;
            case -2:
                questionLayout.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                faultLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    /**
     * selectedIndex stays -1 until the first answer tap, and correctAnswer holds the flag of the
     * most recent tap.
     */
    private int selectedIndex = -1;
    private boolean correctAnswer = false;
    private String hardEquiId;
    private long orderId;

    /**
     * Checks isShowing, so repeated calls from the close image or after a commit do nothing once
     * the dialog is gone.
     */
    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // Both photo ids lead to the same action: when the activity URL is not empty, it opens in
        // WebViewActivity under the "url" extra. Otherwise the tap does nothing.
        switch (v.getId()) {
            case R.id.img_photo:
                if(!CommonUtils.isEmpty(signinActivityVo.getAcInUrl())){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url",signinActivityVo.getAcInUrl());
                    intent.putExtras(bundle);
                    ActivityNavigator.startActivityWithIntent(context, WebViewActivity.class, intent);
                }
                break;
            case R.id.img_close:
                dismiss();
                break;
            case R.id.img_photoKey:
                if(!CommonUtils.isEmpty(signinActivityVo.getAcInUrl())){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("url",signinActivityVo.getAcInUrl());
                    intent.putExtras(bundle);
                    ActivityNavigator.startActivityWithIntent(context, WebViewActivity.class, intent);
                }
                break;
        }
    }
}
