/*
 * Stands in for the vivo ad SDK (com.vivo.mobilead), which is not in this build: a plain stand-in.
 * What the app lets the SDK read on the device; the stand-in reads nothing.
 */
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract boolean isCanUseLocation();

    public abstract VLocation getLocation();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract String getImei();
}
