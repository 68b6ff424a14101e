// Stand-in for Firebase's FirebaseInstanceId, which no registry serves (see README).
package com.google.firebase.iid;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Firebase's FirebaseInstanceId (no registry serves it): only the member the app
 * calls, getVersionCode(Context), the app's version code.
 */
public class FirebaseInstanceId {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
