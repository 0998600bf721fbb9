/*
 * Static helpers that each wrap one platform call: building dialogs and intents, starting
 * activities, looking up resources, hiding the keyboard and formatting colours and HTML. They keep
 * no state, and most take the Context or Activity they work on as an argument.
 */
package com.pelnonix.schoolinfocore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.R;

/**
 * Small helpers for dialogs, intents, the keyboard, resources and HTML.
 */
public class Utils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static Dialog getNetworkUnreachableDialog(Context context) {
        // An OK button with no listener just closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.no_network_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Opens the URL in whatever app handles it; throws ActivityNotFoundException when none does.
     */
    public static void openUrlInExternalApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets a Context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the URL in a browser; nothing happens when no browser is installed.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browsable category limits the targets to apps that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string resource with that name, or the name itself when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        // getIdentifier returns 0 when no string has that name, which selects the fallback below.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId == 0 ? name : context.getString(resId);
    }

    /**
     * Shows the message as a toast; may be called from any thread.
     */
    public static void showMessage(final Context context, final String message) {
        // Posting to the main looper lets background threads call this method; the toast is shown
        // on a later pass of the UI thread, even when the call comes from that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives a window token for the same window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** "#RRGGBB", alpha dropped. */
    public static String convertColorToHexString(int color) {
        // The mask keeps only the RGB bits: 0x803366CC becomes "#3366CC".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static String getHtmlWrapperForLoginHelp(String content, String css) {
        // The viewport tag makes the page use the device width. The css text is put inside the
        // style element unchanged, and null content gives an empty body.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>" + css + "</style></head><body>" + (content == null ? "" : content) + "</body></html>";
    }

    public static Intent getEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type narrows the chooser to email apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The CC extra is added only when a CC address is given.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        return intent;
    }

    /**
     * Opens the dialer with the number; every "tel:" in it is removed first.
     */
    public static void callNumber(Activity activity, String phone) {
        // Removing the prefix stops it from appearing twice: both "tel:555" and "555" dial
        // "tel:555".
        String number = phone.replace("tel:", "");
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both the large and the extra-large size classes count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * An intent that opens the page in the installed, enabled Facebook app, or null when there is none.
     */
    public static Intent newFacebookIntentIfAvailable(PackageManager pm, String url) {
        try {
            // A package that is not installed throws NameNotFoundException, and a disabled one
            // fails the next check; both return null.
            ApplicationInfo info = pm.getApplicationInfo(FACEBOOK_PACKAGE, 0);
            if (!info.enabled) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The page URL is appended to the app's link as it is.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + url));
    }
}
