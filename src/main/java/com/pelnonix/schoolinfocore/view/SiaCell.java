/*
 * A reusable list cell with optional header, body header, body, center, bottom and footer texts,
 * left and right images, a badge and a top-right icon; each part is hidden until its setter makes
 * it visible. A binder calls prepare() to reset the cell, then the setters it needs, then
 * onBindFinished(model). onBindFinished stores the model for the cart click, tints the navigation
 * arrow and the top-right icon, and adjusts the text layout based on which parts ended up visible.
 * The theme is read once after injection and used by the cart and tint code. prepare also runs
 * once automatically after the views are bound, so a new cell starts with every part hidden.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sia_cell)
public class SiaCell extends LinearLayout {

    /**
     * Set once in afterInjectSiaCell and not refreshed afterwards by this class.
     */
    private AppTheme appTheme;

    @ViewById(R.id.siaCellContainer) protected SiaShadowLayout container;
    @ViewById(R.id.siaCellContent) protected LinearLayout content;
    @ViewById(R.id.siaCellCenterText) protected TextView centerTV;
    @ViewById(R.id.siaCellHeader) protected TextView headerTV;
    @ViewById(R.id.siaCellBody) protected TextView bodyTV;
    @ViewById(R.id.siaCellBodyHeader) protected TextView bodyHeaderTV;
    @ViewById(R.id.siaCellBottom) protected TextView bottomTV;
    @ViewById(R.id.siaCellLeftImage) protected ImageView leftImageView;
    @ViewById(R.id.siaCellRightImage) protected ImageView rightImageView;
    @ViewById(R.id.siaCellLeftFooter) protected TextView leftFooterTV;
    @ViewById(R.id.siaCellRightFooter) protected TextView rightFooterTV;
    @ViewById(R.id.siaCellFooterContainer) protected LinearLayout footerContainer;
    @ViewById(R.id.textHolder) protected RelativeLayout textHolder;
    @ViewById(R.id.badgeView) protected TextView badgeView;
    @ViewById(R.id.siaCellRightTopImage) protected ImageView topRightImage;

    @Bean protected AppThemeService appThemeService;
    @Bean protected OrganizationManager organizationManager;
    /**
     * The constructor's context, used for Glide loads, drawables and dp conversion.
     */
    private Context context;

    /**
     * Set only by onBindFinished. A cart click passes whatever model is stored here, which is null
     * before the first bind.
     */
    private ISiaCellModel model;

    /**
     * -1 until a caller sets it; this class does not read it itself.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getHeaderTV() {
        return headerTV;
    }

    public TextView getBodyHeaderTV() {
        return bodyHeaderTV;
    }

    public TextView getBodyTV() {
        return bodyTV;
    }

    public TextView getCenterTV() {
        return centerTV;
    }

    public TextView getBottomTV() {
        return bottomTV;
    }

    public TextView getLeftFooterTV() {
        return leftFooterTV;
    }

    public TextView getRightFooterTV() {
        return rightFooterTV;
    }

    public RelativeLayout getTextHolder() {
        return textHolder;
    }

    public OrganizationManager getOrganizationManager() {
        return organizationManager;
    }

    public SiaCell(Context context) {
        super(context);
        init(context);
    }

    public SiaCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SiaCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Gives full width and content height by default.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @AfterInject protected void afterInjectSiaCell() {
        // Runs after injection and before @AfterViews, so the theme is available when the cell is
        // first prepared.
        appTheme = organizationManager.getAppTheme();
    }

    @AfterViews protected void setupLayout() {
        // Hides every part and sets up the layout rules before any setter runs.
        prepare();
    }

    public void setHeaderText(String headerText) {
        setHeaderText(headerText, null);
    }

    /**
     * Each text setter makes its view visible even for null or empty text; a null style leaves the
     * current typeface.
     */
    public void setHeaderText(String headerText, Integer typefaceStyle) {
        headerTV.setVisibility(View.VISIBLE);
        headerTV.setText(headerText);
        setTypefaceStyle(headerTV, typefaceStyle);
    }

    public void setBodyHeaderText(String bodyHeaderText) {
        setBodyHeaderText(bodyHeaderText, null);
    }

    public void setBodyHeaderText(String bodyHeaderText, Integer typefaceStyle) {
        bodyHeaderTV.setVisibility(View.VISIBLE);
        bodyHeaderTV.setText(bodyHeaderText);
        setTypefaceStyle(bodyHeaderTV, typefaceStyle);
    }

    public void setBodyText(String bodyText) {
        setBodyText(bodyText, null);
    }

    public void setBodyText(String bodyText, Integer typefaceStyle) {
        bodyTV.setVisibility(View.VISIBLE);
        bodyTV.setText(bodyText);
        setTypefaceStyle(bodyTV, typefaceStyle);
    }

    public void setCenterText(String centerTxt) {
        setCenterText(centerTxt, null, false);
    }

    public void setCenterText(String centerTxt, Integer typefaceStyle) {
        setCenterText(centerTxt, typefaceStyle, false);
    }

    public void setCenterText(String centerTxt, Integer typefaceStyle, boolean centered) {
        centerTV.setVisibility(View.VISIBLE);
        centerTV.setText(centerTxt);
        setTypefaceStyle(centerTV, typefaceStyle);
        if (centered) {
            // Guarded because the view may have no layout params yet. prepare restores
            // wrap-content width and top-start gravity.
            if (centerTV.getLayoutParams() != null) {
                centerTV.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }
            centerTV.setGravity(Gravity.CENTER);
        }
    }

    public void setBottomText(String bottomText) {
        setBottomText(bottomText, null);
    }

    public void setBottomText(String bottomText, Integer typefaceStyle) {
        bottomTV.setVisibility(View.VISIBLE);
        bottomTV.setText(bottomText);
        setTypefaceStyle(bottomTV, typefaceStyle);
    }

    public void setLeftFooterText(String footerText) {
        setLeftFooterText(footerText, null);
    }

    public void setLeftFooterText(String footerText, Integer typefaceStyle) {
        // Either footer setter shows the shared container, which only hideAll hides again.
        footerContainer.setVisibility(View.VISIBLE);
        leftFooterTV.setVisibility(View.VISIBLE);
        leftFooterTV.setText(footerText);
        setTypefaceStyle(leftFooterTV, typefaceStyle);
    }

    public void setRightFooterText(String footerText) {
        setRightFooterText(footerText, null);
    }

    public void setRightFooterText(String footerText, Integer typefaceStyle) {
        footerContainer.setVisibility(View.VISIBLE);
        rightFooterTV.setVisibility(View.VISIBLE);
        rightFooterTV.setText(footerText);
        setTypefaceStyle(rightFooterTV, typefaceStyle);
    }

    public void setLeftImage(int drawableId) {
        leftImageView.setVisibility(View.VISIBLE);
        // Makes the text area at least as tall as the image's layout height; prepare resets this
        // to 0.
        textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);
        Glide.with(context)
                .load(drawableId)
                .into(leftImageView);
    }

    public void setLeftImage(String url) {
        setLeftImage(url, true, false, 0);
    }

    public void setLeftImage(String url, int badgeCount) {
        setLeftImage(url, true, false, badgeCount);
    }

    public void setLeftImage(String url, boolean resolveFileResourceUrl) {
        setLeftImage(url, resolveFileResourceUrl, false, 0);
    }

    public void setLeftImageWithCircleCrop(String url) {
        setLeftImage(url, true, true, 0);
    }

    public void setLeftImage(String url, boolean resolveFileResourceUrl, boolean circularCrop, int badgeCount) {
        leftImageView.setVisibility(View.VISIBLE);
        textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);

        // An empty url loads the bundled default icon. Otherwise the url is first converted with
        // UrlUtils if requested, and circularCrop is passed on to SiaGlide.
        if (!StringUtils.isNullOrEmpty(url)) {
            if (resolveFileResourceUrl) url = UrlUtils.getFileResourceUrl(url);

            SiaGlide.load(context, leftImageView, url, true, circularCrop, null, null);
        } else {
            // Default image when no url is given
            Glide.with(context)
                    .load(R.drawable.android_device_icon_86)
                    .into(leftImageView);
        }

        // A badge appears only for a positive count; 0 or less hides it. For example, 3 shows the
        // text "3".
        if (badgeCount > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
            // Header visibility is read at call time, so setHeaderText must come before this call
            // for the margins to match. With no header, the badge sits at the top and the image
            // moves down 15dp; otherwise the badge moves down 15dp. prepare resets only the image
            // margin, and the badge margin is overwritten each time a badge is shown.
            if(headerTV.getVisibility() == View.GONE) {
                layoutParams.topMargin = DisplayUtils.dpToPx(0, context);
                leftParams.topMargin = DisplayUtils.dpToPx(15, context);
            }else{
                layoutParams.topMargin = DisplayUtils.dpToPx(15, context);
            }

            badgeView.setText(String.valueOf(badgeCount));
            badgeView.setVisibility(View.VISIBLE);
        }else{
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setShoppingCartImage(final ISiaCellClickListener clickListener){
        rightImageView.setVisibility(View.VISIBLE);

        // mutate() keeps the navbar-color tint off other drawables loaded from the same resource.
        Drawable wrapDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.shopping_cart));
        DrawableCompat.setTint(wrapDrawable.mutate(), appTheme.getNavbarTextColor());
        rightImageView.setImageDrawable(wrapDrawable);
        rightImageView.setBackgroundColor(appTheme.getNavbarColor());

        // The cart image becomes a 50dp square with 10dp padding on every side, which leaves 30dp
        // for the icon, plus a 10dp right margin. The text area gets a matching 50dp minimum
        // height, and prepare undoes all of this.
        int width = DisplayUtils.dpToPx(50, context);
        int padding = DisplayUtils.dpToPx(10, context);

        rightImageView.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        params.width = width;
        params.height = width;
        params.rightMargin = padding;
        rightImageView.setLayoutParams(params);

        textHolder.setMinimumHeight(width);

        //Set clickable ImageView
        if(clickListener != null) {
            rightImageView.setClickable(true);
            rightImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.animateClick(rightImageView, new Runnable() {
                        @Override
                        public void run() {
                            clickListener.onClick(model, SiaCell.this);
                        }
                    });
                }
            });
        }
    }

    public void setRightImage(String url) {
        setRightImage(url, true);
    }

    public void setRightImage(String url, boolean resolveFileResourceUrl) {
        // An empty url leaves the right image as prepare left it, which is hidden.
        if (StringUtils.isNullOrEmpty(url)) return;
        rightImageView.setVisibility(View.VISIBLE);

        if (resolveFileResourceUrl) url = UrlUtils.getFileResourceUrl(url);

        SiaGlide.load(context, rightImageView, url);
    }

    /**
     * Set by showNavigationArrow; prepare() clears it.
     */
    private boolean isNavigationArrowVisible;
    /**
     * onBindFinished reads the flag and tints the arrow with the theme text color.
     */
    public void showNavigationArrow() {
        isNavigationArrowVisible = true;
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.drawable.navigation_next_item);
    }

    /**
     * Tinted with the theme button color in onBindFinished if still visible.
     */
    public void showTopRightImage(int imageResId){
        topRightImage.setVisibility(View.VISIBLE);
        topRightImage.setImageResource(imageResId);
    }

    /**
     * Call before filling a reused cell. It hides every part, undoes what the setters changed
     * beyond visibility, rebuilds the text layout rules and reapplies the theme.
     */
    public void prepare() {
        hideAll();
        isNavigationArrowVisible = false;
        // Clears the arrow tint and the cart styling (background, padding, click handling, size
        // and margin) so nothing from a previous bind carries over.
        rightImageView.clearColorFilter();
        rightImageView.setBackground(null);
        rightImageView.setPadding(0, 0, 0, 0);
        rightImageView.setOnClickListener(null);
        rightImageView.setClickable(false);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        rightParams.width = LayoutParams.WRAP_CONTENT;
        rightParams.height = LayoutParams.WRAP_CONTENT;
        rightParams.rightMargin = 0;
        ((RelativeLayout.LayoutParams) leftImageView.getLayoutParams()).topMargin = 0;
        centerTV.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        centerTV.setGravity(Gravity.TOP | Gravity.START);
        textHolder.setMinimumHeight(0);
        // Rebuilds the text rules, which onBindFinished may have cleared, then applies the theme
        // to the container.
        setupTextHolderLayout();
        appThemeService.setTheme(container);
    }

    private void setupTextHolderLayout() {
        // Fresh params each time, so rules cleared in an earlier bind are not inherited. The text
        // sits below the header and between the two images, and START_OF/END_OF are added only on
        // API 17 and later, where those rules exist.
        RelativeLayout.LayoutParams textHolderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textHolderParams.addRule(RelativeLayout.BELOW, R.id.siaCellHeader);
        textHolderParams.addRule(RelativeLayout.LEFT_OF, R.id.siaCellRightImage);
        textHolderParams.addRule(RelativeLayout.RIGHT_OF, R.id.siaCellLeftImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textHolderParams.addRule(RelativeLayout.START_OF, R.id.siaCellRightImage);
            textHolderParams.addRule(RelativeLayout.END_OF, R.id.siaCellLeftImage);
        }
        textHolder.setLayoutParams(textHolderParams);
    }

    /**
     * Changes only visibility; prepare undoes the other changes.
     */
    public void hideAll() {
        headerTV.setVisibility(GONE);
        bodyHeaderTV.setVisibility(GONE);
        bodyTV.setVisibility(GONE);
        centerTV.setVisibility(GONE);
        bottomTV.setVisibility(GONE);
        leftImageView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);
        leftFooterTV.setVisibility(GONE);
        rightFooterTV.setVisibility(GONE);
        footerContainer.setVisibility(GONE);
        badgeView.setVisibility(GONE);
        topRightImage.setVisibility(GONE);
    }

    public void onBindFinished(ISiaCellModel model) {
        this.model = model;
        // Tinting happens here, after the setters, because prepare clears the arrow's color
        // filter.
        if (isNavigationArrowVisible) {
            rightImageView.setColorFilter(appTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        }
        if(topRightImage.getVisibility() == View.VISIBLE){
            topRightImage.setColorFilter(appTheme.getButtonColor(), PorterDuff.Mode.SRC_IN);
        }
        // adjusts position of text when no image is set (hide image) but navigation arrow is set (small image)
        if (leftImageView.getVisibility() == GONE && bodyTV.getVisibility() == VISIBLE && rightImageView.getVisibility() == VISIBLE) {
            RelativeLayout.LayoutParams textHolderParams = (RelativeLayout.LayoutParams) textHolder.getLayoutParams();
            // An anchor of 0 drops the rule, leaving only BELOW the header; the next prepare
            // restores the full set.
            textHolderParams.addRule(RelativeLayout.LEFT_OF, 0);
            textHolderParams.addRule(RelativeLayout.RIGHT_OF, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textHolderParams.addRule(RelativeLayout.START_OF, 0);
                textHolderParams.addRule(RelativeLayout.END_OF, 0);
            }
            textHolder.setLayoutParams(textHolderParams);
        }
    }

    private void setTypefaceStyle(TextView textView, Integer typefaceStyle) {
        // Accepts Typeface styles 0-3: NORMAL, BOLD, ITALIC, BOLD_ITALIC
        if (typefaceStyle == null || typefaceStyle < Typeface.NORMAL || typefaceStyle > Typeface.BOLD_ITALIC) return;
        // A null style or one outside 0-3 (for example 4 or -1) leaves the typeface as it is, and
        // prepare never resets typefaces, so a style from an earlier bind stays until a valid one
        // is passed.
        textView.setTypeface(null, typefaceStyle);
    }

}
