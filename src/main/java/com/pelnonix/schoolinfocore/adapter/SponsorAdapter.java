/*
 * Keeps an owned list of Sponsor models and shows each one as a SiaCell row. Lists come in through
 * setSponsors, either from a caller or from onSponsorsUpdated. After the list is copied in on the
 * UI thread, the whole view is refreshed. onBindViewHolder and getItemCount read that same list,
 * so the rows and the count stay in step. A tap on a row is passed on as that row's Sponsor to the
 * click listener, if one is set.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.content.SponsorsChangedEvent;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the organization's sponsors as cells (banner image and name). New sponsor lists arrive as
 * SponsorsChangedEvent while the adapter is registered on the Bus.
 */
@EBean
public class SponsorAdapter extends SiaRecyclerViewAdapterBase<SiaCellViewHolder> {

    @RootContext
    protected Context context;

    /**
     * getSponsors returns this same instance, so changes made through that reference do not
     * trigger notifyDataSetChanged.
     */
    private final List<Sponsor> sponsors = new ArrayList<>();
    /**
     * Optional; stays null until setClickListener is called.
     */
    private IClickListener<Sponsor> clickListener;

    public void setClickListener(IClickListener<Sponsor> clickListener) {
        this.clickListener = clickListener;
    }

    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    /**
     * Replaces the shown sponsors on the UI thread; null leaves them unchanged.
     */
    @UiThread
    public void setSponsors(List<Sponsor> newSponsors) {
        if (newSponsors == null) {
            return;
        }
        // The items are copied into the owned list instead of keeping newSponsors, so later edits
        // to the caller's list don't change rows already counted. An empty list clears every row.
        sponsors.clear();
        sponsors.addAll(newSponsors);
        notifyDataSetChanged();
    }

    @Subscribe
    public void onSponsorsUpdated(SponsorsChangedEvent event) {
        // Goes through setSponsors, so an event with null items is ignored and the update is moved
        // to the UI thread.
        setSponsors(event.getItems());
    }

    @Override
    public SiaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same cell type, so viewType is not used.
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(SiaCellViewHolder holder, int position) {
        // Held final so the tap handler reports the sponsor bound at this moment; the clicked
        // model passed to onClick is ignored.
        final Sponsor sponsor = sponsors.get(position);
        holder.bind(sponsor, new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel clicked, SiaCell cell) {
                // The listener is read when the tap happens, so one set after binding still gets
                // taps. With none set, the tap is dropped.
                if (clickListener != null) {
                    clickListener.onClick(sponsor);
                }
            }
        }, null);
    }

    @Override
    public int getItemCount() {
        return sponsors.size();
    }
}
