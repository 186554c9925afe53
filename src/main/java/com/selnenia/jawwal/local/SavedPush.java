/*
 * Keeps recent notifications, newest first, as a list persisted through JsonProvider.
 */
package com.selnenia.jawwal.local;

import android.content.Context;

import com.selnenia.jawwal.server.objects.NotificationItem;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.obtalia.reloaded.networking.json.JsonProvider;

import java.util.ArrayList;

public class SavedPush extends ArrayList<NotificationItem> {

	
	private static final long serialVersionUID = 2752887283968645764L;


	private void save(Context context) {

		try {
			JsonProvider.storeObject(context, this);
		} catch (DataException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Loads the stored list, or starts a new one if none can be read, then puts the notification
	 * at the front and saves. If the list reaches 20 after the add, the last (oldest) item is
	 * dropped, so at most 19 are kept: 19 stored + 1 new = 20, trimmed back to 19.
	 */
	public static void insert(Context context, NotificationItem notification) {

		SavedPush pushes = getAll(context);
		if (pushes == null)
			pushes = new SavedPush();

		pushes.add(0, notification);
		if (pushes.size() >= 20)
			pushes.remove(pushes.size() - 1);
		pushes.save(context);
	}

	

	/**
	 * position is an index into this list; an out-of-range value throws IndexOutOfBoundsException
	 * before anything is saved.
	 */
	public void delete(Context context, int position) {
		remove(position);
		save(context);

	}

	/**
	 * Returns null, not an empty list, when nothing is cached or reading fails; the failure is
	 * only printed.
	 */
	public static SavedPush getAll(Context context) {

		SavedPush pushes = null;
		try {
			pushes = JsonProvider.getCachedObject(context, SavedPush.class);
		} catch (DataException e) {

			e.printStackTrace();
		}
		return pushes;

	}

}
