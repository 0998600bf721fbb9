package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.NewsNotificationReceivedEvent;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;

import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Home screen: the news feed of {@link NewsFragment} (its {@code newsId} argument, as from a
 * push notification, opens that item's details at once). Home here has no header or slides, so
 * their events change nothing. The event index lists all seven handlers on this class, so they are
 * declared here; the news ones defer to NewsFragment, which also does the Bus registration.
 */
@EFragment(R.layout.fragment_news)
public class HomeFragment extends NewsFragment {

    @Subscribe
    public void onAbDaysChanged(AbDaysChangedEvent event) {
        // no A/B-day header on this Home
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        super.onContentRefreshCompleted(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        super.onContentUpToDate(event);
    }

    @Subscribe
    public void onNoHomeHeaderAvailable(NoHomeHeaderAvailableEvent event) {
        // no header on this Home
    }

    @Subscribe
    public void onNewsfeedSlidesChanged(NewsfeedSlidesChangedEvent event) {
        // no slides on this Home
    }

    @Override
    @Subscribe
    public void onNewsNotificationReceived(NewsNotificationReceivedEvent event) {
        super.onNewsNotificationReceived(event);
    }

    @Override
    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        super.onNewsChanged(event);
    }
}
