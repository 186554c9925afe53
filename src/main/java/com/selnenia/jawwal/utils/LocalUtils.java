/*
 * Keeps a static reference to the most recently constructed instance and offers a required-field
 * check for text views.
 */
package com.selnenia.jawwal.utils;

import android.text.TextUtils;
import android.widget.TextView;

public class LocalUtils {
	
	/**
	 * Each new instance overwrites this, and getInstance returns null until one has been
	 * constructed.
	 */
	public static LocalUtils instance;
	
	public LocalUtils(){
		instance = this;
	}
	public static LocalUtils getInstance(){
		return instance;
	}
	
	/**
	 * Text that is empty or only whitespace fails the check: the view shows "Field Required" as
	 * its error and the method returns false.
	 */
	public boolean isMandatory(TextView tv){
		boolean valid = true;
		if (TextUtils.isEmpty(tv.getText().toString().trim())) {
			tv.setError("Field Required");
			valid =  false;
		} else {
			valid =  true;
		}
		return valid;
	}

}
