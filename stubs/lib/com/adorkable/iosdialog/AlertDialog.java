// Stand-in for com.adorkable.iosdialog.AlertDialog (not served by any registry): a plain
// android.app.Dialog with a title, a message and one or two buttons, built in code.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder() must run before any setter or show(), since it makes the Dialog, both text views and
 * the button row that every other method uses. Each setter changes those views at once and returns
 * this, so calls can be chained. A button tap runs its listener, if one was given, and then always
 * dismisses the dialog.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView tvTitle, tvMsg;
    private LinearLayout buttons;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog Builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(context);
        tvTitle.setVisibility(View.GONE);
        tvMsg = new TextView(context);
        tvMsg.setVisibility(View.GONE);
        buttons = new LinearLayout(context);
        root.addView(tvTitle);
        root.addView(tvMsg);
        root.addView(buttons);
        dialog.setContentView(root);
        return this;
    }

    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public AlertDialog setMessage(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    // Negative button on the left, positive on the right, whatever order they are set in.
    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        buttons.addView(button(text, listener), 0);
        return this;
    }

    public AlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        buttons.addView(button(text, listener));
        return this;
    }

    public AlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), listener);
    }

    private Button button(String text, final View.OnClickListener listener) {
        Button b = new Button(context);
        b.setText(text);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return b;
    }

    public void show() {
        dialog.show();
    }
}
