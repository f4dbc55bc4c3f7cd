// Stand-in for the Hyphenate (EaseMob) SDK's com.hyphenate.EMCallBack: the outcome of an async call.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
