/*
 * Builds a dashboard alert in code: a message text above a row with an OK button and, for
 * OK_CANCEL, a Cancel button. OK only dismisses the dialog. Cancel calls the listener given to
 * setOnNegativeButtonClickListener, if one is set, and then dismisses. The listener can be set
 * after construction, since it is read only when Cancel is clicked.
 */
package com.garbevan.ui.parts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert of the dashboard with an OK button, or OK and Cancel. Either button closes it; Cancel
 * first tells the negative button's listener. It is answered only through its buttons.
 */
public class GarbevanAlertDialog extends Dialog {

    public enum GarbevanAlertType {
        OK,
        OK_CANCEL
    }

    private View.OnClickListener negativeListener;

    public GarbevanAlertDialog(Activity activity, String okText, String cancelText, String title, String message,
            GarbevanAlertType type) {
        super(activity);
        setTitle(title);
        setCancelable(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(message);
        layout.addView(text);

        LinearLayout buttons = new LinearLayout(activity);
        Button ok = new Button(activity);
        // The platform's button1 and button2 ids mark OK and Cancel, so other code can find each
        // button by id.
        ok.setId(android.R.id.button1);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(ok);
        // Any type other than OK_CANCEL, including null, gets the OK button alone.
        if (type == GarbevanAlertType.OK_CANCEL) {
            Button cancel = new Button(activity);
            cancel.setId(android.R.id.button2);
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
            buttons.addView(cancel);
        }
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
        negativeListener = listener;
    }
}
