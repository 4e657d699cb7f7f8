/*
 * An AppCompatActivity whose setContentView wraps each subclass layout in a shared frame, with a
 * title bar above a content area. Both setContentView overloads first install the frame and look
 * up the title bar's views, then put the subclass content into the LinearLayout content area. The
 * title helpers depend on those views, so they only work after setContentView has run. The left
 * and right title texts become buttons through setTextButton, which also makes them visible.
 */
package com.selletor.library.app.ui.activity.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.galrorio.R;

/**
 * 描述：带标题栏的基类，子类布局放在标题栏下面
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity context = this;
    private View rlTitle;
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private LinearLayout llContent;

    @Override
    public void setContentView(int layoutResID) {
        initBase();
        // Inflating with attachToRoot true keeps the layout parameters from the layout file, read
        // against the LinearLayout.
        LayoutInflater.from(this).inflate(layoutResID, llContent, true);
    }

    @Override
    public void setContentView(View view) {
        initBase();
        llContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initBase() {
        // super is needed here, because calling this class's setContentView would recurse.
        super.setContentView(R.layout.activity_base);
        rlTitle = findViewById(R.id.rl_base_title);
        tvLeft = (TextView) findViewById(R.id.tv_base_left);
        tvTitle = (TextView) findViewById(R.id.tv_base_title);
        tvRight = (TextView) findViewById(R.id.tv_base_right);
        llContent = (LinearLayout) findViewById(R.id.ll_base_content);
    }

    public void setTitleVisibility(int visibility) {
        rlTitle.setVisibility(visibility);
    }

    public void setTitle(String title) {
        // super.setTitle keeps the activity's own title in step with the text in the title bar.
        super.setTitle(title);
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitleLeftView(String text, int drawableRes, View.OnClickListener listener) {
        setTextButton(tvLeft, text, drawableRes, listener);
    }

    public void setTitleRightView(String text, int drawableRes, View.OnClickListener listener) {
        setTextButton(tvRight, text, drawableRes, listener);
    }

    /**
     * 左边显示返回图标，点击关闭界面
     */
    public void setTitleLeftKeyBack() {
        setTitleLeftView(null, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setTextButton(TextView tv, String text, int drawableRes, View.OnClickListener listener) {
        tv.setText(text);
        // A drawableRes of 0 shows no icon, and a null text shows no text.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        tv.setOnClickListener(listener);
        tv.setVisibility(View.VISIBLE);
    }

    public void setViewVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
