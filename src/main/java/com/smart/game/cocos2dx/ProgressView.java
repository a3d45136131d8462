/*
 * Builds one dimmed, full-size layer with a centred spinner and reuses it for as long as
 * getInstance gets the same context; a different context replaces the instance. show attaches the
 * layer only when it has no parent. dismiss detaches it from whichever parent holds it, and
 * isShowing is simply whether it has a parent.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading view: a dimmed layer with a spinner that takes the touches while it shows. One per
 * activity.
 */
public class ProgressView {
    private static ProgressView instance;
    private final Context context;
    private final View view;

    private ProgressView(Context context) {
        this.context = context;
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(0x66000000);
        // Clickable so the layer consumes touches and views beneath it get none.
        layout.setClickable(true);
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.view = layout;
    }

    public static ProgressView getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new ProgressView(context);
        }
        return instance;
    }

    public void show(ViewGroup parent) {
        // A view may have only one parent, so a second show while the layer is showing does
        // nothing, even with another parent.
        if (!isShowing()) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }
}
