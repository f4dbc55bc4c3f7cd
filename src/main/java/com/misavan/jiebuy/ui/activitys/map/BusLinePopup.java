/*
 * An empty PopupWindow subtype with no behaviour of its own.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.widget.PopupWindow;

public class BusLinePopup extends PopupWindow{
}
