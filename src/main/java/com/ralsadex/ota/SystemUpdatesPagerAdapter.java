/*
 * Serves the fragments held in SystemUpdatesActivity.fragments as pager pages, titled with the OS
 * and app tab strings.
 */
package com.ralsadex.ota;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class SystemUpdatesPagerAdapter extends FragmentPagerAdapter {

	final SystemUpdatesActivity activity;
	private String[] titles;

	SystemUpdatesPagerAdapter(SystemUpdatesActivity context, FragmentManager fm) {
		super(fm);
		this.activity = context;
		titles = new String[] {
				context.getString(R.string.os_up_to_date_tab_title),
				context.getString(R.string.app_up_to_date_tab_title) };
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only two titles exist, so the activity's list must hold no more than two fragments for
		// every page to have a title.
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		// Pages are the activity's existing fragment objects; none are created here.
		return activity.fragments.get(position);
	}

	@Override
	public int getCount() {
		return activity.fragments.size();
	}
}
