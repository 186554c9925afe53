/*
 * Lists account details and filters them by number. originalList holds the full list and
 * filteredList holds the rows shown; both start as the list passed in. getCount and getItem read
 * filteredList, so what the list shows follows the filter. getFilter's performFiltering collects
 * the entries whose msisdn contains the lowercased query. publishResults swaps that result into
 * filteredList and notifies the list. getView reuses rows through a ViewHolder.
 */
package com.selnenia.jawwal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.AccountDetails;

import java.util.ArrayList;
import java.util.List;

public class MyAccountDetailsAdapter extends ArrayAdapter<AccountDetails> {

	private List<AccountDetails> originalList;
	private List<AccountDetails> filteredList;

	public MyAccountDetailsAdapter(Context context, List<AccountDetails> objects) {
		super(context, R.layout.row_myaccount_details, objects);
		originalList = objects;
		filteredList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AccountDetails item = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_myaccount_details, null);

			holder = new ViewHolder();
			holder.msisdn = (TextView) convertView.findViewById(R.id.row_myaccounts_details_tv_number);
			holder.packageName = (TextView) convertView.findViewById(R.id.row_myaccounts_details_tv_package);
			holder.classification = (TextView) convertView.findViewById(R.id.row_myaccounts_details_tv_class);
			holder.status = (TextView) convertView.findViewById(R.id.row_myaccounts_details_tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.msisdn.setText(item.getMsisdn());
		// The package name is read through the object returned by getPackage_.
		holder.packageName.setText(item.getPackage_().getPackageName());
		holder.classification.setText(item.getClassification());
		holder.status.setText(item.getStatus());

		return convertView;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public AccountDetails getItem(int position) {
		return filteredList.get(position);
	}

	private static class ViewHolder {
		private TextView status;
		private TextView classification;
		private TextView packageName;
		private TextView msisdn;
	}

	@Override
	public Filter getFilter() {
		Filter f = new Filter() {

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// An empty query matches every entry, since contains("") is true; a query such as
				// "059" keeps any number that holds those digits anywhere.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Filtering always starts from the full list, so a shorter query after a longer
				// one widens the result again.
				final List<AccountDetails> list = originalList;

				int count = list.size();
				final ArrayList<AccountDetails> nlist = new ArrayList<AccountDetails>(count);

				AccountDetails details;

				for (int i = 0; i < count; i++) {
					details = list.get(i);
					if (details.getMsisdn().contains(filterString)) {
						nlist.add(details);
					}
				}

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// publishResults runs on the UI thread, where it replaces filteredList and then
				// redraws the list.
				filteredList = (List<AccountDetails>) results.values;
				notifyDataSetChanged();
			}
		};
		return f;
	}
}
