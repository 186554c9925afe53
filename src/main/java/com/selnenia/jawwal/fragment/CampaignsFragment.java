/*
 * Displays one campaign handed in through the fragment arguments and lets the user share it or
 * expand its description. The factory stores the campaign, and onCreateView reads it back to fill
 * the views. onClick then reads or changes the title and description views kept in fields from
 * onCreateView.
 */
package com.selnenia.jawwal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.jawwal.AppContext;
import com.selnenia.jawwal.R;
import com.selnenia.jawwal.server.objects.Campaign;
import com.obtalia.reloaded.ui.lazyimage.LazyImage;

public class CampaignsFragment extends Fragment implements View.OnClickListener {
	
	private TextView mTitle;
	private TextView mDescription;
	
	/**
	 * onCreateView reads the campaign back under the same "Campaigns" key, so fragments must be
	 * made here.
	 */
	public static CampaignsFragment newInstance(Campaign campaign) {
		CampaignsFragment frag = new CampaignsFragment();
		Bundle args = new Bundle();
		args.putParcelable("Campaigns", campaign);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Campaign campaign = getArguments().getParcelable("Campaigns");
		
		View view = inflater.inflate(R.layout.fragment_lastcampaign, null);
		
		LazyImage image = (LazyImage) view.findViewById(R.id.lastcampaign_li_image);
		mTitle = (TextView) view.findViewById(R.id.lastcampaign_tv_title);
		mDescription = (TextView) view.findViewById(R.id.lastcampaign_tv_description);
		
		Button share = (Button) view.findViewById(R.id.lastcampaign_btn_share);
		share.setOnClickListener(this);
		
		Button readmore = (Button) view.findViewById(R.id.lastcampaign_btn_readmore);
		readmore.setOnClickListener(this);
		
		mTitle.setText(campaign.getCampaignName());
		mDescription.setText(campaign.getCampaignDescription());
		
		// The application object must be an AppContext, since its buffer provider supplies the
		// image buffer.
		image.loadBitmap(((AppContext)getActivity().getApplicationContext()).getBufferProvider().getImageBuffer(), campaign.getImageURL());
		
		// Only descriptions of 100 characters or more get a read-more button: 99 characters hides
		// it, 100 shows it.
		if (mDescription.getText().length() < 100) {
			readmore.setVisibility(View.GONE);
		} else {
			readmore.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lastcampaign_btn_share:			
			Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);
		    // The shared plain text is the store listing link, then the current title and
		    // description, one per line.
		    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.selnenia.jawwal\n" +
		    		mTitle.getText().toString() + "\n" + mDescription.getText().toString());
		    sendIntent.setType("text/plain");
		    startActivity(sendIntent);
			break;
		case R.id.lastcampaign_btn_readmore:
			// Lifting the line limit and clearing the ellipsis lets the whole description show in
			// place.
			mDescription.setMaxLines(Integer.MAX_VALUE);
			mDescription.setEllipsize(null);
			break;
		}
		
	}

}
