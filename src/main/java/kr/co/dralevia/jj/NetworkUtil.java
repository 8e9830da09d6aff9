package kr.co.dralevia.jj;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * "not" without a connection, "lte" on mobile data and "wifi" on any other network.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "not";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "lte";
        }
        return "wifi";
    }
}
