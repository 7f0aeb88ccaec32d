// Stand-in for Play services' connection result codes (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
