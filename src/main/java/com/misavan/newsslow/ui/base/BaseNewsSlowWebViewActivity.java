/*
 * Base web activity that applies the saved Light or Night skin before the layout. On newer devices
 * it then draws a gray status bar with dark icons. getSkinTheme maps the stored "AppSkinTypeValue"
 * to a theme, and applySkinTheme sets the matching style.
 */
package com.misavan.newsslow.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.newsslow.config.ThemeConfig.Theme;
import com.misavan.slowjournalism.R;

abstract public class BaseNewsSlowWebViewActivity extends BaseWebActivity {
	public SharedPreferences skinPrefs;

	/**
	 * 获取当前主题
	 */
	protected Theme getSkinTheme() {
		if (skinPrefs == null) {
			skinPrefs = getSharedPreferences("AppSkinType",
					Context.MODE_PRIVATE);
		}

		// Any value but 1, including a missing key, gives Light.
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

		applySkinTheme(getSkinTheme());
		super.onCreate(savedInstanceState, layout);
		// Taken together, both checks hold only from API level 23 (M), where
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 浅色状态栏, 灰色背景
			Window window = this.getWindow();
			window.getDecorView().setSystemUiVisibility(
					 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
					 View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			// ARGB color with full alpha and 0x66 in each color channel.
			window.setStatusBarColor(0xff666666);
		}
	}

}
