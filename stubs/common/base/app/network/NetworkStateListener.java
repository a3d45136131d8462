/*
 * Stand-in for the shared network library (common.*), which is not available to this build.
 */
package common.base.app.network;

import android.content.Context;

public interface NetworkStateListener {
    void onNetworkStateChange(Context context, boolean connected);
}
