/*
 * Concrete subclass of MapInfoWindow that inflates the info-window layout and assigns its four
 * view fields by id. build constructs and inflates in one step, and the inflated flag stops a
 * later framework call from inflating twice. No beans or click handlers are wired, so bind can be
 * called as soon as build returns.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapInfoWindow_
    extends MapInfoWindow
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MapInfoWindow_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the view already inflated, so the text and image fields are set before bind is
     * called.
     */
    public static MapInfoWindow build(Context context) {
        MapInfoWindow_ instance = new MapInfoWindow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.map_info_window, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while it registers itself; then the previous one is
        // put back, so listeners of other views under construction are not mixed in.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Fired once from onFinishInflate after inflation; an id missing from the layout leaves its
     * field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        infoWindowTitle = ((TextView) hasViews.internalFindViewById(R.id.infoWindowTitle));
        infoWindowImage = ((ImageView) hasViews.internalFindViewById(R.id.infoWindowImage));
        infoWindowAddress1 = ((TextView) hasViews.internalFindViewById(R.id.infoWindowAddress1));
        infoWindowAddress2 = ((TextView) hasViews.internalFindViewById(R.id.infoWindowAddress2));
    }

}
