/*
 * Flattens a list of template groups into the rows of a PinnedHeaderListView. The constructor
 * builds a row table once; getView fills header or cell rows from it, and the pinned-header
 * callbacks read the same table to title the header and decide when it is pushed up. Each cell row
 * covers up to three consecutive templates of one group, and a tap on a visible icon hands that
 * template's JSONObject to the listener. The table is built only in the constructor, so it does
 * not follow later changes to the group list.
 */
package com.brinedor.instapage.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The template groups as sections: a header row with the group's name, then rows of three
 * template icons. A tap on an icon reports its template.
 */
public class TemplateListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CELL = 1;
    private static final int COLUMNS = 3;
    private static final int[] CELL_IDS = {R.id.imgview, R.id.imgview2, R.id.imgview3};

    public interface TemplateListAdapterLisener {
        void onTemplateInfoClicked(JSONObject jsonObject);
    }

    private Context context;
    private ArrayList<TAbluminfoList> items;
    private TemplateListAdapterLisener lisener;
    /** For each list row: its section, and -1 for the header row or the first template's index. */
    private ArrayList<int[]> rows = new ArrayList<int[]>();

    public TemplateListAdapter(Context context, ArrayList<TAbluminfoList> items, TemplateListAdapterLisener lisener) {
        this.context = context;
        this.items = items;
        this.lisener = lisener;
        // Example: groups of 4 and 3 templates give the rows {0,-1}, {0,0}, {0,3}, {1,-1}, {1,0},
        // because the inner loop steps by three; a group with no templates gets only its header
        // row.
        for (int section = 0; section < items.size(); section++) {
            rows.add(new int[]{section, -1});
            for (int i = 0; i < items.get(section).getJsonObjectCount(); i += COLUMNS) {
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
        // The -1 in the second slot marks a header row; the two types must match getViewTypeCount
        // so that a recycled convertView always has the right layout.
        return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_CELL;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself reports no row clicks or selection; taps are
        // handled only by the icon listeners set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = rows.get(position);
        TAbluminfoList section = items.get(row[0]);
        if (row[1] < 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_ablumstyle_head, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.ablum_list_header_text)).setText(section.getDisplayName());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_template_cell, parent, false);
        }
        for (int i = 0; i < COLUMNS; i++) {
            ImageView imageView = (ImageView) convertView.findViewById(CELL_IDS[i]);
            // The last cell row of a group may have fewer than three templates: with 4 templates,
            // the row starting at 3 shows index 3 and hides the slots for 4 and 5.
            int index = row[1] + i;
            if (index >= section.getJsonObjectCount()) {
                imageView.setVisibility(View.INVISIBLE);
                // A recycled cell keeps the listener from its previous row, so a hidden slot must
                // drop it or it would still report the old template.
                imageView.setOnClickListener(null);
                continue;
            }
            final JSONObject template = section.jsonObjects.get(index);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lisener != null) {
                        lisener.onTemplateInfoClicked(template);
                    }
                }
            });
            // A template without an "icon" key yields an empty string here, not null.
            ImageLoader.getInstance().displayImage(template.optString("icon", ""), imageView,
                    ReadOptions.getListOptions(R.drawable.template_icon), null, null);
        }
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // A following header row means this row is the last of its section, so the next header
        // pushes the pinned one up. The last row of the list has no next row, and its header stays
        // visible.
        if (position + 1 < rows.size() && rows.get(position + 1)[1] < 0) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header.findViewById(R.id.ablum_list_header_text);
        textView.setText(items.get(rows.get(position)[0]).getDisplayName());
        // The list passes alpha as 0–255, while View.setAlpha takes 0–1, so 128 becomes about 0.5.
        header.setAlpha(alpha / 255f);
    }
}
