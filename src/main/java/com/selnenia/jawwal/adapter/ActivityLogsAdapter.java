/*
 * Renders each Transaction as a row of five text fields: service name, transaction type, date,
 * number and status. getView inflates row_activitylog only when no recycled view is given, and
 * keeps that row's TextViews in a ViewHolder stored as the view's tag. A reused row reads its
 * holder back from the tag instead of searching the layout again.
 */
package com.selnenia.jawwal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.Transaction;

import java.util.List;

public class ActivityLogsAdapter extends ArrayAdapter<Transaction> {

	public ActivityLogsAdapter(Context context, List<Transaction> items) {
		super(context, R.layout.row_activitylog, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Transaction item = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_activitylog, null);
			holder = new ViewHolder();
			holder.activityName = (TextView) convertView.findViewById(R.id.text_activityname_value);
			holder.activityType = (TextView) convertView.findViewById(R.id.text_activitytype_value);
			holder.activityDate = (TextView) convertView.findViewById(R.id.text_activitydate_value);
			holder.mobileNumber = (TextView) convertView.findViewById(R.id.text_mobilenumber_value);
			holder.status = (TextView) convertView.findViewById(R.id.text_status_value);
			convertView.setTag(holder);
		} else {
			// The tag is always a ViewHolder here, because rows of this adapter only ever get
			// their tag from the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All five fields are set on every call, so a recycled row keeps no text from the item it
		// showed before.
		holder.activityName.setText(item.getServiceName());
		holder.activityType.setText(item.getTransactionType());
		holder.activityDate.setText(item.getTransactionDate());
		holder.mobileNumber.setText(item.getMsisdn());
		holder.status.setText(item.getStatus());

		return convertView;
	}

	private static class ViewHolder {
		private TextView activityName;
		private TextView activityType;
		private TextView activityDate;
		private TextView mobileNumber;
		private TextView status;
	}
}
