/*
 * Shows a text document read from a raw resource, with the title view hidden. onCreateView hands
 * readTextFile the resource id and puts the returned text into the description view. The reader's
 * character encoding is picked from the saved language.
 */
package com.selnenia.jawwal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.local.LocalDataProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PrivacyPolicyFragment extends Fragment {
	
	private TextView mTitle;
	private TextView mDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privacy_policy, container,
				false);
		
		mTitle = (TextView) view.findViewById(R.id.privacy_policy_tv_title);
		mTitle.setVisibility(View.GONE);
		mDescription = (TextView) view.findViewById(R.id.privacy_policy_tv_description);
		
		mDescription.setText(getString(R.string.about_us_desc));
		
		// This text replaces the about-us string set above, so the raw terms file is what shows.
		mDescription.setText(readTextFile(R.raw.terms));
		
		return view;
	}
	
	/**
	 * Returns the resource's lines, each followed by a newline, so a non-empty result always ends
	 * with one. An empty resource gives an empty string, and an IOException while reading gives
	 * null.
	 */
	public String readTextFile(int resId) {
		String ret = null;
		InputStream inputStream = null;
	    try {
	        inputStream = getActivity().getResources().openRawResource(resId);
	        
	        InputStreamReader inputreader;
	        
	        // English selects ISO-8859-1 and any other language UTF-8.
	        if (LocalDataProvider.getInstance(getActivity()).getLanguage().equals("en")) {
	        	inputreader = new InputStreamReader(inputStream, "ISO-8859-1");
	        } else {
	        	inputreader = new InputStreamReader(inputStream, "UTF-8");
	        }
	        BufferedReader buffreader = new BufferedReader(inputreader);
	        String line;
	        StringBuilder text = new StringBuilder();

	        while (( line = buffreader.readLine()) != null) {
	            text.append(line);
	            text.append('\n');
	        }
	        ret = text.toString();
	    } catch (IOException e) {
	    } finally {
	        // Closing in finally releases the stream on success and on failure alike; an error on
	        // close is ignored.
	        try {
	            if (inputStream != null)
	                inputStream.close();
	        } catch (IOException e) {
	        }
	    }
	    return ret;
	}

}
