/*
 * Stores the GCM registration id and the app versionCode it was saved with in a private
 * preferences file named "gcm".
 */
package kr.co.dralevia.jj;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GCM registration id and the versionCode it was stored with.
 */
public class PreferenceUtil {
    private SharedPreferences pref;

    private PreferenceUtil(Context context) {
        pref = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil instance(Context context) {
        // Each call makes a new wrapper, but every wrapper reads the same file.
        return new PreferenceUtil(context);
    }

    public String regId() {
        return pref.getString("regId", "");
    }

    public int appVersion() {
        // Integer.MIN_VALUE stands for "nothing stored", so no real versionCode can match it.
        return pref.getInt("appVersion", Integer.MIN_VALUE);
    }

    public void putRegId(String regId) {
        // commit writes to disk before it returns.
        pref.edit().putString("regId", regId).commit();
    }

    public void putAppVersion(int appVersion) {
        pref.edit().putInt("appVersion", appVersion).commit();
    }
}
