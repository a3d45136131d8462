/*
 * Stand-in for the shared sign-in library (common.*): a plain stand-in with no sign-in service
 * behind it. Login signs in as a visitor; showLogin signs out and shows a login panel whose tap
 * signs in again.
 */
package common.base.app.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoginHelper {
    private final Activity activity;
    private final SharedPreferences preferences;

    public LoginHelper(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("login_helper", Activity.MODE_PRIVATE);
    }

    public boolean shouldLogin() {
        return !preferences.getBoolean("logged_in", false);
    }

    public void login() {
        preferences.edit().putBoolean("logged_in", true).apply();
        Log.i("LoginHelper", "login as visitor");
    }

    public void showLogin(final ViewGroup container) {
        preferences.edit().putBoolean("logged_in", false).apply();
        final TextView panel = new TextView(activity);
        panel.setText("登录");
        panel.setGravity(Gravity.CENTER);
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(0xCC000000);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
                container.removeView(panel);
            }
        });
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
