/*
 * Receives FileUploader's parsed server reply, or null when the upload fails.
 */
package com.misavan.jiebuy.data.net.request;

import com.misavan.jiebuy.bl.vo.WSReturn;

public interface CimWSReturnCallback {
    
    public void onResult (WSReturn result);
    
}
