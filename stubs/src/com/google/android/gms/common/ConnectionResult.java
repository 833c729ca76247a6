// Stand-in for Google Play Services' ConnectionResult (not served here): the result code of a
// connection or availability check.
package com.google.android.gms.common;

/**
 * Only SUCCESS is ever produced here: the stand-in service is always there and always connects.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
