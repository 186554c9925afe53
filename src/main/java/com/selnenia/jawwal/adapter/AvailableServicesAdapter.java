/*
 * Expandable list adapter over a list of categories, each of which holds its own services. Every
 * count and lookup reads that list live. Once the fragment fills a category's services and
 * notifies, the next layout shows them, and no state is kept here. Both row kinds share one layout
 * and one holder helper. Child text follows the language saved in LocalDataProvider, which is read
 * again each time a row is bound.
 */
package com.selnenia.jawwal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.AvailableService;
import com.selnenia.jawwal.server.objects.AvailableServicesCategory;

import java.util.ArrayList;

/**
 * Categories as groups and their services as children, both in row_title_desc rows. The children
 * are each category's own services list, which stays empty until AvailableServicesFragment loads
 * it on expand and calls notifyDataSetChanged.
 */
public class AvailableServicesAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * The caller's list, kept by reference. Categories added or filled there show here after
	 * notifyDataSetChanged.
	 */
	private ArrayList<AvailableServicesCategory> mGroups;

	public AvailableServicesAdapter(Context context, ArrayList<AvailableServicesCategory> groups) {
		mContext = context;
		mGroups = groups;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Asked again on every layout, so the count grows as soon as the category's list is
		// filled.
		return getGroup(groupPosition).getServices().size();
	}

	@Override
	public AvailableServicesCategory getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public AvailableService getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getServices().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so children of different groups share ids. hasStableIds
		// returning false tells the list not to rely on these ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * A group row shows the category's name and its description.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		AvailableServicesCategory item = getGroup(groupPosition);
		ViewHolder holder = getHolder(convertView);
		holder.title.setText(item.getCatName());
		holder.desc.setText(item.getCatDescription());
		return holder.row;
	}

	/**
	 * A child row shows the service's name and its description in the saved language: the
	 * Arabic one for "ar", the English one otherwise.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		AvailableService item = getChild(groupPosition, childPosition);
		ViewHolder holder = getHolder(convertView);
		holder.title.setText(item.getServiceName());
		// The language is looked up for each child row, so a change to the saved language shows on
		// the next redraw.
		if (LocalDataProvider.getInstance(mContext).getLanguage().equals("ar")) {
			holder.desc.setText(item.getServiceArabicDesc());
		} else {
			holder.desc.setText(item.getServiceEnglishDesc());
		}
		return holder.row;
	}

	/**
	 * Group and child rows use the same layout, so a recycled row of either kind is reused as is.
	 */
	private ViewHolder getHolder(View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.row_title_desc, null);
			holder = new ViewHolder();
			// convertView is a local copy in this method, so the newly inflated row gets back to
			// the caller through holder.row.
			holder.row = convertView;
			holder.title = (TextView) convertView.findViewById(R.id.row_tv_title);
			holder.desc = (TextView) convertView.findViewById(R.id.row_tv_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	/**
	 * Children must be selectable, or the list never calls the fragment's onChildClick.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class ViewHolder {
		private View row;
		private TextView title;
		private TextView desc;
	}
}
