/*
 * Fetches a list of strings through ShopApi.getHotList and keeps the latest successful result in a
 * static list. getItems returns an empty list until a callback succeeds.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ShopApi;

import java.util.ArrayList;
import java.util.List;

public class StringListLoader implements Constants {

    /**
     * Static, so the result is shared by every instance.
     */
    private static List<String> items = new ArrayList<String>();

    private ShopApi service = new ShopApi();

    public List<String> getItems() {
        return items;
    }

    public void loadItems() {
    	ApiCallbacks.StringListCallback stringListCallback = new ApiCallbacks.StringListCallback() {

			@Override
			public void onStringList(int status, String msg, List<String> strings) {
				// Only status 0 with a non-null list replaces the items. Any other reply leaves
				// the previous list in place.
				if(status == 0){
					if(strings != null){
						items = strings;
					}
				}
			}
		};
        
        service.getHotList(10, stringListCallback);
    }

}
