/*
 * Binds an ISiaCellModel onto a SiaCell and wires its click and long-click callbacks. Each bind
 * resets the cell, lets the model fill it and tells the cell the bind is done, then resets its
 * height. A tap plays a click animation before the listener runs.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class SiaCellViewHolder extends SiaViewHolder {
    private SiaCell siaCell;

    public SiaCell getSiaCell() {
        return siaCell;
    }

    public SiaCellViewHolder(SiaCell siaCell) {
        super(siaCell);
        this.siaCell = siaCell;
    }

    public void bind(final ISiaCellModel model, final ISiaCellClickListener siaCellClickListener, final ISiaCellLongClickListener siaCellLongClickListener) {
        // prepare runs before the model binds, and even when the model is null, so the cell is
        // reset before any new content goes in.
        siaCell.prepare();
        if (model != null) {
            model.bindToSIACell(siaCell);
            siaCell.onBindFinished(model);
            if (siaCell.getLayoutParams() != null) {
                // Height is set to WRAP_CONTENT after binding so the cell resizes to its new
                // content; the null check skips cells that have no layout params yet.
                siaCell.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                siaCell.requestLayout();
            }
        }

        if (siaCellClickListener != null) {
            siaCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AnimationHelper.animateClick(siaCell, new Runnable() {
                        @Override
                        public void run() {
                            // The listener runs from the animation's Runnable and gets the model
                            // captured at bind time, which may be null.
                            siaCellClickListener.onClick(model, siaCell);
                        }
                    });

                }
            });
        }

        if (siaCellLongClickListener != null) {
            siaCell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener's boolean is returned unchanged, so the listener decides
                    // whether the long press is consumed.
                    return siaCellLongClickListener.onLongClick(model, siaCell);
                }
            });
        }
    }
}
