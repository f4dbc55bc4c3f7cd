/*
 * Shows the user's saved addresses as a paged, refreshable list and, when the fragment has
 * arguments, lets the user pick one to return to the calling activity. loadData asks
 * AddressService for a page, and the reply goes to the base class's messageHandler. The
 * set-default and remove calls reply on the local handler, which toasts and posts 1000001 to
 * messageHandler. Adapter callbacks send edit taps to MyAddressAdd and delete taps to a
 * confirmation dialog. Whether getArguments() is null decides, in both onListItemClick and
 * onDestroy, whether a result is set for the caller.
 */
package com.misavan.jiebuy.ui.activitys.my.address.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.service.AddressService;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.my.address.MyAddressAdd;
import com.misavan.jiebuy.ui.address.AddressAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class AddressListFragment extends CachedRefreshListFragment<AddressInfo> {

    /**
     * Kept across onCreateView calls so the list layout is inflated only once for each fragment
     * instance.
     */
    private View rootView;

    /**
     * Set only in pick mode when an item is tapped; onDestroy reads null here as "nothing was
     * picked".
     */
    private AddressInfo selectedAddress;

    /**
     * The "from_order" value is never read in this class. Only the presence of arguments switches
     * on pick-and-return mode in onListItemClick and onDestroy.
     */
    public static AddressListFragment newInstanceFrom(String string) {
        AddressListFragment fragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_order", string);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the fragment with no arguments, so getArguments() is null and item taps do nothing
     * in this class.
     */
    public static AddressListFragment newInstance() {
        AddressListFragment fragment = new AddressListFragment();
        return fragment;
    }

    private AddressService addressBusiness = new AddressService();

    /**
     * handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 toasts and posts 1000001; 2000001 first closes the loading dialog through
            // resetData, then toasts and posts 1000001; -1 only closes the dialog and shows a
            // resource toast.
            switch (msg.what) {
                case 0:
                    //设置默认地址成功
                    ToastUtils.showToast(getApplicationContext(), "设置默认地址成功");
                    // Posts the same code that onResume and buildConvertData send, so a successful
                    // change goes through the base class's handling of 1000001.
                    messageHandler.sendEmptyMessage(1000001);
                    break;
                case 2000001:
                    //删除地址成功
                    resetData();
                    ToastUtils.showToast(getApplicationContext(), "删除地址成功");
                    messageHandler.sendEmptyMessage(1000001);

                    break;

                case -1:
                    resetData();
                    ToastUtils.showResourceToast(getApplicationContext(), msg.what);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Nulling the field after dismiss makes a second call skip the null check and do nothing.
     */
    private void resetData() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Created in the delete confirmation's ok handler and closed through resetData; null whenever
     * no dialog is pending.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected BaseItemAdapter<AddressInfo> createAdapter() {
        // Each adapter callback gets the row's AddressInfo; onEdit passes it to MyAddressAdd as
        // the ADDRESS_INFO_EXTRA of the intent.
        return new AddressAdapter(getFragmentActivity(), new AddressAdapter.AddressListener() {

            @Override
            public void onEdit(View convertView, AddressAdapter.AddressViewHolder holder, int position, AddressInfo obj) {
                Intent intent = new Intent();
                intent.putExtra(MyAddressAdd.ADDRESS_INFO_EXTRA, obj);
                ActivityNavigator.startActivityWithIntent(getFragmentActivity(), MyAddressAdd.class, intent);
            }

            @Override
            public void onDelete(View convertView, AddressAdapter.AddressViewHolder holder, int position, AddressInfo obj) {
                showDeleteConfirm(getFragmentActivity(), obj);
            }

            @Override
            public void onCheck(View convertView, AddressAdapter.AddressViewHolder holder, int position, AddressInfo obj) {
                // The reply comes back on the local handler under the codes handled above.
                addressBusiness.removeAddress(handler, getApplicationContext(), obj.getAddrId());
            }
            
        });
       
    }

    /**
     * 显示确认对话框
     */
    public void showDeleteConfirm(Context context, final AddressInfo obj) {
        // Both buttons dismiss the dialog. Only the ok button then creates the loading dialog and
        // calls the service with the address id, and the reply arrives on handler.
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setMessage("是否删除地址");
        dialog.setButton(R.id.submit_butt, context.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                loadingDialog = new LoadingDialog(getFragmentActivity());
                addressBusiness.setDefaultAddress(handler, getApplicationContext(), obj.getAddrId());

            }
        }, 0);
        dialog.setButton(R.id.cancel_butt, context.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        }, 0);
    }

    @Override
    protected void onListItemClick(Object obj) {
        // Pick mode returns the tapped address as the "addressInfo" extra with RESULT_OK and
        // finishes the host activity; without arguments the tap is ignored.
        if (getArguments() != null) {
            selectedAddress = (AddressInfo) obj;
            Intent intent = new Intent();
            intent.putExtra("addressInfo", selectedAddress);
            getFragmentActivity().setResult(Activity.RESULT_OK, intent);
            getFragmentActivity().finish();
        }
    }

    @Override
    protected void onListItemLongClick(Object obj) {

    }

    @Override
    protected void loadData() {
        // Passes one less than getStartIndex() as the offset, so a start index of 1 becomes 0; the
        // page is delivered to messageHandler.
        addressBusiness.listAddress(messageHandler, getApplicationContext(), getStartIndex() - 1, getPageSize());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts 1000001 on every resume, so returning from MyAddressAdd gets the same handling as
        // after a delete or a default change.
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        messageHandler.sendEmptyMessage(1000001);

    }

    private FrameLayout container;

    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        container = (FrameLayout) view.findViewById(R.id.fra_container);
        // Alpha 0 on the 0 to 255 scale makes the container's foreground drawable fully
        // transparent.
        container.getForeground().setAlpha(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 标题
        isSHowTitle = false;
        // Set on every call, before the base view is built below.
        isShowBack = false;
        title = "";

        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);

        }
        // A cached rootView can still be attached to the parent from an earlier onCreateView.
        // Detaching it first avoids the IllegalStateException Android throws when a view that
        // already has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In pick mode, leaving without tapping an item still sets RESULT_OK, but with a null
        // intent, so the caller gets no "addressInfo" extra.
        if (this.getArguments() != null) {
            if (selectedAddress == null)
                getFragmentActivity().setResult(Activity.RESULT_OK, null);
        }
    }
}
