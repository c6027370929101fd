// Stand-in for the host messenger's org.telegram.ui.ActionBar.AlertDialog (a dialog with title, message and one button).
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class AlertDialog extends Dialog {
    private AlertDialog(Context context, CharSequence title, CharSequence message,
                        CharSequence positiveText, final DialogInterface.OnClickListener positiveListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(24);
        content.setPadding(pad, pad, pad, AndroidUtilities.dp(8));
        content.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        if (title != null) {
            TextView titleView = text(context, title, 20, "windowBackgroundWhiteBlackText");
            titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            titleView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
            content.addView(titleView);
        }
        if (message != null) {
            content.addView(text(context, message, 16, "windowBackgroundWhiteGrayText5"));
        }
        if (positiveText != null) {
            TextView button = text(context, positiveText, 15, "windowBackgroundWhiteBlueHeader");
            button.setPadding(pad, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(AlertDialog.this, BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.RIGHT;
            content.addView(button, params);
        }
        setContentView(content);
    }

    private static TextView text(Context context, CharSequence text, int sizeSp, String colorKey) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Theme.getColor(colorKey));
        return view;
    }

    /**
     * Only a title, a message and one positive button can be set; the host's builder also offers
     * negative and neutral buttons and item lists.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(context, title, message, positiveText, positiveListener);
            dialog.show();
            return dialog;
        }
    }
}
