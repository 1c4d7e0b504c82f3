/*
 * Supplies an expandable list with group rows from a title list and child rows looked up by each
 * title in a map. The list widget asks for counts first, then for items and views by position.
 * Group and child ids are those positions. Group views show the title as plain text, while child
 * views render their text as HTML. The two category lists are kept as passed in.
 */
package com.app.gmcollin.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.app.gmcollin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's menu: one row per group title, and under each group the child list stored for that
 * title. The category ids and slugs run parallel to group 0's children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private ArrayList<String> category_id;
    private ArrayList<String> category_slug;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listDataChild,
                                 ArrayList<String> category_id, ArrayList<String> category_slug) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.category_id = category_id;
        this.category_slug = category_slug;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found by the group's title, so two groups with the same title show the same
        // children. A title with no stored list counts as zero children.
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which matches hasStableIds returning false: an id
        // names a slot, not an item, so it can point elsewhere once the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced. A new one is inflated without
        // attaching, since the list attaches it itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText(Html.fromHtml((String) getChild(groupPosition, childPosition)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
