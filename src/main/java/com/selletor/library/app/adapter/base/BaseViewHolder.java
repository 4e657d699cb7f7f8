/*
 * Caches the child views of one list row by id, so each findViewById runs once per row view; the
 * typed getters and setters all go through getView.
 */
package com.selletor.library.app.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 描述：一行的控件缓存
 */
public class BaseViewHolder {

    private View rootView;
    private SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        // An id not found in the row is looked up again on each call, because the cache also
        // returns null for a key it does not have.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller.
        return (V) view;
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    public Button getButton(int id) {
        return getView(id);
    }

    public void setTextView(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    public void setImageView(int id, int resId) {
        getImageView(id).setImageResource(resId);
    }
}
