// Stand-in for the Hyphenate SDK's com.hyphenate.EMConnectionListener.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** error is an EMError code, e.g. USER_LOGIN_ANOTHER_DEVICE. */
    void onDisconnected(int error);
}
