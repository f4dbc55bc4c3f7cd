package com.misavan.jiebuy.data.net.request;

import com.misavan.jiebuy.bl.vo.WSReturn;

/**
 * result is null when the request failed or the server answered with a non-200 status.
 */
public interface WSReturnCallback {
    public void onResult(WSReturn result);
}
