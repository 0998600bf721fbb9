/*
 * Shows one level of the document tree in a filterable list. The parent folder is set before
 * creation, and the adapter is pointed at it and starts loading right after injection. Once the
 * views exist, the tap handler and the recycler view are wired. A folder tap builds a new instance
 * of this class with setParentDocument, so each nesting level is its own fragment on the
 * activity's stack. A file tap hands the file to FileService, and onDestroy releases the adapter.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DocumentListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Lists the documents. A folder opens a nested copy of this screen on its children; a file is
 * downloaded and opened through FileService.
 */
@EFragment(R.layout.fragment_generic_list)
public class DocumentsFragment extends OfflineFragmentBase {

    @Bean
    protected DocumentListItemAdapter documentListItemAdapter;
    @Bean
    protected FileService fileService;

    private DocumentDataNode parentDocument;

    /**
     * Must be called before the fragment is created; null shows the top level.
     */
    public void setParentDocument(DocumentDataNode parentDocument) {
        // This is a plain field, not a fragment argument. It is read only by
        // afterInjectDocumentsFragment on this instance.
        this.parentDocument = parentDocument;
    }

    @AfterInject
    protected void afterInjectDocumentsFragment() {
        // The parent has to reach the adapter before loadItems, so the load reads that folder's
        // children.
        if (parentDocument != null) {
            documentListItemAdapter.setParentNode(parentDocument);
        }
        documentListItemAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsDocumentsFragment() {
        documentListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                DocumentDataNode document = (DocumentDataNode) model;
                if (!document.isLeaf()) {
                    // The folder's name becomes the new screen's title, which ContentFragmentBase
                    // sets on the activity once that screen's views exist.
                    DocumentsFragment fragment = DocumentsFragment_.builder().title(document.getName()).build();
                    fragment.setParentDocument(document);
                    // The tag carries the node id, so each folder level gets its own tag: a folder
                    // with node id 42 opens under "Documents_42".
                    mainActivity.openFragment(fragment, true, "Documents_" + document.getNodeId());
                } else if (document.getFile() != null) {
                    fileService.downloadAndOpenSiaFile(document.getFile());
                }
            }
        });

        // The filter is turned on only from this callback, so the filter field stays off until
        // initAdapter runs it.
        documentListItemAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(documentListItemAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released after the fragment's own teardown.
        documentListItemAdapter.onDestroy();
    }
}
