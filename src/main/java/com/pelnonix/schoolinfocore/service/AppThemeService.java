package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Applies the current organization's theme colours to the views and menus it is given. An
 * override theme (a district's, while district setup shows) takes precedence while it is set.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppThemeService {

    @Bean
    protected OrganizationManager organizationManager;

    private volatile AppTheme overrideAppTheme;

    /** Null clears the override. */
    public void setOverrideAppTheme(AppTheme appTheme) {
        this.overrideAppTheme = appTheme;
    }

    private AppTheme theme() {
        AppTheme override = overrideAppTheme;
        return override != null ? override : organizationManager.getAppTheme();
    }

    /** The status bar takes a darker shade of the navigation bar colour. */
    public void setStatusBarColor(Activity activity) {
        int color = theme().getNavbarColor();
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        activity.getWindow().setStatusBarColor(Color.HSVToColor(Color.alpha(color), hsv));
    }

    /** A loading overlay in the navigation bar colour, its spinners in the bar's text colour. */
    public void setThemeForLoading(LinearLayout loadingContainer) {
        if (loadingContainer == null) {
            return;
        }
        AppTheme theme = theme();
        loadingContainer.setBackgroundColor(theme.getNavbarColor() & 0xCCFFFFFF);
        for (int i = 0; i < loadingContainer.getChildCount(); i++) {
            View child = loadingContainer.getChildAt(i);
            if (child instanceof ProgressBar) {
                ((ProgressBar) child).setIndeterminateTintList(ColorStateList.valueOf(theme.getNavbarTextColor()));
            }
        }
    }

    public void setAppBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(theme().getAppBackgroundColor());
        }
    }

    /**
     * The settings name no background image, so the background colour is shown; the runnable runs
     * once it is set.
     */
    public void setAppBackgroundImage(ImageView imageView, Runnable afterImageSet) {
        if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(theme().getAppBackgroundColor()));
        }
        if (afterImageSet != null) {
            afterImageSet.run();
        }
    }

    /** Tints every menu icon with the navigation bar's text colour. */
    public void setToolbarMenuIcons(Menu menu) {
        int color = theme().getNavbarTextColor();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                Drawable wrapped = DrawableCompat.wrap(icon).mutate();
                DrawableCompat.setTint(wrapped, color);
                menu.getItem(i).setIcon(wrapped);
            }
        }
    }

    public void setLoginEditText(AppCompatEditText editText) {
        AppTheme theme = theme();
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(theme.getNavbarColor()));
        editText.setTextColor(theme.getTextColor());
    }

    /** Primary buttons are filled with the navigation bar colour; others are outlined in it. */
    public void setLoginButtonTheme(Button button, boolean primary) {
        AppTheme theme = theme();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DisplayUtils.dpToPx(4, button.getContext()));
        if (primary) {
            background.setColor(theme.getNavbarColor());
            button.setTextColor(theme.getNavbarTextColor());
        } else {
            background.setColor(Color.TRANSPARENT);
            background.setStroke(DisplayUtils.dpToPx(1, button.getContext()), theme.getNavbarColor());
            button.setTextColor(theme.getNavbarColor());
        }
        button.setBackground(background);
    }

    public void setLoginButtonTheme(Button button) {
        setLoginButtonTheme(button, false);
    }

    /** Text-only buttons in the navigation bar colour. */
    public void setLoginSecondaryButton(Button button) {
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(theme().getNavbarColor());
    }

    public int getLoginSeparatorColor() {
        return theme().getNavbarColor() & 0x40FFFFFF;
    }

    /** A rounded card behind the layout's content; safe to apply again on reuse. */
    public void setTheme(SiaShadowLayout layout) {
        if (layout == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DisplayUtils.dpToPx(4, layout.getContext()));
        background.setStroke(1, theme().getNavbarColor() & 0x33FFFFFF);
        layout.setBackground(background);
    }

    public void setLoginDialogButtonTheme(Button button) {
        setLoginButtonTheme(button, true);
    }
}
