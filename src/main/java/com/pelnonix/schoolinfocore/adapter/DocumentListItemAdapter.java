/*
 * Cell adapter for DocumentDataNode lists that refreshes its rows from each DocumentsChangedEvent,
 * with DocumentDiffUtilCallback comparing the old and new lists.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DocumentDiffUtilCallback;
import com.pelnonix.schoolinfocore.event.content.DocumentsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class DocumentListItemAdapter extends SiaCellAdapter<DocumentDataNode> {

    /**
     * Gives the base adapter the element class at runtime, since the type argument is erased.
     */
    @Override
    public Class<DocumentDataNode> getParameterClass() {
        return DocumentDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<DocumentDataNode> oldItems, List<DocumentDataNode> newItems) {
        return new DocumentDiffUtilCallback(oldItems, newItems);
    }

    /**
     * Called only while this adapter is registered with an EventBus.
     */
    @Subscribe
    public void onDocumentsUpdated(DocumentsChangedEvent event) {
        refreshItems(event.getItems());
    }
}
