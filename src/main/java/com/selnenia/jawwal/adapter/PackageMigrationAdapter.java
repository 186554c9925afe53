/*
 * Lists packages by name and shows a check mark on the one whose id matches packageIdSelected, the
 * id given when the adapter is built. Rows are reused through a ViewHolder that holds the title
 * and the check image.
 */
package com.selnenia.jawwal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.Package;

import java.util.ArrayList;

public class PackageMigrationAdapter extends ArrayAdapter<Package> {

	private String packageIdSelected;

	public PackageMigrationAdapter(Context context, ArrayList<Package> objects, String packageIdSelected) {
		super(context, R.layout.row_package_migration, objects);
		this.packageIdSelected = packageIdSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Package item = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_package_migration, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.row_packege_miration_tv_title);
			holder.check = (ImageView) convertView.findViewById(R.id.row_packege_miration_iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.getPackageName());

		// packageIdSelected must be non-null; an item whose id is null simply does not match. Both
		// branches set the visibility, so a recycled row never keeps the check from another
		// package.
		if (packageIdSelected.equals(item.getPackageId())) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView check;
		private TextView title;
	}
}
