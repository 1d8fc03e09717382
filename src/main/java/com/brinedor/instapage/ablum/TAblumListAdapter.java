/*
 * Flattens categories of albums into one row table for a pinned-header list: each category adds a
 * header row, then one row per pair of its albums. The constructor builds the table once, so the
 * row count and layout are fixed from that moment, while getView still reads titles and albums
 * from items when it binds. Header and cell rows use separate view types, so recycled views always
 * match their row. The pinned-header callbacks read the same table to name the floating header and
 * decide when it is pushed up.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.view.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * The album styles by category: each category is a header row (view_ablumstyle_head) followed by
 * rows of two tiles (view_ablumstyle_cell); the header of the category at the top stays pinned.
 */
public class TAblumListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * These values must stay below getViewTypeCount (2), because the list keeps one pool of
     * recycled views per type.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CELL = 1;

    private Context context;
    private ArrayList<TAbluminfoList> items;
    private AblumlibItemView.AblumlibItemViewLisener lisener;
    /** Per row: its category, and the index of its first album (-1 for the category's header). */
    private ArrayList<int[]> rows = new ArrayList<>();

    /**
     * Example: two categories with 3 and 2 albums give rows {0,-1},{0,0},{0,2},{1,-1},{1,0}, five
     * in all; row {0,2} shows album 2 and an empty second slot.
     */
    public TAblumListAdapter(Context context, ArrayList<TAbluminfoList> items,
            AblumlibItemView.AblumlibItemViewLisener lisener) {
        this.context = context;
        this.items = items;
        this.lisener = lisener;
        for (int section = 0; section < items.size(); section++) {
            rows.add(new int[]{section, -1});
            // Stepping by two makes each row hold two albums. An odd count leaves the last row
            // half full, and a category with no albums gets only its header.
            for (int i = 0; i < items.get(section).getitemCount(); i += 2) {
                rows.add(new int[]{section, i});
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative album index is the only thing that marks a header row.
        return rows.get(position)[1] < 0 ? TYPE_HEAD : TYPE_CELL;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself delivers no row clicks; the tiles get the
        // listener instead.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = rows.get(position);
        TAbluminfoList list = items.get(row[0]);
        // Because getItemViewType separates the types, a recycled convertView here is always a
        // header layout.
        if (row[1] < 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_ablumstyle_head, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.ablum_list_header_text)).setText(list.getDisplayName());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_ablumstyle_cell, parent, false);
        }
        bindCell((AblumlibItemView) convertView.findViewById(R.id.cell_view1), list, row[1]);
        // The second tile takes the next album; bindCell hides it when that index runs past the
        // category.
        bindCell((AblumlibItemView) convertView.findViewById(R.id.cell_view2), list, row[1] + 1);
        return convertView;
    }

    private void bindCell(AblumlibItemView cell, TAbluminfoList list, int index) {
        if (index >= list.getitemCount()) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so a lone tile keeps its
            // width and position.
            cell.setVisibility(View.INVISIBLE);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        // The listener and album are set on every bind because the tile may be recycled from
        // another row.
        cell.setItemLisener(lisener);
        cell.setAlbumInfo(list.items.get(index));
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // The last row of a category is pushed up by the next category's header row.
        if (position + 1 < rows.size() && rows.get(position + 1)[1] < 0) {
            // The very last row of the list has no next row and so keeps the header visible.
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.ablum_list_header_text))
                .setText(items.get(rows.get(position)[0]).getDisplayName());
        // The list passes alpha as 0-255; View.setAlpha takes 0-1.
        header.setAlpha(alpha / 255f);
    }

    /**
     * The pinned list places its header itself when it draws, so scrolling needs nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
