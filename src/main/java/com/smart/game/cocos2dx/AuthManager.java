/*
 * Keeps one boolean, "agreed", in the private "user_auth" preferences. isAuthorized reads it and
 * gets false until it is set, and only the dialog's agree button sets it. Nothing here clears it,
 * and declining leaves it unchanged.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.smart.game.cocos2dx.view.NormalDialog;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;

/**
 * Asks a new user to agree to the user agreement and remembers the answer.
 */
public class AuthManager {
    private final Activity activity;
    private final SharedPreferences preferences;

    public interface AuthCallback {
        void onAuthSuccess();

        void onExit(String agreement);
    }

    public AuthManager(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("user_auth", Context.MODE_PRIVATE);
    }

    public boolean isAuthorized() {
        return preferences.getBoolean("agreed", false);
    }

    /**
     * Shows the agreement dialog: agreeing is remembered before onAuthSuccess, declining calls
     * onExit with the agreement's title.
     */
    public void showAgreementDialog(final AuthCallback callback) {
        final String title = activity.getString(R.string.agreement_title);
        new NormalDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.agreement_message)
                .setPositiveButton(activity.getString(R.string.agreement_agree), (dialog, which) -> {
                    // Stored before onAuthSuccess runs, so the callback already sees isAuthorized
                    // as true; apply updates the in-memory value at once and writes to disk later.
                    preferences.edit().putBoolean("agreed", true).apply();
                    dialog.dismiss();
                    callback.onAuthSuccess();
                })
                .setNegativeButton(activity.getString(R.string.agreement_decline), (dialog, which) -> {
                    dialog.dismiss();
                    // The title is read once, when the dialog is built, and passed as the
                    // agreement argument.
                    callback.onExit(title);
                })
                .show();
    }
}
