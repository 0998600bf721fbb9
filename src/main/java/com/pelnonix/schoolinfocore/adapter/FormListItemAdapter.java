/*
 * Cell adapter for FormDataNode lists that refreshes its rows from each FormsChangedEvent, with
 * FormDiffUtilCallback comparing the old and new items.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.FormDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.FormsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.FormDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class FormListItemAdapter extends SiaCellAdapter<FormDataNode> {

    /**
     * Returns the element class explicitly because the generic type is erased at runtime.
     */
    @Override
    public Class<FormDataNode> getParameterClass() {
        return FormDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<FormDataNode> oldItems, List<FormDataNode> newItems) {
        return new FormDiffUtilCallback(oldItems, newItems);
    }

    /**
     * Receives events only while registered with an EventBus; the event's items go to
     * refreshItems.
     */
    @Subscribe
    public void onFormsUpdated(FormsChangedEvent event) {
        refreshItems(event.getItems());
    }

}
