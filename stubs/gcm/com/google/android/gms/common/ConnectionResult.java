// Stand-in for Google Play Services, which is not served here: only the member the app uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
