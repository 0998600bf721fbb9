/*
 * Shows the district welcome screen with two themed choices: setting up now, which opens the
 * organization selector, or skipping, which starts the app with only the district's primary
 * organization. Colors come from the activity's AppTheme and text from its DistrictSetupModel,
 * both read when the views are bound. getPrimaryOrg links the two paths: at binding time it
 * decides whether the skip choice is shown, and the skip click calls it again to build the list it
 * passes on.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_district_setup_main)
public class DistrictSetupMainFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.districtHeaderImage)
    protected ImageView headerImage;

    @ViewById(R.id.districtWelcomeTitle)
    protected TextView welcomeTitle;

    @ViewById(R.id.districtSetupNowText)
    protected TextView setupNowText;

    @ViewById(R.id.districtSetupNowInfoText)
    protected TextView setupNowInfoText;

    @ViewById(R.id.districtSetupNowContainer)
    protected LinearLayout setupNowContainer;

    @ViewById(R.id.districtSkipSetupText)
    protected TextView skipSetupText;

    @ViewById(R.id.districtSkipSetupInfoText)
    protected TextView skipSetupInfoText;

    @ViewById(R.id.districtSkipSetupContainer)
    protected LinearLayout skipSetupContainer;

    @Bean
    protected PreferencesManager preferencesManager;

    @Click(R.id.districtSetupNowContainer)
    protected void onSetupNowClick() {
        // The navigation is wrapped in a Runnable handed to AnimationHelper.animateClick, so the
        // selector fragment is built and opened through the activity from that callback rather
        // than directly in the click handler.
        AnimationHelper.animateClick(setupNowContainer, new Runnable() {
            @Override
            public void run() {
                DistrictSetupOrganizationSelectorFragment fragment = DistrictSetupOrganizationSelectorFragment_.builder().build();
                districtSetupActivity.openFragment(fragment);
            }
        });
    }

    @Click(R.id.districtSkipSetupContainer)
    protected void onSkipSetupClick() {
        AnimationHelper.animateClick(skipSetupContainer, new Runnable() {
            @Override
            public void run() {
                // Builds a one-element list holding the primary organization for the activity;
                // afterViews sets this container to GONE when getPrimaryOrg returns null.
                List<PortalAppModel> orgs = new ArrayList<>();
                orgs.add(getPrimaryOrg());
                districtSetupActivity.selectOrganizationsAndStart(orgs);
            }
        });
    }

    @AfterViews
    protected void afterViewsDistrictSetupMainFragment() {
        AppTheme appTheme = districtSetupActivity.getAppTheme();
        DistrictSetupModel districtSetupModel = districtSetupActivity.getDistrictSetupModel();

        // The header height is set on the layout params before the image load is requested.
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();
        SiaGlide.load(districtSetupActivity, headerImage, UrlUtils.getFileResourceUrl(districtSetupModel.getDistrictModel().getHeaderId()));

        welcomeTitle.setTextColor(appTheme.getNavbarTextColor());
        // welcome_to_app is used as a format string with the district name as its only argument.
        welcomeTitle.setText(String.format(getString(R.string.welcome_to_app), districtSetupModel.getDistrictModel().getName()));

        setupNowContainer.setClickable(true);
        setupButtonBackground(setupNowContainer);
        setupNowText.setTextColor(appTheme.getNavbarTextColor());
        // The layout's default subtitle stays unless the district supplies a non-empty one; the
        // skip subtitle below follows the same rule.
        if(!StringUtils.isNullOrEmpty(districtSetupModel.getDistrictModel().getSetupNowSubtitle())) {
            setupNowInfoText.setText(districtSetupModel.getDistrictModel().getSetupNowSubtitle());
        }
        setupNowInfoText.setTextColor(appTheme.getNavbarTextColor());

        // With a primary organization both buttons get the tinted background and theme text
        // colors; without one the skip button is removed and the setup label switches to
        // lets_get_started, leaving it the only choice.
        PortalAppModel defaultOrg = getPrimaryOrg();
        if(defaultOrg != null) {
            skipSetupContainer.setClickable(true);
            setupButtonBackground(skipSetupContainer);
            skipSetupText.setTextColor(appTheme.getNavbarTextColor());
            if (!StringUtils.isNullOrEmpty(districtSetupModel.getDistrictModel().getSkipSetupSubtitle())) {
                skipSetupInfoText.setText(districtSetupModel.getDistrictModel().getSkipSetupSubtitle());
            }
            skipSetupInfoText.setTextColor(appTheme.getNavbarTextColor());
        }else{
            // Without a primary organization there is nothing to skip to
            skipSetupContainer.setVisibility(View.GONE);
            setupNowText.setText(R.string.lets_get_started);
        }
    }

    private void setupButtonBackground(LinearLayout containerLayout) {
        // SRC_IN keeps the drawable's alpha, so its outline stays while all of its color is
        // replaced by the theme's navbar color.
        Drawable buttonBackground = ContextCompat.getDrawable(containerLayout.getContext(), R.drawable.login_primary_button_background);
        buttonBackground.setColorFilter(districtSetupActivity.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);
        containerLayout.setBackground(buttonBackground);
    }

    /**
     * Scans in list order and returns the first organization flagged as primary; for [A,
     * B(primary), C(primary)] it returns B, and with none flagged it returns null.
     */
    private PortalAppModel getPrimaryOrg(){
        List<PortalAppModel> portalAppModels = districtSetupActivity.getDistrictSetupModel().getDistrictModel().getOrganizations();
        for(PortalAppModel org : portalAppModels){
            if(org.isPrimarySite()){
                return org;
            }
        }
        return null;
    }
}
