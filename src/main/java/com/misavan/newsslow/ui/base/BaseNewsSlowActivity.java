/*
 * Base activity that applies the saved Light or Night skin before the layout is set up. onCreate
 * reads the theme with getSkinTheme, passes it to applySkinTheme, and then hands the layout to the
 * base class.
 */
package com.misavan.newsslow.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.newsslow.config.ThemeConfig.Theme;
import com.misavan.slowjournalism.R;

abstract public class BaseNewsSlowActivity extends BaseActivity {
	public SharedPreferences skinPrefs;

	/**
	 * 获取当前主题
	 */
	protected Theme getSkinTheme() {
		if (skinPrefs == null) {
			skinPrefs = getSharedPreferences("AppSkinType",
					Context.MODE_PRIVATE);
		}

		// A stored 1 means Night; 0, a missing key or any other number falls back to Light.
		int skinThemeType = skinPrefs.getInt("AppSkinTypeValue", 0);
		Theme currentTheme;
		switch (skinThemeType) {
		case 0:
			currentTheme = Theme.Light;
			break;
		case 1:
			currentTheme = Theme.Night;
			break;
		default:
			currentTheme = Theme.Light;
			break;
		}
		return currentTheme;
	}

	/**
	 * 应用主题
	 */
	protected void applySkinTheme(Theme theme) {
		switch (theme) {
		case Light:
			this.setTheme(R.style.AppTheme_Light);
			break;
		case Night:
			this.setTheme(R.style.AppTheme_Night);
			break;
		default:
			this.setTheme(R.style.AppTheme_Light);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState, int layout) {

		// setTheme only affects views inflated afterwards, so it has to come before the base call
		// that receives the layout.
		applySkinTheme(getSkinTheme());
		super.onCreate(savedInstanceState, layout);
	}

}
