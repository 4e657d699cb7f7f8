/*
 * Shows a help screen with a back button in a custom title bar, a pager of help images, and a row
 * of two indicator images that mark the current page. onCreate wires the title and builds one
 * ImageView per entry in imageViewRes. It then sizes the indicators and attaches an inline
 * PagerAdapter over pageViews. A page listener swaps the indicator drawables as the user moves
 * between pages.
 */
package com.cn.galrorio.activitynew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.galrorio.R;
import com.cn.galrorio.util.BitmapTool;
import com.selletor.library.app.utils.StatusBarCompatUtils;
import com.selletor.library.app.utils.UIUtils;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {

    private LinearLayout llGuanggao;
    private TextView tvTitle;
    private Button btnTitleLeft;
    private android.widget.ImageView ivTitleLeft;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));

    }

    /**
     * There are two help pages, and the indicator logic below is written for exactly positions 0
     * and 1. Adding an image here needs matching indicator children in llGuanggao and a matching
     * branch in onPageSelected.
     */
    private int[] imageViewRes = new int[]{R.mipmap.ic_help_1,R.mipmap.ic_help_2};

    public ArrayList<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so whatever status bar adjustment it
        // makes is in place before the content view is created.
        StatusBarCompatUtils.compat(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
        btnTitleLeft.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.help));
        ivTitleLeft = (ImageView) findViewById(R.id.ivTitleLeft);
        ivTitleLeft.setImageResource(R.drawable.ic_back);
        // The back button simply finishes, returning to whichever screen started this one.
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.vpGuanggao);
        llGuanggao = (LinearLayout) findViewById(R.id.llGuanggao);
        pageViews = new ArrayList<View>();
        // The loop adds one page per resource, so pageViews holds two views and positions 0 and 1
        // map to imageViewRes entries in order.
        for (int i = 0 ; i < imageViewRes.length+1;i++) {
            if (i < imageViewRes.length) {
                ImageView img = new ImageView(this);
                Bitmap bitmap = BitmapTool.readBitMap(this, imageViewRes[i]);
                img.setImageBitmap(bitmap);
                img.setBackgroundColor(Color.parseColor("#BEBEBE"));
                // FIT_XY stretches each image to the page bounds regardless of aspect ratio; the
                // grey background shows only where the bitmap is transparent.
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                pageViews.add(img);
            }
        }

        // Both indicator children share one params object, sized through UIUtils to 40 by 40 in
        // its scaled units. The casts below assume llGuanggao's first two children are ImageViews
        // and fail at run time if they are not.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.getTranslateWidth(40),UIUtils.getTranslateHeight(40));

        ((ImageView)llGuanggao.getChildAt(0)).setLayoutParams(params);
        ((ImageView)llGuanggao.getChildAt(1)).setLayoutParams(params);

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
                // The current page's indicator gets ic_c_b and the other gets ic_c_a. For example,
                // moving to page 1 sets child 0 to ic_c_a and child 1 to ic_c_b. Any other
                // position hides the whole indicator row.
                if(position==0){
                    llGuanggao.setVisibility(View.VISIBLE);
                    ((ImageView)llGuanggao.getChildAt(0)).setImageResource(R.drawable.ic_c_b);
                    ((ImageView)llGuanggao.getChildAt(1)).setImageResource(R.drawable.ic_c_a);
                }else if(position==1){
                    llGuanggao.setVisibility(View.VISIBLE);
                    ((ImageView)llGuanggao.getChildAt(0)).setImageResource(R.drawable.ic_c_a);
                    ((ImageView)llGuanggao.getChildAt(1)).setImageResource(R.drawable.ic_c_b);
                }else{
                    llGuanggao.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
