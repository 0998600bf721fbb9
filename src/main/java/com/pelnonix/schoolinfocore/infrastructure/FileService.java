/*
 * Runs the whole download on a background thread: it broadcasts show-progress, fetches the file
 * resource url with one shared OkHttp client, copies the body into cache/files, picks a MIME type
 * and fires a view intent with read permission on a FileProvider uri. Hide-progress is broadcast
 * on every path after the start, failures included. A null file or an empty file id returns before
 * any progress is shown.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.SiaFile;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file resource into the cache directory and opens it in a viewer app for its MIME
 * type (images, PDFs), shared through the app's FileProvider.
 */
@EBean
public class FileService {

    /**
     * One client for all downloads, so its connection pool and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @RootContext
    protected Context context;

    @Bean
    protected Toaster toaster;

    @Background
    public void downloadAndOpenSiaFile(SiaFile file) {
        if (file == null || StringUtils.isNullOrEmpty(file.getFileId())) {
            return;
        }
        ProgressIntentReceiver.broadcastProgressShowIntent(context);
        Request request = new Request.Builder().url(UrlUtils.getFileResourceUrl(file.getFileId())).build();
        // Try-with-resources closes the response and its body on every path.
        try (Response response = CLIENT.newCall(request).execute()) {
            // An HTTP error status or a missing body shows a toast; the finally block still hides
            // the progress.
            if (!response.isSuccessful() || response.body() == null) {
                toaster.showToast(R.string.something_went_wrong_try_again);
                return;
            }
            File directory = new File(context.getCacheDir(), "files");
            directory.mkdirs();
            String name = StringUtils.isNullOrEmpty(file.getName()) ? file.getFileId() : file.getName();
            // Falls back to the file id when there is no name and keeps only the last path
            // segment, so docs/menu.pdf is written as menu.pdf; an existing file of that name is
            // overwritten.
            File target = new File(directory, new File(name).getName());
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            String mimeType = file.getContentType();
            if (StringUtils.isNullOrEmpty(mimeType)) {
                // Used only when the file has no content type: parameters are dropped, e.g.
                // "text/html; charset=utf-8" gives text/html, and a missing header gives
                // application/octet-stream.
                String header = response.header("Content-Type", "application/octet-stream");
                mimeType = header.split(";")[0].trim();
            }
            open(target, mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.showToast(R.string.something_went_wrong_try_again);
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
    }

    private void open(File file, String mimeType) {
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws and the catch shows the toast.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // NEW_TASK lets the root context, which may not be an activity, start the viewer; the
        // grant lets the viewer read the uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
