/*
 * Downloads pdfUrl on a background thread into a cache file, renders each page into a bitmap as
 * wide as the screen, then hands the bitmaps to the UI thread. The rendered list is kept in a
 * field, so when views are bound again on the same instance the pages are shown without another
 * download. An empty document or any exception ends in the failure message.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * In-app PDF viewer: downloads pdfUrl into the cache directory and shows every page as an image
 * (rendered with PdfRenderer, page width = screen width). A failed download or render shows a
 * message instead.
 */
@EFragment(R.layout.fragment_pdf_viewer)
public class PDFViewerFragment extends ContentFragmentBase {

    @FragmentArg
    protected String pdfUrl;

    @ViewById(R.id.pdfViewerPages)
    protected LinearLayout pagesContainer;
    @ViewById(R.id.pdfViewerProgress)
    protected ProgressBar progressBar;
    @ViewById(R.id.pdfViewerMessage)
    protected TextView messageView;

    /**
     * Null until the first successful render. afterViews checks it to avoid downloading again.
     */
    private List<Bitmap> pages;

    @AfterViews
    protected void afterViewsPDFViewerFragment() {
        if (pages != null) {
            showPages(pages);
        } else {
            // The cache directory and screen width are read here on the UI thread and passed in,
            // so the background method needs no Context.
            loadPdf(getContext().getCacheDir(), getResources().getDisplayMetrics().widthPixels);
        }
    }

    @Background
    protected void loadPdf(File cacheDir, int pageWidth) {
        try {
            // The name comes from the URL's hash, so the same URL always writes to the same cache
            // file, overwriting it on each download.
            File file = download(pdfUrl, new File(cacheDir, "pdf_" + Math.abs(pdfUrl.hashCode()) + ".pdf"));
            List<Bitmap> rendered = render(file, pageWidth);
            // A document with zero pages counts as a failure, so the user sees the message rather
            // than a blank screen.
            if (rendered.isEmpty()) {
                showFailure();
            } else {
                showPages(rendered);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailure();
        }
    }

    private static File download(String url, File target) throws IOException {
        // execute blocks until the response arrives, which is acceptable only because this runs on
        // the background thread.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx status or a missing body becomes an IOException, which loadPdf catches and
            // shows as the failure message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            // The response is closed even when the status check or the copy throws.
            response.close();
        }
        return target;
    }

    private static List<Bitmap> render(File file, int pageWidth) throws IOException {
        List<Bitmap> bitmaps = new ArrayList<>();
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(descriptor);
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Bitmap.createBitmap rejects a zero size, so both dimensions are kept at 1 or
                // more.
                int width = Math.max(1, pageWidth);
                // Height keeps the page's aspect ratio. The long product avoids int overflow, and
                // the max guards against dividing by zero. Example: width 1080 and a 612 by 792
                // page give 1080*792/612 = 1397.
                int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // render draws onto the existing pixels, so the bitmap is filled white first to
                // avoid transparent page areas.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close();
                bitmaps.add(bitmap);
            }
        } finally {
            renderer.close();
        }
        return bitmaps;
    }

    @UiThread
    protected void showPages(List<Bitmap> rendered) {
        // Stored before the view check, so pages rendered while no view is bound are shown by the
        // next afterViews.
        pages = rendered;
        if (pagesContainer == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        pagesContainer.removeAllViews();
        for (Bitmap bitmap : rendered) {
            ImageView imageView = new ImageView(getContext());
            // With full width and WRAP_CONTENT height, adjustViewBounds lets each page keep the
            // bitmap's aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            pagesContainer.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @UiThread
    protected void showFailure() {
        // With no bound view there is nothing to update.
        if (messageView == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }
}
