/*
 * Base fragment activity that applies the saved Light or Night skin and tints the translucent
 * status bar to match. setupActivity reads the skin through getSkinTheme and sets the theme before
 * the base setup. Then, when isEnabled is true on KitKat or later, it colors the status bar from
 * the theme's news_head_theme_bg attribute. saveSkinType writes the choice to the "AppSkinType"
 * preferences that getSkinTheme reads, and setupActivity applies it the next time an activity is
 * set up.
 */
package com.misavan.newsslow.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.newsslow.config.ThemeConfig.Theme;
import com.misavan.slowjournalism.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

abstract public class BaseNewsSlowFragmentActivity extends
		AbsFragmentActivity {
	public SharedPreferences skinPrefs;
	
	public void setupStatusBarColor(int apptheme) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏并着色
			setStatusBarTranslucent(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// A value of 0 picks the light header color; every other value picks the night one.
			if (apptheme == 0) {
				tintManager.setStatusBarTintResource(R.color.color_news_head_theme_bg);
			} else {
				tintManager.setStatusBarTintResource(R.color.color_news_head_night_theme_bg);
			}
		}
	}
	@Override
	public void setupActivity(Bundle savedInstanceState, int layout) {
		applySkinTheme(getSkinTheme());
		super.setupActivity(savedInstanceState, layout);

		if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏并按主题着色
			setStatusBarTranslucent(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// Resolving the attribute through the theme just applied lets the tint follow Light or
			// Night without a branch.
			tintManager.setStatusBarTintResource(resolveThemeAttr(R.attr.news_head_theme_bg));
		}
		
		skinPrefs = getSharedPreferences("AppSkinType", Context.MODE_PRIVATE);
	}

	/**
	 * 应用主题
	 */
	public void applySkinTheme(Theme theme) {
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

	/**
	 * 设置状态栏透明
	 */
	@TargetApi(19)
	public void setStatusBarTranslucent(boolean makeTranslucent) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (makeTranslucent) {
			// OR sets the translucent-status flag and AND with its complement clears it; all other
			// window flags keep their values.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	/**
	 * 保存主题
	 * 
	 * @param typeValue
	 */
	public void saveSkinType(int typeValue) {
		if (skinPrefs == null) {
			skinPrefs = getSharedPreferences("AppSkinType",
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = skinPrefs.edit();
		editor.putInt("AppSkinTypeValue", typeValue);
		// commit writes synchronously, so a getSkinTheme call right afterwards sees the new value.
		editor.commit();
	}
	/**
	 * 获取属性的
	 * @param value 属性
	 */
	public int resolveThemeAttr(int value){
		
		TypedValue typedValue=new TypedValue();
		getTheme().resolveAttribute(value, typedValue, true);
		// Returns 0 when the attribute does not resolve to a resource, because typedValue is then
		// left untouched.
		return typedValue.resourceId;
	}

	/**
	 * 获取当前主题
	 */
	public Theme getSkinTheme() {
		if (skinPrefs == null) {
			skinPrefs = getSharedPreferences("AppSkinType",
					Context.MODE_PRIVATE);
		}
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

}
