/*
 * Flattens a list of per-section cursors into one list with header rows. setData merges the
 * non-null cursors into a MergeCursor and records each header's list position in a TreeMap.
 * getCount, getItem, getItemId and getItemType then treat those positions as headers and map other
 * positions to cursor rows by subtracting the headers before them.
 */
package com.amazon.drive.sections;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.amazon.drive.recents.RecentsSectionHeader;
import com.amazon.drive.ui.FoldersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class SectionedAdapter extends FoldersAdapter {

    /**
     * Keys are list positions of header rows, and values are the headers shown there.
     */
    private TreeMap<Integer, RecentsSectionHeader> sections = new TreeMap<>();

    public SectionedAdapter(Context context) {
        super(context);
    }

    public final Cursor setData(List<SectionedData<Cursor>> dataSet) {
        // Headers are rebuilt on every call so old positions don't remain.
        sections = new TreeMap<>();
        if (dataSet == null || dataSet.size() == 0) {
            return swapCursor(null);

        } else {
            List<Cursor> data = new ArrayList<>();
            Long totalOffset = 0L;
            for (SectionedData<Cursor> sectionedData : dataSet) {
                Cursor currentCursor = sectionedData.data;
                if (currentCursor != null) {
                    // The header's key is the running offset: the rows of earlier cursors plus one
                    // per earlier header.
                    sections.put(totalOffset.intValue(), new RecentsSectionHeader(sectionedData.section.id, sectionedData.section.displayName));
                    data.add(currentCursor);
                }
                // With cursors of 3 and 2 rows, headers land at 0 and 4, rows at 1–3 and 5–6, and
                // getCount gives 5+2=7.
                totalOffset += currentCursor == null ? 0 : currentCursor.getCount() + 1;
            }
            // Null cursors are skipped; if all are null, no cursor is merged and no headers are
            // recorded.
            Cursor mergeCursor = data.size() > 0 ? new MergeCursor(data.toArray(new Cursor[data.size()])) : null;
            return swapCursor(mergeCursor);
        }
    }


    @Override
    public final long getItemId(int position) {
        // Header ids are Long.MAX_VALUE minus the section id, e.g. section 2 gives
        // Long.MAX_VALUE-2.
        return isSection(position) ? (Long.MAX_VALUE - ((RecentsSectionHeader) getItem(position)).id)
                : super.getItemId(getCursorPositionWithoutSections(position, sections));
    }

    @Override
    public final int getCount() {
        // The count is the merged cursor's rows plus one per header.
        return super.getCount() + sections.size();
    }

    @Override
    public final Object getItem(int position) {
        return isSection(position) ? sections.get(position) : super.getItem(getCursorPositionWithoutSections(position, sections));
    }

    @Override
    public final ItemType getItemType(int position) {
        // Non-header positions are passed unchanged to the superclass, not shifted like getItem.
        return isSection(position) ? ItemType.SECTION : super.getItemType(position);
    }

    private boolean isSection(int listPosition) {
        return sections.containsKey(listPosition);
    }

    private int getCursorPositionWithoutSections(int listPosition, TreeMap<Integer, RecentsSectionHeader> sections) {
        if (sections.size() == 0) {
            return listPosition;
        }

        if (isSection(listPosition)) {
            // Header positions return -99 instead of a cursor row.
            return -99; // negative so this isn't a valid cursor position
        }

        // You have to take the section that is right before listPosition and subtract the number of sections up to it
        // in order to get the plain cursor position without sections
        Integer firstKey = sections.firstKey();
        // setData always puts the first header at 0, so this throw needs headers built some other
        // way.
        if (listPosition < firstKey) {
            throw new RuntimeException("listPosition (" + listPosition + ") < sections.firstKey (" + firstKey + ")");
        }

        // The nearest header at or before listPosition is the one whose section holds this row.
        Integer sectionKey = sections.floorKey(listPosition);
        if (sectionKey == null) {
            throw new RuntimeException("no floor key for listPosition(" + listPosition + ")");
        }

        // Offset needed to skip items by
        // +1 to take into account the section at sectionKey itself
        int offset = sections.headMap(sectionKey).size() + 1;
        // With headers {0,4}, position 5 gives floor 4, headMap(4).size()=1, offset 2, so it maps
        // to row 3, the first row of the second cursor.
        int positionWithoutSections = listPosition - offset;
        if (positionWithoutSections < 0) {
            throw new RuntimeException("positionWithoutSections (" + listPosition + " - " + offset + ") < 0");
        }
        return positionWithoutSections;
    }
}
