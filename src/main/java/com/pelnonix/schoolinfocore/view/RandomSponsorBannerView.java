/*
 * Shows a banner image for the sponsor returned by the REST service's getRandomSponsor call for
 * the current organization, sized to the screen width, and opens the sponsor's target when tapped.
 * afterViews sizes the image, colors the container and installs the click handler, then starts
 * loadRandomSponsor on a background thread. loadRandomSponsorDone then picks the phone or tablet
 * banner url on the UI thread and loads it with Glide. calculateBackgroundColor works out a
 * dominant color off the UI thread, and onBackgroundColorCalculated sets that color and the bitmap
 * and shows the view. The sponsor field is written by the background load and read by the click
 * handler and trackClick, while the hidden flag can block the view from being shown at any point
 * in this chain.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.random_sponsor_banner)
public class RandomSponsorBannerView extends LinearLayout {
    /**
     * Kept from the constructor because the click handler navigates only when this is a
     * MainActivity, and the Glide load is bound to it.
     */
    private final Context context;

    @Bean protected RestService restService;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected ContentManager contentManager;
    @Bean protected NetworkCheckerService networkCheckerService;

    @ViewById protected LinearLayout randomSponsorBannerContainer;
    @ViewById protected ImageView randomSponsorBannerImage;

    /**
     * Null until loadRandomSponsor succeeds, and stays null if the request fails; the click
     * handler ignores taps while it is null.
     */
    private Sponsor sponsor;
    /**
     * When true, show() does nothing and loadRandomSponsorDone hides the view instead of loading
     * the image, so it must be set before the load finishes to prevent the banner from appearing.
     */
    private boolean hidden;
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public RandomSponsorBannerView(Context context) {
        super(context);
        this.context = context;
    }

    public RandomSponsorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @AfterViews protected void afterViews() {
        // Without a network the banner is hidden and no sponsor is requested; in edit mode the
        // network check is skipped.
        if (!isInEditMode() && !networkCheckerService.hasNetwork()) {
            hide();
            return;
        }

        // Keeps the banner's aspect ratio at the screen width: a phone 1080 wide gives 1080 / 640
        // = 1.6875 and a height of 160 * 1.6875 = 270, while a tablet 1536 wide gives 1536 / 768 =
        // 2 and a height of 240. Math.ceil rounds any fraction up.
        float baseWidth = Utils.isTablet(context) ? 768F : 640F;
        float baseHeight = Utils.isTablet(context) ? 120F : 160F;
        float widthRatio = DisplayUtils.getScreenWidth() / baseWidth;
        float scaledHeight = baseHeight * widthRatio;
        randomSponsorBannerImage.getLayoutParams().height = (int) Math.ceil(scaledHeight);

        // Only the container takes the theme color here; the image itself gets the dominant-color
        // background once the bitmap arrives.
        randomSponsorBannerContainer.setBackgroundColor(organizationManager.getAppTheme().getAppBackgroundColor());

        randomSponsorBannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the sponsor has loaded does nothing.
                if (context != null && context instanceof MainActivity && sponsor != null) {
                    final MainActivity mainActivity = (MainActivity) context;
                    // A supply-list banner opens the supply lists screen and records no hit.
                    // Otherwise the url opens in an external browser if the sponsor or the app
                    // settings ask for it, or else in the in-app WebFragment, and both of those
                    // paths record a hit.
                    if (sponsor.isSupplyListBanner()) {
                        mainActivity.openFragment(SupplyListsFragment_.builder()
                                .title(mainActivity.getString(R.string.Supply_Lists))
                                .build());

                    } else if (sponsor.isOpenInBrowser() || organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
                        // If the url cannot be parsed or no activity handles it, the exception is
                        // swallowed and the hit is still tracked.
                        try {
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.getUrl())));
                        } catch (Exception ignored) {}
                        trackClick();

                    } else {
                        WebFragment.openUrl(mainActivity, sponsor.getName(), sponsor.getUrl());
                        trackClick();
                    }
                }
            }
        });

        loadRandomSponsor();
    }

    /**
     * Runs off the UI thread and reports the hit for the current organization and sponsor id;
     * failures are only printed or ignored, so a tap never fails because of tracking.
     */
    @Background protected void trackClick() {
        try {
            restService.instance().sponsorHit(organizationManager.getCurrentOrgId(), sponsor.getId());
        } catch (RestException e) {
            e.printStackTrace();
        } catch (Exception ignored) {}
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    /**
     * Runs off the UI thread. If the request throws, sponsor keeps its earlier value, and
     * loadRandomSponsorDone still runs, which hides the banner when no usable url results.
     */
    @Background protected void loadRandomSponsor() {
        try {
            sponsor = restService.instance().getRandomSponsor(organizationManager.getCurrentOrgId());
        } catch (RestException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }

        // Any exception while handing off to loadRandomSponsorDone is logged with its stack trace,
        // and the banner is hidden.
        try {
            loadRandomSponsorDone();
        } catch (Exception e) {
            Log.e(getClass().toString(), Arrays.toString(e.getStackTrace()));
            hide();
        }
    }

    @UiThread public void hide() {
        setVisibility(GONE);
    }

    @UiThread public void show() {
        // The hidden flag overrides any request to show the banner.
        if (hidden) return;
        setVisibility(VISIBLE);
    }

    @UiThread protected void loadRandomSponsorDone() {
        if (hidden) {
            hide();
            return;
        }

        boolean isTablet = Utils.isTablet(getContext());
        String url = null;
        // A url is built only when there is a sponsor and the banner for this device type is
        // non-empty. There is no fallback, so a tablet whose sponsor has only a phone banner keeps
        // url null and the view is hidden.
        if (sponsor != null && (!isTablet || !StringUtils.isNullOrEmpty(sponsor.getBannerTabletUrl())) && (isTablet || !StringUtils.isNullOrEmpty(sponsor.getBannerUrl()))) {
            if (isTablet) {
                url = UrlUtils.getFileResourceUrl(sponsor.getBannerTabletUrl());
            } else {
                url = UrlUtils.getFileResourceUrl(sponsor.getBannerUrl());
            }
        }

        if (url != null) {
            // Adds the screen width only if no width parameter is present, e.g. a 1080-wide screen
            // gives ...?width=1080.
            if (!url.contains("?width=")) {
                url = url + "?width=" + DisplayUtils.getScreenWidth();
            }
            // The bitmap goes to calculateBackgroundColor rather than straight into the view, so
            // the image and its background color are set together in onBackgroundColorCalculated.
            GlideApp.with(context).asBitmap()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .priority(Priority.HIGH)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> t) {
                            calculateBackgroundColor(resource);
                        }
                    });
        } else {
            hide();
        }
    }

    /**
     * Runs on a background thread; the theme's background color is passed to
     * DisplayUtils.getDominantColor along with the bitmap.
     */
    @Background protected void calculateBackgroundColor(Bitmap bitmap) {
        onBackgroundColorCalculated(bitmap, DisplayUtils.getDominantColor(bitmap, organizationManager.getAppTheme().getAppBackgroundColor()));
    }

    /**
     * Back on the UI thread, the color fills the image view behind the bitmap, and show() still
     * respects the hidden flag.
     */
    @UiThread protected void onBackgroundColorCalculated(Bitmap bitmap, int backgroundColor) {
        randomSponsorBannerImage.setBackgroundColor(backgroundColor);
        randomSponsorBannerImage.setImageBitmap(bitmap);
        show();
    }
}
