/*
 * Base activity that shows and hides a subclass-supplied progress view when progress broadcasts
 * arrive, and clears focus from an EditText when the user touches outside it. The receiver is
 * registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
 * stopped have no effect. A subclass returning null from getProgressIndicatorView turns both
 * progress calls into no-ops.
 */
package com.pelnonix.schoolinfocore.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class ProgressActionBarActivity extends AppCompatActivity implements ProgressIntentReceiver.ProgressIntentReceivedCallbacks {
    //region Properties
    protected ProgressIntentReceiver progressIntentReceiver = new ProgressIntentReceiver();
    /**
     * When true, dispatchTouchEvent skips the focus clearing in this class and only passes the
     * event on.
     */
    public boolean disableTouchEventHandling = false;
    //endregion

    //region Constructors
    public ProgressActionBarActivity() {
        // The receiver's callbacks are set in the constructor, so it already points at this
        // activity before it is registered in onStart.
        this.progressIntentReceiver.setCallbacks(this);
    }
    //endregion

    //region Override
    @Override
    protected void onStart() {
        super.onStart();

        this.registerReceiver(this.progressIntentReceiver, ProgressIntentReceiver.getIntentFilter());
    }

    @Override
    protected void onStop() {
        // Unregistering in onStop mirrors the registration in onStart. Calls to these two methods
        // must stay paired, or unregisterReceiver throws.
        this.unregisterReceiver(this.progressIntentReceiver);

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    @UiThread
    public void showProgress() {
        if (this.getProgressIndicatorView() == null) {
            return;
        }

        this.getProgressIndicatorView().setVisibility(View.VISIBLE);
        // bringToFront draws the indicator above its sibling views.
        this.getProgressIndicatorView().bringToFront();
    }

    @Override
    @UiThread
    public void hideProgress() {
        if (this.getProgressIndicatorView() == null) {
            return;
        }
        this.getProgressIndicatorView().setVisibility(View.GONE);
    }
    //endregion

    //region Abstract
    abstract View getProgressIndicatorView();
    //endregion

    //region Helper functions
    protected void showStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    protected void hideStatusBar() {
        // Sets the fullscreen system UI flag and hides the action bar if there is one.
        // showStatusBar restores both.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
    //endregion

    public boolean dispatchTouchEvent(final MotionEvent ev) {
        if (this.disableTouchEventHandling) {
            return super.dispatchTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View focusView = this.getCurrentFocus();
            if (focusView instanceof EditText) {
                final Rect outRect = new Rect();
                focusView.getGlobalVisibleRect(outRect);
                // The field loses focus and the keyboard closes only when the down event lands
                // outside its visible bounds. A touch inside the field leaves it untouched.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    focusView.clearFocus();
                    // Setting both focusable flags to false and back to true leaves the field
                    // focusable, as before, after its focus has been cleared.
                    focusView.setFocusable(false);
                    focusView.setFocusableInTouchMode(false);
                    focusView.setFocusable(true);
                    focusView.setFocusableInTouchMode(true);
                    Utils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
