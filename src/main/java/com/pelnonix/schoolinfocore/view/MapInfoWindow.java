/*
 * Fills a map marker's info window for either a location or a contact node, with a title, an
 * optional image and two address lines. Each bind sets the text views directly and, when the node
 * has an image path, starts an asynchronous Glide load into the image view. Once the image is
 * ready, a marker whose window is showing is hidden and shown again so the window is drawn with
 * the image. Both overloads build the city, state and zip line with the same string steps.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.map_info_window)
public class MapInfoWindow extends RelativeLayout {

    @ViewById
    protected TextView infoWindowTitle;

    @ViewById
    protected ImageView infoWindowImage;

    @ViewById
    protected TextView infoWindowAddress1;

    @ViewById
    protected TextView infoWindowAddress2;

    /**
     * Used as the context for the Glide request.
     */
    private Context context;

    public MapInfoWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(LocationDataNode node, final Marker marker) {
        // Without an icon URL no request is made and the image view is not touched.
        if (!StringUtils.isNullOrEmpty(node.getPushPinIconUrl())) {
            class MapInfoWindowRequestListener implements RequestListener<Drawable> {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its normal failure handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Hiding and re-showing makes the map draw the open window again, now with the
                    // loaded image; a closed window is left closed.
                    if (marker != null && marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                    // Returning false lets Glide still set the drawable into infoWindowImage.
                    return false;
                }
            }

            // The pin icon path is turned into an absolute URL; the contact overload uses the
            // file-resource helper instead.
            String url = UrlUtils.getAbsoluteUrl(node.getPushPinIconUrl());

            // DiskCacheStrategy.ALL keeps images in Glide's disk cache so reopening the window can
            // skip the network; dontAnimate sets the drawable without a transition.
            GlideApp.with(context)
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new MapInfoWindowRequestListener())
                    .into(infoWindowImage);
        }

        // Missing parts become empty strings, the parts are joined with commas, a doubled comma is
        // collapsed, and each comma gets a following space: city "Town", no state and zip "123"
        // give "Town,,123", then "Town,123", then "Town, 123".
        String city = node.getCity() == null ? "":node.getCity();
        String state = node.getState() == null ? "":node.getState();
        String zip = node.getZip() == null ? "":node.getZip();
        String address2 = (city + "," + state + "," + zip).replace(",,", ",").replace(",",", ");
        // Only a leading comma is stripped: no city, state "ST" and zip "123" give ",ST,123", then
        // ", ST, 123", then " ST, 123", keeping the space that followed the removed comma.
        if (address2.startsWith(",")) address2 = address2.substring(1);

        infoWindowTitle.setText(node.getName());
        infoWindowAddress1.setText(node.getAddress());
        infoWindowAddress2.setText(address2);
    }

    /**
     * Same steps as the location overload, except the image comes from the contact's image field.
     */
    public void bind(ContactDataNode node, final Marker marker) {
        if (!StringUtils.isNullOrEmpty(node.getImage())) {
            class MapInfoWindowRequestListener implements RequestListener<Drawable> {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (marker != null && marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                    return false;
                }
            }

            // The image path is resolved through the file-resource URL helper rather than the
            // absolute-URL helper.
            String url = UrlUtils.getFileResourceUrl(node.getImage());

            GlideApp.with(context)
                    .load(url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new MapInfoWindowRequestListener())
                    .into(infoWindowImage);
        }

        String city = node.getCity() == null ? "":node.getCity();
        String state = node.getState() == null ? "":node.getState();
        String zip = node.getZip() == null ? "":node.getZip();
        String address2 = (city + "," + state + "," + zip).replace(",,", ",").replace(",",", ");
        if (address2.startsWith(",")) address2 = address2.substring(1);

        infoWindowTitle.setText(node.getName());
        infoWindowAddress1.setText(node.getAddress());
        infoWindowAddress2.setText(address2);
    }
}
