/*
 * Shows the refund history of one order and lets the user cancel a refund request. The activity
 * reads the order id from its intent and places a RefundListFragment in R.id.content. The fragment
 * loads refunds for that id through the activity's OrderRequests. It reaches back into the
 * activity through host() for that request object, the order id, the loading dialog and finish().
 * A cancel tap opens a confirm dialog, and the confirmed request replies to the fragment's
 * handler. On success that handler closes the whole activity.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter.order.RefundAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class OrderRefundHistoryActivity extends AbsFragmentActivity {
    /**
     * Set by the fragment when a cancel request starts and cleared by dismissLoading; null means
     * no loading dialog is open.
     */
    private LoadingDialog loadingDialog;
    private OrderRequests orderBusiness = new OrderRequests();
    /**
     * Id of the order whose refunds are listed; it stays 0 when the intent carries no orderId
     * extra.
     */
    private long orderId = 0;

    /**
     * Nulls the field after dismissing, so a second call does nothing, and a call with no dialog
     * open is also harmless.
     */
    private void dismissLoading(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog =null;
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        // Replace rather than add, so whatever R.id.content held is swapped for a fresh list
        // fragment.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.content, new RefundListFragment());
        transaction.commit();

    }

    @Override
    protected void init2() {
        super.init2();
        title ="退款记录";
        // Must be set before the fragment's loadData runs, because the refund request takes its
        // order id from this field through host().
        orderId = getIntent().getLongExtra("orderId", 0);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedinstancestate) {
        // Builds the screen through setupActivity with the shared frame layout instead of calling
        // super.onCreate directly, which is why the missing-super lint check is suppressed.
        super.setupActivity(savedinstancestate, R.layout.base_frame_lay);
    }



    /**
     * Public and static, as the fragment manager requires; it reaches the activity's
     * orderBusiness, orderId, loadingDialog and finish() through host().
     */
    @SuppressLint("ValidFragment")
    public static class RefundListFragment extends CachedRefreshListFragment<OrderRefund> {
        /**
         * Casts the attached activity, so the fragment only works inside
         * OrderRefundHistoryActivity and the cast fails under any other host.
         */
        private OrderRefundHistoryActivity host() {
            return (OrderRefundHistoryActivity) getFragmentActivity();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(R.layout.base_list_lay, inflater, container, savedInstanceState);
        }

        @Override
        protected BaseItemAdapter<OrderRefund> createAdapter() {
            // Each row's cancel button leads to the confirm dialog, keyed by that refund's own
            // order id rather than the activity's orderId field.
            return new RefundAdapter(getApplicationContext(), new RefundAdapter.RefundClickListener() {
                @Override
                public void onCancelClick(View view,RefundAdapter.RefundViewHolder holder, OrderRefund order) {
                    showCancelConfirm(getFragmentActivity(), order.getOrderId());
                }
            });
        }

        @Override
        protected void init() {
            loadDisabled = true;
        }


        @Override
        public void onClick(View v) {

        }

        /**
         * Confirming closes the prompt and opens a loading dialog stored on the activity, so the
         * handler can dismiss it later. It then asks removeOrder to cancel, with this fragment's
         * handler as the reply target. The cancel button only closes the prompt.
         */
        public void showCancelConfirm(final Context context, final long orderId) {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.setMessage(context.getString(R.string.order_refund_cancel));
            dialog.setButton(R.id.submit_butt, context.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    host().loadingDialog = new LoadingDialog(getFragmentActivity());
                    host().orderBusiness.removeOrder(handler, context, orderId);
                }
            }, 0);
            dialog.setButton(R.id.cancel_butt, context.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, 0);
        }

        @Override
        protected void onListItemClick(Object item) {

        }

        /**
         * Reply handler for removeOrder: what 0 means success, and -1 means failure with a message
         * in obj. Any other code is ignored and leaves the loading dialog open.
         */
        public Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        // On success the loading dialog closes and 1000007 goes to the list's
                        // message handler. ApiCallbacks.notifyRefresh then runs, and the activity
                        // finishes.
                        host().dismissLoading();
                        messageHandler.sendEmptyMessage(1000007);
                        ApiCallbacks.notifyRefresh();
                        host().finish();
                        break;
                    case -1:
                        host().dismissLoading();
                        // String.valueOf turns a null obj into the text "null" rather than
                        // throwing.
                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                        break;
                }
            }
        };


        @Override
        protected void loadData() {
            // The refund list reply goes to the base class's messageHandler, not the local
            // handler, so the base list code receives it.
            host().orderBusiness.loadRefunds(messageHandler,getApplicationContext(),host().orderId);
        }

        @Override
        protected void onListItemLongClick(Object item) {

        }

        @Override
        protected void buildConvertData() {
            super.buildConvertData();
            // Sends 1000001 to messageHandler only after the base class has built its data.
            messageHandler.sendEmptyMessage(1000001);
        }


    }
}
