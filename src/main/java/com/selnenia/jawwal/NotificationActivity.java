/*
 * Screen that shows the pushes stored on the device and lets the user remove them one by one.
 * setupList loads the stored list and gives that same object to the adapter. The long-press
 * handler and the confirm dialog both work on this list, so a delete changes storage and the
 * visible rows together. A position means the same row to the list view, the adapter and
 * SavedPush, because all three index the one list.
 */
package com.selnenia.jawwal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.local.SavedPush;
import com.selnenia.jawwal.server.objects.NotificationItem;

import java.util.List;

/**
 * Lists the saved pushes, newest first, and marks them read. A long press deletes one after a
 * confirm. MainActivity starts it for a result and redraws its notification icon on return.
 */
public class NotificationActivity extends BaseActivity {

	private ListView mList;
	private TextView mTitle;
	/**
	 * The single list that both the adapter and confirmDelete use; it is replaced only in
	 * setupList.
	 */
	private SavedPush mPushes;
	private NotificationsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);

		mList = (ListView) findViewById(R.id.logs_listview);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.notifications);

		// Opening the list reads every push, so the menu icon goes back to its read state.
		LocalDataProvider.getInstance(getApplicationContext()).setNotificationRead(true);

		setupList();
	}

	/**
	 * SavedPush inserts at 0, so its order is already newest first. getAll answers null while no
	 * push was ever saved.
	 */
	private void setupList() {
		mPushes = SavedPush.getAll(getApplicationContext());
		// An empty SavedPush still gives the adapter a list, so the screen shows no rows instead
		// of failing.
		if (mPushes == null) {
			mPushes = new SavedPush();
		}

		mAdapter = new NotificationsAdapter(this, mPushes);
		mList.setAdapter(mAdapter);
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(position);
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * position is final so the button handler can use it; it is the row that was pressed when the
	 * dialog opened.
	 */
	private void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_notification))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The adapter shows this same list, so removing from it and saving is all
						// the list needs before it is redrawn.
						mPushes.delete(getApplicationContext(), position);
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * One push per row in the row_title_desc layout: the title, then the body with the link, if
	 * any, on its own line. Title and body are shown as text the way PopupActivity shows them.
	 */
	private static class NotificationsAdapter extends ArrayAdapter<NotificationItem> {

		public NotificationsAdapter(Context context, List<NotificationItem> items) {
			super(context, R.layout.row_title_desc, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			NotificationItem item = getItem(position);
			if (convertView == null) {
				// Inflated with no parent; the list view attaches the row once it is returned.
				convertView = View.inflate(getContext(), R.layout.row_title_desc, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.row_tv_title);
				holder.desc = (TextView) convertView.findViewById(R.id.row_tv_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every bound field is set on each call, because a recycled row still shows the
			// previous push.
			holder.title.setText(fromHtml(item.getTitle()));
			String desc = fromHtml(item.getBody());
			if (!TextUtils.isEmpty(item.getLink())) {
				// A push with a link gets two lines: the body, then the link as plain text.
				desc = desc + "\n" + item.getLink();
			}
			holder.desc.setText(desc);

			return convertView;
		}

		/**
		 * Null and empty text both give "", so a push with no title or body shows a blank line.
		 * Html.fromHtml("<b>Hi</b>").toString() gives "Hi": the markup is dropped, not styled.
		 */
		private static String fromHtml(String text) {
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			return Html.fromHtml(text).toString();
		}

		private static class ViewHolder {
			private TextView title;
			private TextView desc;
		}
	}
}
