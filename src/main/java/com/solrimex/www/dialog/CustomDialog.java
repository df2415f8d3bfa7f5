/*
 * Builder collects the title, message and each button's text and listener, and create() turns them
 * into a CustomDialog in one pass: it inflates the layout, fills both text views, wires each
 * button through bindButton and sets the layout as the content view. create() does not show the
 * dialog. A button whose text was never set is hidden, and a button without a listener closes the
 * dialog when tapped.
 */
package com.solrimex.www.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrimex.www.R;

/**
 * The app's confirm dialog: a title, a message and up to two buttons. Built like
 * AlertDialog.Builder; a button's listener gets the dialog and closes it itself.
 */
public class CustomDialog extends android.app.Dialog {

    /**
     * The theme goes straight to Dialog; the Builder always passes R.style.dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * All fields start null and every setter is optional; a title or message never set leaves its
     * text view empty.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A second call replaces both the text and the listener; a null text hides the button even
         * when a listener is given.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The dialog is made before the buttons are bound so each click handler can capture it
            // and hand it to the caller's listener.
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
            // The which value lets one listener shared by both buttons tell them apart, as with
            // AlertDialog.
            bindButton((Button) layout.findViewById(R.id.custom_dialog_positive), positiveText,
                    positiveListener, dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton((Button) layout.findViewById(R.id.custom_dialog_negative), negativeText,
                    negativeListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
                                final CustomDialog dialog, final int which) {
            // Only a null text hides the button; GONE also frees its space. An empty string still
            // shows an empty button, and no click handler is attached to a hidden one.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog stays open unless that listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
