/*
 * Loads the picture list through its adapter as soon as injection finishes, then on view creation
 * wires taps and binds the adapter to the inherited list view. A tap casts the cell's model to
 * PictureDataNode and hands it to the static openPicture, which needs only the activity and the
 * picture, so other screens can call it too. The fragment's destroy is forwarded to the adapter.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.PictureListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the pictures; a tap shows the picture full-size with its caption.
 */
@EFragment(R.layout.fragment_generic_list)
public class PicturesFragment extends OfflineFragmentBase {

    @Bean
    protected PictureListItemAdapter pictureListItemAdapter;

    /**
     * Loading starts here, before the views exist; binding the adapter to the list waits for
     * afterViews.
     */
    @AfterInject
    protected void afterInjectPicturesFragment() {
        pictureListItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsPicturesFragment() {
        pictureListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // The cast holds only while this adapter's cells carry PictureDataNode models.
                openPicture(mainActivity, (PictureDataNode) model);
            }
        });

        // The callback turns on the inherited filter for this adapter; when it runs is up to
        // initAdapter.
        pictureListItemAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(pictureListItemAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the destroy to the adapter after the base class's own teardown.
        pictureListItemAdapter.onDestroy();
    }

    /**
     * Shows the picture full-screen over the activity, with its caption (or name); a tap closes
     * it. Returns the shown dialog.
     */
    public static Dialog openPicture(MainActivity activity, PictureDataNode picture) {
        // Final so the tap listener below can dismiss it; the full-screen, no-title theme lets the
        // picture cover the whole activity.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Inflated with no parent; the dialog becomes its parent at setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.picture_view, null);
        ImageView imageView = view.findViewById(R.id.pictureViewImage);
        TextView captionView = view.findViewById(R.id.pictureViewCaption);

        SiaGlide.load(activity, imageView, UrlUtils.getFileResourceUrl(picture.getImageId()));
        // A null or empty caption falls back to the name: caption "" with name "Prom" shows
        // "Prom".
        captionView.setText(StringUtils.isNullOrEmpty(picture.getCaption()) ? picture.getName() : picture.getCaption());

        // A tap on the root view closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
