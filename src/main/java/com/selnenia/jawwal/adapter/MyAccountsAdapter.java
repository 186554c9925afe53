/*
 * Shows each Account as a two-line row, with the account name as the title and the account info as
 * the description. getView inflates row_title_desc only when no recycled view is given, and caches
 * its two TextViews in a ViewHolder stored as the view's tag.
 */
package com.selnenia.jawwal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.Account;

import java.util.List;

public class MyAccountsAdapter extends ArrayAdapter<Account> {

	public MyAccountsAdapter(Context context, List<Account> objects) {
		super(context, R.layout.row_title_desc, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Account item = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_title_desc, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.row_tv_title);
			holder.desc = (TextView) convertView.findViewById(R.id.row_tv_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both lines are set on every bind, so a reused row shows only the current account.
		holder.title.setText(item.getAccountName());
		holder.desc.setText(item.getAccountInfo());

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView desc;
	}
}
