/*
 * Shows one tip, an image and a caption, taken from a ViewTipsItem stored in the fragment
 * arguments.
 */
package com.selnenia.jawwal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.ViewTipsItem;

public class ViewTipsFragment extends Fragment {
	
	/**
	 * Stores the item under "Item", the key onCreateView reads, so fragments must be created here
	 * for the arguments to be present.
	 */
	public static ViewTipsFragment newInstance(ViewTipsItem item) {
		ViewTipsFragment frag = new ViewTipsFragment();
		Bundle args = new Bundle();
		args.putParcelable("Item", item);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_tips_fragment, null);
		
		ImageView image = (ImageView) view.findViewById(R.id.view_tips_iv_screen);
		TextView title = (TextView) view.findViewById(R.id.view_tips_tv_title);
		
		ViewTipsItem item = getArguments().getParcelable("Item");
		
		// The image is set from a resource id held by the item, not loaded from a URL.
		image.setImageResource(item.getImageResId());
		title.setText(item.getText());
		
		return view;
	}

}
