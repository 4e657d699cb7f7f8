package com.cn.galrorio.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Gallery look: the current page at full size, its neighbours smaller and faded.
 */
public class GalleryPageTransform implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f, MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // 0 for the page in the middle, 1 for a page one step or more away.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
