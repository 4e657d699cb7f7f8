// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (not served by any registry): a ListView
// that wraps each row with a strip of menu buttons made by the SwipeMenuCreator. A left swipe on a
// row shows its strip beside the row, a right swipe hides it; a tap on a button calls the listener
// with the row's position and the button's index, and the menu closes unless the listener returns
// true. smoothOpenMenu(position) opens a row's menu without touch events.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * MenuAdapter wraps the caller's adapter so that every row becomes a MenuRow. openPosition is the
 * one piece of shared state: trackSwipe and smoothOpenMenu set it, and bind and updateRows show a
 * strip only on the row whose position matches it. A change in the data that adds or removes rows
 * resets it, so no menu stays open.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private int touchPosition;
    private float downX, downY;
    private boolean swiping;
    private final int slop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Opening is instant: only the strip's visibility flips, and the row never slides. The library
     * instead animates the row open beside its menu.
     */
    public void smoothOpenMenu(int position) {
        openPosition = position;
        updateRows();
    }

    public void smoothCloseMenu() {
        smoothOpenMenu(INVALID_POSITION);
    }

    private void updateRows() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                ((MenuRow) getChildAt(i)).update();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    // True once the gesture has turned into a horizontal swipe on a row.
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (!swiping && touchPosition != INVALID_POSITION && Math.abs(dx) > slop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    smoothOpenMenu(dx < 0 ? touchPosition : INVALID_POSITION);
                    // The list drops the press, so no item click follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return swiping;
            default:
                return false;
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private int count;

        MenuAdapter(ListAdapter listAdapter) {
            adapter = listAdapter;
            count = adapter.getCount();
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Rows added or removed: an open menu would now sit on another row.
                    if (adapter.getCount() != count) {
                        openPosition = INVALID_POSITION;
                    }
                    count = adapter.getCount();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    openPosition = INVALID_POSITION;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView == null ? new MenuRow(getContext()) : (MenuRow) convertView;
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }
    }

    // The adapter's row view, then the menu strip (hidden while the menu is closed).
    private class MenuRow extends LinearLayout {
        private final SwipeMenu menu = new SwipeMenu();
        private final LinearLayout strip;
        private View content;
        private int position;

        MenuRow(Context context) {
            super(context);
            strip = new LinearLayout(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.title);
                if (item.titleSize > 0) {
                    tv.setTextSize(item.titleSize);
                }
                tv.setTextColor(item.titleColor);
                tv.setBackground(item.background);
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            smoothCloseMenu();
                        }
                    }
                });
                strip.addView(tv, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View view) {
            this.position = position;
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int height = lp == null || lp.height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.height;
                addView(view, 0, new LayoutParams(0, height, 1));
            }
            update();
        }

        void update() {
            strip.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }
}
