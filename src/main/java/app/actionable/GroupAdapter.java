/*
 * Feeds an expandable list with one group per ActionableGroup value, each holding the
 * ActionableType values in that group that the given factory supports. The constructor builds all
 * (group, children) pairs once. getGroupView and getChildView then label rows from those pairs;
 * when no recycled view is passed, they inflate a row and call themselves again with it. Ids are
 * plain positions.
 */
package app.actionable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.R;

import androidx.core.util.Pair;

import java.util.ArrayList;

public final class GroupAdapter extends BaseExpandableListAdapter
{
    /**
     * Pairs of a group and its list of child types, in enum declaration order.
     */
    public final ArrayList groups = new ArrayList();

    public GroupAdapter(final ActionableFactory inheritor)
    {
        for(final ActionableGroup group : ActionableGroup.values())
        {
            final NewTabType type = ActionableType.NEW_TAB;
            final ArrayList children = new ArrayList();
            if(group != null)
            {
                for(final ActionableType child : ActionableType.values())
                {
                    // A type is listed only under its own group, so each supported type appears
                    // once; a group with no supported types still gets a row with no children.
                    if((child.getGroup() == group) && inheritor.isSupported(child))
                    {
                        children.add(child);
                    }
                }
            }
            groups.add(new Pair(group, children));
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            final int tabIndex = PanelFragment.TAB_INDEX;
            // The recursive call takes the labelling branch below with the new view, and the
            // filled view is returned.
            return getGroupView(groupPosition, isExpanded, PanelBase.DEFAULT_TYPE.inflateViewWithParent(android.R.layout.simple_expandable_list_item_1, parent), parent);
        }

        final ActionableGroup group = (ActionableGroup)((Pair)groups.get(groupPosition)).first;
        final TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
        tv.setText(group.getLabel());

        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition)
    {
        // An out-of-range position reports 0 children instead of throwing.
        return (groupPosition < groups.size()) ? ((ArrayList)((Pair)groups.get(groupPosition)).second).size() : 0;
    }

    @Override
    public Object getGroup(final int groupPosition)
    {
        return ((Pair)groups.get(groupPosition)).first;
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(final int groupPosition)
    {
        // Positions serve as ids; the pairs are built only in the constructor, so the ids stay
        // valid unless the list is changed from outside.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent)
    {
        if(convertView == null)
        {
            final int tabIndex = PanelFragment.TAB_INDEX;
            return getChildView(groupPosition, childPosition, isLastChild, PanelBase.DEFAULT_TYPE.inflateViewWithParent(R.layout.settings_list_item, parent), parent);
        }

        final ActionableType type = getChild(groupPosition, childPosition);
        final TextView tv = (TextView)convertView.findViewById(R.id.checked_text_view);
        tv.setText(type.getTitle(/*alt=*/ false));

        return convertView;
    }

    @Override
    public ActionableType getChild(final int groupPosition, final int childPosition)
    {
        // Throws IndexOutOfBoundsException for a bad position, unlike getChildrenCount.
        return (ActionableType)((ArrayList)((Pair)groups.get(groupPosition)).second).get(childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition)
    {
        return true;
    }

}
