/*
 * Draws a horizontal loading bar. The background drawable fills the whole view, and the foreground
 * drawable is drawn over it, clipped on the right to the fraction set through setProgress. Until
 * setProgress is called, the bar shows half full.
 */
package com.smart.game.cocos2dx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;

public class LoadProgressBar extends View {
    private float progress = 0.5f;

    private Drawable bgDrawable;
    private Drawable fgDrawable;

    public LoadProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context);
    }

    private void loadDrawables(Context context) {
        bgDrawable = context.getDrawable(R.drawable.load_progress_bg);
        fgDrawable = context.getDrawable(R.drawable.load_progress_fg);
    }

    public void setProgress(int progress, int max) {
        // Float division keeps the fraction: 50 of 200 gives 0.25, so the foreground shows across
        // the left quarter of the width.
        this.progress = (0f + progress) / max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
        bgDrawable.draw(canvas);
        // Saving before the clip and restoring after keeps the clip from cutting off anything
        // drawn later on this canvas.
        canvas.save();
        canvas.clipRect(0, 0, (int) (this.getWidth() * this.progress), this.getHeight());
        fgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
        fgDrawable.draw(canvas);
        canvas.restore();
    }
}
