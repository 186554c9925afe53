/*
 * Renders bills as rows showing the number, the bill cycle, three amounts with the currency string
 * in front, and a PDF button. The bill cycle text is shown with each "-" replaced by "/", so the
 * "dd-MM-yyyy" form displays as "dd/MM/yyyy". The amount, paid amount and remaining amount each
 * show as the currency string, a space, and the value. Tapping the button opens the bill's
 * download URL with an ACTION_VIEW intent.
 */
package com.selnenia.jawwal.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.Bill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyBillsAdapter extends ArrayAdapter<Bill> {

	public MyBillsAdapter(Context context, List<Bill> objects) {
		super(context, R.layout.row_mybills, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Bill item = getItem(position);
		// url is final so the click listener below can capture the value for this row.
		final String url = item.getDownloadUrl();
		String dateString = item.getBillCycle();
		dateString = dateString.replaceAll("-", "/");
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		try {
			Date date = dateFormat.parse(dateString);
			cal.setTime(date);
			cal.add(Calendar.MONTH, 1);
			dateFormat.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_mybills, null);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.row_mybills_tv_number);
			holder.billCycle = (TextView) convertView.findViewById(R.id.row_mybills_tv_date);
			holder.amount = (TextView) convertView.findViewById(R.id.row_mybills_tv_amount);
			holder.paidAmount = (TextView) convertView.findViewById(R.id.row_mybills_tv_paid_amount);
			holder.remainingAmount = (TextView) convertView.findViewById(R.id.row_mybills_tv_remaining_amount);
			holder.pdf = (ImageView) convertView.findViewById(R.id.btn_pdf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.number.setText(item.getMsisdn());
		// The row shows dateString after its dashes are replaced with slashes.
		holder.billCycle.setText(dateString);
		holder.amount.setText(getContext().getString(R.string.nis) + " " + item.getAmount());
		holder.paidAmount.setText(getContext().getString(R.string.nis) + " " + item.getPaidAmount());
		holder.remainingAmount.setText(getContext().getString(R.string.nis) + " " + item.getRemainingAmount());

		// A new listener is set on each bind, so a recycled button opens the current row's URL and
		// not that of an earlier bill.
		holder.pdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no installed app can handle the URI, startActivity throws
				// ActivityNotFoundException; it is caught here and the tap does nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private TextView number;
		private TextView billCycle;
		private TextView amount;
		private TextView paidAmount;
		private TextView remainingAmount;
		private ImageView pdf;
	}
}
