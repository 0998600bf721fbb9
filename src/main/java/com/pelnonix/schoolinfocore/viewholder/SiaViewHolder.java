package com.pelnonix.schoolinfocore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder of the app's lists. A row may run view animations; setDisableAnimation(true)
 * stops any that is running on the row.
 */
public class SiaViewHolder extends RecyclerView.ViewHolder {

    public SiaViewHolder(View itemView) {
        super(itemView);
    }

    public void setDisableAnimation(boolean disableAnimation) {
        if (disableAnimation) {
            itemView.clearAnimation();
            itemView.animate().cancel();
        }
    }
}
