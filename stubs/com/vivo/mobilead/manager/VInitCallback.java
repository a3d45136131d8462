/*
 * Stands in for the vivo ad SDK (com.vivo.mobilead), which is not in this build: a plain stand-in.
 * The answer to VivoAdManager.init ("suceess" is the SDK's spelling).
 */
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void suceess();

    void failed(VivoAdError error);
}
