/*
 * Counts the SIM slots whose state is ready, and checks only the default SIM on older platforms.
 */
package com.smart.system.jjcommon.util.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SimUtils {

    /**
     * Number of SIM cards that are ready; 0 on a device without telephony.
     */
    public static int getSimCount(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return 0;
        }
        // The per-slot getSimState exists only from API 26, so earlier versions can return only 0
        // or 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return telephony.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
        }
        int count = 0;
        // For example, a dual-slot phone with one ready card gives getPhoneCount 2 and a count of
        // 1.
        for (int slot = 0; slot < telephony.getPhoneCount(); slot++) {
            if (telephony.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                count++;
            }
        }
        return count;
    }
}
