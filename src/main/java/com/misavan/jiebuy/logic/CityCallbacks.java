/*
 * Holds a single static slot for a listener that receives a chosen CityInfo; null means none.
 */
package com.misavan.jiebuy.logic;

import com.misavan.jiebuy.bl.vo.CityInfo;

public class CityCallbacks {

  public static interface CityListener {
    void onCitySelected(CityInfo city);
  }

  public static CityListener cityListener = null;

}
