/*
 * Finds the note rows in a community feed's RecyclerView and reads their text for assertions. A
 * row counts as a note when it contains a favor view, so headers and other items are skipped. Only
 * children currently laid out are seen, so rows scrolled off screen are missing.
 */
package com.zaltarex.sport.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The note rows a community feed shows. */
public final class CommunitySupport {
    private CommunitySupport() {
    }

    /** The note rows on screen (those with a favor button), top to bottom. */
    public static List<View> noteRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Any child without a favor view is left out of the result.
            if (child.findViewById(com.zaltarex.sport.R.id.favor) != null) {
                rows.add(child);
            }
        }
        return rows;
    }

    /** The texts of the note rows on screen: their content. */
    public static List<String> noteTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View row : noteRows(list)) {
            // Every row that has a favor view is expected to have a content TextView too.
            texts.add(((TextView) row.findViewById(com.zaltarex.sport.R.id.content)).getText().toString());
        }
        return texts;
    }
}
