package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The themed card container of list cells and dialogs; its look (background, elevation) is set by
 * AppThemeService.setTheme.
 */
public class SiaShadowLayout extends FrameLayout {

    public SiaShadowLayout(Context context) {
        super(context);
    }

    public SiaShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
