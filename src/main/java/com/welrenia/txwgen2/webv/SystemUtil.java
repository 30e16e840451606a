/*
 * Reports the device model and Android release straight from android.os.Build.
 */
package com.welrenia.txwgen2.webv;

import android.os.Build;

public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, such as "15".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
