/*
 * Shows a first-run introduction as a swipeable pager of full-screen images, or skips straight to
 * MainActivity when the stored first-run flag is already cleared. onCreate builds one ImageView
 * per entry in imageViewRes and hands the list to an inline PagerAdapter. A page listener relabels
 * the next button on the last page, and onClick either advances the pager or leaves. Every exit
 * goes through toStartMainActivity, which clears the flag so later launches bypass the guide.
 */
package com.cn.galrorio.activitynew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cn.galrorio.R;
import com.cn.galrorio.util.BitmapTool;
import com.cn.galrorio.util.Setting;
import com.selletor.library.app.ui.activity.base.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private Button btnBreak;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));

    }

    /**
     * The order here is the page order. The array's length also decides which page is last, both
     * for the button label and for when next leaves the guide.
     */
    private int[] imageViewRes = new int[]{R.mipmap.ic_pager_1,R.mipmap.ic_pager_2,R.mipmap.ic_pager_3};

    public ArrayList<View> pageViews;
    private ViewPager viewPager;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is false, no layout is set and the view fields stay null. On this path the
        // activity only forwards and finishes, so nothing that touches the views may run.
        if (!Setting.getFirst()){
            toStartMainActivity();
        }else{

            setContentView(R.layout.activity_guide);
            setTitleVisibility(View.GONE);

            btnBreak = (Button) findViewById(R.id.btnBreak);
            btnNext = (Button) findViewById(R.id.btnNext);
            viewPager = (ViewPager) findViewById(R.id.vpPager);

            pageViews = new ArrayList<View>();
            // The loop adds one page per resource, so pageViews.size() equals imageViewRes.length
            // and the adapter's positions index both lists alike.
            for (int i = 0 ; i < imageViewRes.length+1;i++) {
                if (i<imageViewRes.length){
                    ImageView img = new ImageView(this);
                    Bitmap bitmap = BitmapTool.readBitMap(this, imageViewRes[i]);
                    img.setImageBitmap(bitmap);
                    img.setBackgroundColor(Color.WHITE);
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pageViews.add(img);
                }
            }
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView(pageViews.get(position));
                }

                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(pageViews.get(position));
                    return pageViews.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return (view == object);
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With three images, selecting index 2 shows the done label, and swiping back
                    // to 0 or 1 restores next.
                    if (position == imageViewRes.length-1){
                        btnNext.setText(R.string.done);
                    }else{
                        btnNext.setText(R.string.next);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            btnNext.setOnClickListener(this);
            btnBreak.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBreak:
                toStartMainActivity();
                break;
            case R.id.btnNext:
                // From the last page (index 2 of 3), item becomes 3, which is past the end, so the
                // guide ends instead of scrolling. Otherwise the pager scrolls smoothly one page
                // on.
                int item = viewPager.getCurrentItem()+1;
                if (item > imageViewRes.length - 1){
                    toStartMainActivity();
                }else{
                    viewPager.setCurrentItem(item,true);
                }
                break;
        }
    }
    private void toStartMainActivity(){
        // The flag is cleared before MainActivity starts, so a later launch takes the early branch
        // in onCreate. finish then removes the guide from the back stack.
        Setting.setFirst(false);
        MainActivity.startActivity(this);
        finish();
    }
}
