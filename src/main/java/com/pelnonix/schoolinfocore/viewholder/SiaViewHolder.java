package com.pelnonix.schoolinfocore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder of the app's lists. A row may run view animations; setDisableAnimation(true)
 * stops any that is running on the row and marks the row as not to be animated.
 */
public class SiaViewHolder extends RecyclerView.ViewHolder {

    private boolean disableAnimation;

    public SiaViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isDisableAnimation() {
        return disableAnimation;
    }

    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
        if (disableAnimation) {
            itemView.clearAnimation();
            itemView.animate().cancel();
        }
    }
}
