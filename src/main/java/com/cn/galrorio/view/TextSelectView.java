/*
 * A Gallery that moves one item per gesture or button press instead of scrolling freely. Drag
 * scrolling is switched off because onScroll returns false. A fling becomes a single left or right
 * directional-key step on the parent Gallery. Optional left and right views registered through
 * setControlButtom send the same steps when clicked, and setEnabled shows or hides them along with
 * the enabled state.
 */
package com.cn.galrorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class TextSelectView extends Gallery{
    
    /**
     * Buttons registered by setControlButtom; both stay null until then, which setEnabled checks
     * before toggling them.
     */
    private View left;
    private View right;

    public TextSelectView(Context context) {
        super(context);
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // super.onFling is never called, so the fling's velocity drives no momentum scroll; a
        // disabled view ignores flings entirely.
        if (isEnabled()) {
            // A positive velocityX is a rightward swipe, which maps to DPAD_LEFT (previous item);
            // for example 800 gives LEFT, while -800 and also 0 give RIGHT.
            if (velocityX > 0) {
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
            } else {
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Ignoring scroll events keeps the strip from following the finger, so only fling steps
        // move it.
        return false;
    }


    /**
     * 设置使能开关，同时显示或隐藏左右按钮
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (left != null && right != null) {
            left.setVisibility(enabled ? View.VISIBLE : View.GONE);
            right.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setControlButtom(View left, View right) {
        this.left = left;
        this.right = right;
        
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextSelectView.super reaches Gallery's onKeyDown from the anonymous listener;
                // clicks are not gated on isEnabled, but buttons set GONE cannot be clicked.
                TextSelectView.super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
            }
        });
        
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextSelectView.super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
        });
        
        
    }

}
