/*
 * List adapter that turns transaction types into single-line rows. It keeps the item list as it
 * was passed in and reuses recycled rows through a view holder.
 */
package com.selnenia.jawwal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.TransactionType;

import java.util.ArrayList;

/**
 * Shows each transaction type's name as the title of a row_title_desc row; the description view
 * is hidden. getItem answers the type, which TransactionsActivity reads on a tap.
 */
public class TypesAdapter extends ArrayAdapter<TransactionType> {

	public TypesAdapter(Context context, ArrayList<TransactionType> objects) {
		super(context, R.layout.row_title_desc, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TransactionType item = getItem(position);
		// Views are looked up only on first inflate; recycled rows get their holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_title_desc, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.row_tv_title);
			// Hiding happens only here. Every row goes through this branch once, so recycled rows
			// keep the description hidden.
			convertView.findViewById(R.id.row_tv_description).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set again on every call, because a recycled row still carries the name of the type it
		// showed before.
		holder.title.setText(item.getName());

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
	}
}
