// Stand-in for the Hyphenate SDK's com.hyphenate.EMError codes (the ones this app and the stand-in use).
package com.hyphenate;

public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int SERVER_NOT_REACHABLE = 300;
}
