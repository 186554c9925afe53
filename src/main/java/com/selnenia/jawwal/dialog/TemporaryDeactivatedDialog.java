/*
 * Passes a different string id to MyBillDialog and inherits everything else from it: the layout,
 * the hidden cancel button and the OK handling.
 */
package com.selnenia.jawwal.dialog;

import android.content.Context;

import com.selnenia.jawwal.R;

/**
 * Notice shown over the temporary deactivation screen once the reasons load: the bills notice's
 * form with the deactivation text.
 */
public class TemporaryDeactivatedDialog extends MyBillDialog {

	public TemporaryDeactivatedDialog(Context context) {
		super(context, R.string.temporary_deactivation_notice);
	}
}
