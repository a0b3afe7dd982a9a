/*
 * Builds a three-group expandable settings list. Group names come from a string array, and each
 * group's children come from a list of String pairs holding a title and a description. Children of
 * group 0 swap the select arrow for a toggle that shows a stored audio setting and forwards
 * changes to the hosting SettingsActivity. Every group and child view is inflated fresh on each
 * call.
 */
package com.obvofen.shapeshuffle.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.activities.SettingsActivity;

import java.util.ArrayList;

public class SettingsAdapter extends BaseExpandableListAdapter {

    Context mContext;
    String[] mGroupItems;
    /**
     * One entry per group, each an ArrayList of String[] whose index 0 is the child's title and
     * index 1 its description.
     */
    ArrayList<Object> mChildItems;

    public SettingsAdapter(Context context, String[] groupItems, ArrayList<Object> childItems) {
        this.mContext = context;
        this.mGroupItems = groupItems;
        this.mChildItems = childItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.settings_group_item, null);

        // Unchecked cast: a group entry of any other type fails here with a ClassCastException.
        ArrayList<String[]> childItems = (ArrayList<String[]>) mChildItems.get(groupPosition);
        TextView titleText = (TextView) v.findViewById(R.id.settingItemTitle);
        titleText.setText(childItems.get(childPosition)[0]);

        // Only the second child of the third group gets this title colour.
        if (groupPosition == 2 && childPosition == 1) {
            titleText.setTextColor(Color.parseColor("#D62788"));
        }

        TextView childText = (TextView) v.findViewById(R.id.settingItemDescription);
        childText.setText(childItems.get(childPosition)[1]);

        if (groupPosition == 0) {
            v.findViewById(R.id.selectArrow).setVisibility(View.INVISIBLE);
            ToggleButton btn = (ToggleButton) v.findViewById(R.id.toggleButton);
            btn.setVisibility(View.VISIBLE);

            // Group 0 children need the context to be a SettingsActivity, or this cast fails.
            final SettingsActivity activity = (SettingsActivity) mContext;

            if (childPosition == 0) {
                // The checked state is set before the listener is attached, so restoring the
                // stored value on a fresh view does not call back into the activity.
                btn.setChecked(SettingsActivity.isOn(mContext, SettingsActivity.PREFS_AUDIO_MUSIC));
                btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        activity.onMusicToggleClicked(buttonView);
                    }
                });
            } else if (childPosition == 1) {
                btn.setChecked(SettingsActivity.isOn(mContext, SettingsActivity.PREFS_AUDIO_EFFECTS));
                btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        activity.onEffectsToggleClicked(buttonView);
                    }
                });
            }
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only the size is read, so the element type named in this cast does not matter.
        return ((ArrayList<String>) mChildItems.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Fixed at three, so mGroupItems and mChildItems each need at least three entries.
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal their positions, so they stay stable only as long as the group order
        // does.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.settings_group_header, null);
        TextView groupText = (TextView) v.findViewById(R.id.settingGroupName);

        groupText.setText(mGroupItems[groupPosition]);

        return v;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Toggle rows in group 0 are not selectable; children of the other groups are.
        return (groupPosition != 0);
    }
}
