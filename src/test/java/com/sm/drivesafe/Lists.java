/*
 * Test helper that forces a RecyclerView through a full measure and layout pass, then returns the
 * view bound at the given adapter position.
 */
package com.sm.drivesafe;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of a list, laid out on a screen 1080 pixels wide and tall enough for every row.
 */
public final class Lists {
    private Lists() {
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position when no holder exists, for example for a position past the
        // adapter's end.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
