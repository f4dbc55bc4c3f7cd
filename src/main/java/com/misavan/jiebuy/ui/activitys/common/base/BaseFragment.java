/*
 * Gives fragments a fixed build sequence around a layout inflated only once per instance. onAttach
 * stores the host activity, which the resource, context and activity-launch helpers all read.
 * onCreateView reuses the cached root, detaching it from any previous parent. On first use it
 * inflates the id from onMyCreateView and runs init, then looks up the optional title bar. It then
 * calls initFragment, both buildConvertView overloads, buildListeners and buildConvertData in that
 * order.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.slowjournalism.R;
import com.misavan.jiebuy.api.Constants;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Constants {
	/**
	 * Null until onAttach runs, so every helper below needs the fragment to be attached.
	 */
	private Activity mContext;
	private View rootView;
	
	protected String title;
	protected TextView tv_title;
	protected boolean isShowBack = false;
	protected boolean isSHowTitle = true;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null){
			// The hooks run only on the first call; when the view is recreated, for example on
			// return from the back stack, the same tree and its state are handed back.
			this.rootView = onCreateView(onMyCreateView(), inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached root may still belong to the old container, and adding a view that already has
		// a parent throws, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	protected View onCreateView(int rootResId, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(rootResId, null);
		// Runs before the title lookup, so a subclass can set title, isShowBack and isSHowTitle
		// here.
		init();
		if(isSHowTitle){
			tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			if(tv_title != null)
				tv_title.setText(title);
				if(isShowBack && tv_title != null){
					Drawable drawable = this.getAcitvityResources().getDrawable(R.drawable.nav_arrow);
					// setCompoundDrawables draws nothing unless bounds are set, so the arrow is
					// sized to its intrinsic minimum.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_title.setCompoundDrawables(drawable, null, null, null);
					tv_title.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getFragmentActivity().finish();
						}
					});
				}
		}
		initFragment();
		buildConvertView(rootView);
		buildConvertView(rootView, savedInstanceState);
		buildListeners();
		buildConvertData();
		return rootView;
	}

	/**
	 * -1 is not a layout id, and the root is inflated from whatever this returns, so subclasses
	 * override it with their root layout.
	 */
	public int onMyCreateView() {
		return -1;
	}

	/**
	 * 绑定布局前数据初始化
	 */
	protected void init() {

	}

	/**
	 * 绑定布局后数据初始化
	 */
	protected void initFragment() {

	}

	protected abstract void buildConvertView(View rootView);

	protected void buildConvertView(View rootView, Bundle savedInstanceState) {
	};

	protected abstract void buildListeners();

	protected abstract void buildConvertData();

	public Activity getFragmentActivity() {
		return mContext;
	}

	public Resources getAcitvityResources() {
		return mContext.getResources();
	}

	public Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	protected void startActivity(Class<?> target) {
		Intent intent = new Intent();
		intent.setClass(getFragmentActivity(), target);
		getFragmentActivity().startActivity(intent);
	}
	
	/**
	 * Keeps the caller's extras and flags and only points the intent at target.
	 */
	protected void startActivity(Class<?> target ,Intent intent) {
		intent.setClass(getFragmentActivity(), target);
		getFragmentActivity().startActivity(intent);
	}
	
	protected void startActivityForResult(Class<?> target ,Intent intent,int code) {
		intent.setClass(getFragmentActivity(), target);
		getFragmentActivity().startActivityForResult(intent ,code);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
