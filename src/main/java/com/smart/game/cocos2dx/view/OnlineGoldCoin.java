/*
 * Shows a draggable round coin with a red arc that sweeps clockwise from the top over a set time.
 * Each full sweep adds step to a coin count, fades the coin out to reveal a "+count" label, then
 * fades the coin back in after 1.5 seconds. startCollect configures the sweep and its listeners,
 * and startAnimation runs or resumes it, pausing it again 8 seconds after the latest call. The
 * view hides itself once the count reaches maxNumber. Touch drags move it inside its parent, and
 * the overridden layout keeps the dragged position through later layout passes.
 */
package com.smart.game.cocos2dx.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.game.util.DeviceUtils;

public class OnlineGoldCoin extends View {
    private Drawable coinDrawable = null;
    private Paint bgPaint;
    private Paint ringPaint;
    private Paint textPaint;
    private Paint arcPaint;
    private int strokeWidth;
    private float textSize;
    private int coinAlpha;
    private int textAlpha;

    private ValueAnimator sweepAnimator;
    private ValueAnimator alphaAnimator;

    /**
     * True while the alpha animation fades the coin out and the label in; false while it fades the
     * coin back in.
     */
    private boolean reverse;


    private boolean dragging = false;
    /**
     * Side length taken from the first layout with nonzero width. Drag clamping and bounds treat
     * the view as square with this side.
     */
    private int viewSize;
    /**
     * Position this view lays itself out at. It starts as an empty rect because viewSize is still
     * 0 when initPaints runs, and it is set by the first layout and by each drag move.
     */
    private Rect bounds;
    private Point touchPoint;
    private Rect touchStartRect;

    /**
     * Arc length in degrees, 0 to 360, copied from the sweep animator on each frame.
     */
    private int sweepAngle;

    /**
     * Milliseconds played in the current sweep. It is reset to 0 at each sweep end and by reset().
     */
    private long progressTime;

    private int currentJinbiNumber;

    public OnlineGoldCoin(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textAlpha = 0;
        coinAlpha = 255;
        initPaints();
    }

    private void drawCoin(Canvas canvas) {
        ((BitmapDrawable) coinDrawable).getPaint().setAlpha(coinAlpha);
        coinDrawable.setBounds(strokeWidth, strokeWidth, this.getWidth() - strokeWidth, this.getHeight() - strokeWidth);
        coinDrawable.draw(canvas);
    }

    private void drawProgressArc(Canvas canvas) {
        // Bounds inset by half the stroke keep the stroke inside the view. The start angle -90
        // puts the arc's start at twelve o'clock, and it grows clockwise by sweepAngle.
        canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2,
                getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2),
                -90, sweepAngle, false, arcPaint);
    }

    private void drawJinbiText(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint.FontMetrics fontMetrics = ringPaint.getFontMetrics();
        // The line height comes from ringPaint's metrics, which use the default text size rather
        // than textPaint's. The label's baseline sits that far below the centre, and the CENTER
        // alignment centres it horizontally.
        float height = fontMetrics.descent - fontMetrics.ascent;
        textPaint.setAlpha(textAlpha);
        canvas.drawText("+" + currentJinbiNumber, 0F, height, textPaint);
        canvas.restore();
    }

    private void initPaints() {
        coinDrawable = getResources().getDrawable(R.drawable.coin);
        // Both values scale with density and are truncated: at density 3 the stroke is 4 pixels
        // (4.5 cut down) and the text size is 45.
        strokeWidth = (int) (DeviceUtils.getDensity(getContext()) * 1.5);
        textSize = (int) (DeviceUtils.getDensity(getContext()) * 15);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0x20DDDDDD);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xDDFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.RED);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        bounds = new Rect(0, 0, viewSize, viewSize);
        sweepAnimator = new ValueAnimator();
        alphaAnimator = new ValueAnimator();
        // Animates 0 to 255 over 300 ms. The update listener doubles the value, so each individual
        // fade completes in about half that time.
        alphaAnimator.setDuration(300);
        alphaAnimator.setIntValues(0, 255);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (reverse) {
                    // coin fades out in the first half, the text fades in during the second half
                    coinAlpha = 255 - Math.min(((Integer) animation.getAnimatedValue()) << 1, 255);
                    // At value 100 the coin alpha is 55 and the text alpha 0; at 200 the coin
                    // alpha is 0 and the text alpha 145.
                    textAlpha = Math.max(((Integer) animation.getAnimatedValue() << 1) - 255, 0);
                } else {
                    // The fade-in leaves textAlpha at its last value until onAnimationEnd sets it
                    // to 0. Neither branch invalidates, so new alphas appear on the next redraw,
                    // such as the sweep's per-frame postInvalidate.
                    coinAlpha = Math.min(((Integer) animation.getAnimatedValue()) << 1, 255);
                }
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the end state for the current direction and redraws, since the update
                // listener never triggers a redraw itself.
                if (reverse) {
                    coinAlpha = 0;
                    textAlpha = 255;
                } else {
                    coinAlpha = 255;
                    textAlpha = 0;
                }
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void applyBounds() {
        // Calls View.layout directly, skipping this class's override, so the stored bounds are
        // applied without recording a new size.
        super.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public int getCurrentJinbiNumber() {
        return currentJinbiNumber;
    }

    public long getCurrentProgressTime() {
        return progressTime;
    }

    /**
     * Clears only the count and played time. The animators are left as they are, and the next
     * startCollect decides whether the view shows.
     */
    public void reset() {
        currentJinbiNumber = 0;
        progressTime = 0;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Only the first layout with nonzero width records size and position. Later layout passes
        // from the parent are replaced by the stored bounds, so a dragged position survives
        // relayout.
        if (viewSize == 0) {
            viewSize = r - l;
            bounds.set(l, t, r, b);
        }
        applyBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2 - strokeWidth / 2), bgPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2 - strokeWidth / 2), ringPaint);
        drawJinbiText(canvas);
        drawCoin(canvas);
        drawProgressArc(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning dragging claims the gesture on ACTION_DOWN so MOVE events follow, and releases
        // it on UP and CANCEL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift coordinates measured relative to the view.
                touchPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                touchStartRect = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        float dx = event.getRawX() - touchPoint.x;
                        float dy = event.getRawY() - touchPoint.y;
                        // Clamps the new left edge to 0 through parent width minus viewSize. With
                        // parent width 1080, viewSize 150, start left 900 and dx 200, the value
                        // 1100 becomes 930.
                        int left = Math.min(Math.max((int) (dx + touchStartRect.left), 0), parent.getWidth() - viewSize);
                        int top = Math.min(Math.max((int) (dy + touchStartRect.top), 0), parent.getHeight() - viewSize);
                        // bounds is updated before applyBounds so later layout passes keep this
                        // position.
                        bounds.set(left, top, left + viewSize, top + viewSize);
                        applyBounds();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    public void startAnimation() {
        // Hidden once the maximum is collected: no sweep starts again.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // start() runs a sweep that has not started yet, from the point startCollect seeked to;
        // resume() continues one paused by pauseAnimation.
        if (!sweepAnimator.isStarted()) {
            sweepAnimator.start();
        } else {
            sweepAnimator.resume();
        }
        // Replaces any pending pause so the 8000 ms countdown restarts: calls at 0 s and 5 s pause
        // the sweep at 13 s.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 8000);
        postInvalidate();
    }

    public void pauseAnimation() {
        sweepAnimator.pause();
        postInvalidate();
    }

    public void resetAndStart() {
        reverse = false;
        coinAlpha = 255;
        textAlpha = 0;
        startAnimation();
    }

    /**
     * Runs on the main looper, so message 1 pauses the sweep on the UI thread. The handler is
     * created with the other field initializers, before the constructor body runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    pauseAnimation();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public void startCollect(int startTime, int timeLength, final int step, final int maxNumber) {
        // Once the count has reached the cap, the view is hidden and the animator is left
        // unconfigured.
        if (currentJinbiNumber >= maxNumber) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        // Configures one sweep from 0 to 360 degrees over timeLength ms and seeks to startTime
        // without starting it; startAnimation starts it. With timeLength 60000 and startTime
        // 30000, the arc begins near 180 degrees.
        sweepAnimator.setDuration(timeLength);
        sweepAnimator.setIntValues(0, 360);
        sweepAnimator.setRepeatCount(0);
        sweepAnimator.setCurrentPlayTime(startTime);
        progressTime = startTime;
        // A later call replaces the listeners of the one before, so each sweep end counts once.
        sweepAnimator.removeAllListeners();
        sweepAnimator.removeAllUpdateListeners();
        sweepAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With step 10 and maxNumber 30, the first two ends give 10 and 20 and restart the
                // sweep; the third gives 30 and hides the view.
                currentJinbiNumber += step;
                progressTime = 0;
                if (currentJinbiNumber >= maxNumber) {
                    setVisibility(View.GONE);
                    return;
                }
                // The next sweep starts from 0 at once, while the coin fades out and the +count
                // label fades in.
                sweepAnimator.start();

                reverse = true;
                // After 1500 ms the fade runs the other way and brings the coin back. reverse is
                // cleared first because the update listener reads it on each frame.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reverse = false;
                        alphaAnimator.start();
                        postInvalidate();
                    }
                }, 1500);

                // Started after reverse is set to true, so this run is the fade-out of the coin.
                alphaAnimator.start();

                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The Integer cast matches setIntValues. Each frame also records the played time
                // and redraws.
                sweepAngle = (Integer) animation.getAnimatedValue();
                progressTime = animation.getCurrentPlayTime();
                postInvalidate();
            }
        });
    }
}
