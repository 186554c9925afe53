/*
 * Supplies the two pages of a services pager, each page built for the subscriber number given at
 * construction. Page 0 lists active services and page 1 lists available services. Any other
 * position yields an empty Fragment, but getCount keeps the pager at two pages.
 */
package com.selnenia.jawwal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnenia.jawwal.fragment.ActiveServicesFragment;
import com.selnenia.jawwal.fragment.AvailableServicesFragment;

public class ServicesPagerAdapter extends FragmentStatePagerAdapter {

    String mSelectedMSISDN;

    public ServicesPagerAdapter(FragmentManager fm, String selectedMSISDN) {
        super(fm);
        mSelectedMSISDN = selectedMSISDN;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = ActiveServicesFragment.newInstance(mSelectedMSISDN);
                break;
            case 1:
                fragment = AvailableServicesFragment.newInstance(mSelectedMSISDN);
                break;
            default:
                fragment = new Fragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two, so the pager only asks getItem for positions 0 and 1.
        return 2;
    }

}
