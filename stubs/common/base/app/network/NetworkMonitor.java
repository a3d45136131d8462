/*
 * Stand-in for the shared network library (common.*), which is not available to this build.
 * It watches the connectivity broadcast and tells its listener the current state when it is set
 * and again at each change.
 */
package common.base.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import common.base.app.network.util.NetworkUtils;

public class NetworkMonitor extends BroadcastReceiver {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private Context context;
    private NetworkStateListener listener;
    private boolean connected;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        Context application = context.getApplicationContext();
        if (this.context != application) {
            this.context = application;
            application.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        connected = NetworkUtils.isNetworkAvailable(application);
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
        listener.onNetworkStateChange(context, connected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtils.isNetworkAvailable(context);
        if (available != connected) {
            connected = available;
            if (listener != null) {
                listener.onNetworkStateChange(context, available);
            }
        }
    }
}
