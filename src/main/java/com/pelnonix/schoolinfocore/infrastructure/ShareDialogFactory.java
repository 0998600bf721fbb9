package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens the system share chooser for something that can be shared.
 */
@EBean
public class ShareDialogFactory {

    /** What a share offers: its text, subject, link and the chooser's title (a string resource). */
    public interface ICanBeShared {
        String getShareBody();

        String getShareSubject();

        String getShareLink();

        int getShareDialogTitleId();
    }

    @RootContext
    protected Context context;

    /**
     * The shared text is the body followed by the link, when there is one.
     */
    public void showShareDialogFor(ICanBeShared shareable) {
        String text = shareable.getShareBody();
        if (shareable.getShareLink() != null && !shareable.getShareLink().isEmpty()) {
            text = text + " " + shareable.getShareLink();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareable.getShareSubject());
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, context.getString(shareable.getShareDialogTitleId()));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
