/*
 * Builds a themed dialog from a fixed layout with a title, optional positive and negative text
 * buttons, and a body that is either a message or a caller-supplied view; a message wins when both
 * are set. Builder setters only store values and return the builder for chaining. Nothing is
 * inflated until create(), which show() calls before displaying the result. Each create() inflates
 * a new layout and a new dialog, so one builder can build several dialogs, and the content view is
 * moved out of any earlier parent.
 */
package com.smart.game.cocos2dx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;

public class NormalDialog extends Dialog {

    public NormalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the settings create() reads. cancelable starts false, so unless setCancelable(true) is
     * called, neither the back key nor a tap outside closes the dialog.
     */
    public static class Builder {
        private View contentView;
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnKeyListener keyListener;
        private boolean cancelable = false;
        private CharSequence message;

        public Builder(Context context) {
            this.context = context;
        }

        public NormalDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final NormalDialog dialog = new NormalDialog(context, R.style.Dialog);
            // With a null parent the layout root's own layout params are not applied; the
            // LinearLayout params passed to addContentView give full width and content height
            // instead.
            View layout = inflater.inflate(R.layout.dialog_normal_layout,
                    null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // A null positiveText hides the button with GONE so it takes no space. A text with a
            // null listener leaves a visible button that does nothing on tap.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveTextView)).setText(positiveText);
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveTextView))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets the dialog and BUTTON_POSITIVE. The click
                                    // itself does not dismiss the dialog, so the listener must do
                                    // that if needed.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveTextView).setVisibility(View.GONE);
            }
            // set the negative button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeTextView)).setText(negativeText);
                // Same rule as the positive button: text with no listener shows an inert button,
                // and the dialog stays open after the tap unless the listener dismisses it.
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeTextView))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeTextView).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                ((TextView) layout.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) layout.findViewById(R.id.message)).setHighlightColor(android.graphics.Color.TRANSPARENT);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body, out of the dialog an earlier create() built
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // cancelable is applied at create time, so changing it on the builder later does not
            // affect a dialog already built.
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(keyListener);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Used only when no message is set. create() detaches the view from its current parent
         * before adding it, because a view can have only one parent.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * getText keeps any styling spans of the resource, so the message can carry links, which
         * the message view makes clickable through LinkMovementMethod with no tap highlight.
         */
        public Builder setMessage(int resId) {
            message = context.getText(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Passing null text hides the negative button at create time, whatever listener is given.
         */
        public Builder setNegativeButton(String negativeText,
                                         OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Passing null text hides the positive button at create time, whatever listener is given.
         */
        public Builder setPositiveButton(String positiveText,
                                         OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A null title leaves the title view empty but still shown; create() never hides it.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Builds a new dialog through create() on each call, shows it and returns it so the caller
         * can dismiss it later.
         */
        public NormalDialog show() {
            NormalDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
