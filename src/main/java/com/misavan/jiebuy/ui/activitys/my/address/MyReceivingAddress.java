/*
 * Shows the user's delivery addresses by hosting AddressListFragment in fl_content and offers two
 * actions. The title, drawn with a back arrow, closes the screen, and the add row leads to
 * MyAddressAdd. Before opening that form it asks AddressService for the address list, and the
 * handler enforces a limit of 15 addresses. A "from_order" intent extra, when present, is handed
 * on to the fragment.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.AddressService;
import com.misavan.jiebuy.ui.activitys.my.address.fragment.AddressListFragment;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class MyReceivingAddress extends FragmentActivity implements View.OnClickListener,
        Constants {
    private TextView titleText;
    private View addLayout;
    
    private String fromOrder;
    private AddressService addressService;
    
    private AddressListFragment addressFragment;
    private String ORDER_FLAG_KEY = "isorder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_receving_address);
        addressService = new AddressService();
        initViews();
        initFragment();
    }

    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("收货地址");
    	Drawable top = getResources().getDrawable(R.drawable.nav_arrow);
    	// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
    	// minimum size first; otherwise the arrow gets no size.
    	top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        titleText.setCompoundDrawables(top,null,null,null);
        titleText.setOnClickListener(this);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        addLayout.setOnClickListener(this);
    }

    protected void initFragment() {
        // After recreation the fragment manager restores the fragment, so finding one returns
        // early instead of adding a second copy.
        addressFragment = (AddressListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (addressFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
       
        // A "from_order" extra is passed to the list fragment. Without it, the fragment is built
        // by newInstance.
        if(getIntent().getStringExtra("from_order")!=null){
        	fromOrder = getIntent().getStringExtra("from_order");
           
            addressFragment = AddressListFragment.newInstanceFrom(fromOrder);
        }else{
        	 addressFragment = AddressListFragment.newInstance();
        }
        
        transaction.add(R.id.fl_content, addressFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.ll_add:
                // loads the current addresses first so the count limit can be checked
            	addressService.listAddress(handler, getApplicationContext(), 0,16);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private Handler handler =new Handler(){
		  
        @Override
        public void handleMessage(Message msg) {
            // Only code 1000002 is handled, with the list stored under "datalist" in the message
            // bundle; other codes are ignored.
            switch (msg.what) {
            case 1000002:
                List datalist = (List) msg.getData()
                        .getSerializable(
                        "datalist");
            	// With 15 or more entries the limit toast replaces the form, e.g. 14 addresses
            	// opens MyAddressAdd and 15 does not.
            	if(datalist.size()>=15){
            		ToastUtils.showToast(getApplicationContext(), "收货地址最多为15条!");
            	}else{
            		Intent intent = new Intent();
            		intent.setClass(MyReceivingAddress.this, MyAddressAdd.class);
            		startActivity(intent);
            	}
            	
            	break;
            }
        }
    };
}
