/*
 * Hands the main screen's pager the given fragments in list order and titles each tab by checking
 * the fragment's class against three known kinds. Any other fragment gets the requests title. The
 * list and context are stored by reference, so the pager sees whatever the caller's list holds at
 * the time it asks.
 */
package cz.telravia.app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.telravia.app.R;
import cz.telravia.app.fragment.CalendarFragment;
import cz.telravia.app.fragment.ContactsFragment;
import cz.telravia.app.fragment.HomeFragment;

import java.util.List;

/**
 * The tabs of the main screen: one page per given fragment, titled after the fragment's kind.
 */
public class ServicesScreenPagerAdapter extends FragmentPagerAdapter {

    /**
     * Position indexes this list directly, so getItem, getCount and getPageTitle stay consistent
     * only while the list is not changed behind the pager's back.
     */
    private final List<Fragment> mFragments;
    private final Context mContext;

    public ServicesScreenPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        mFragments = fragments;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment instanceof HomeFragment)
            return mContext.getString(R.string.app_tab_home);
        if (fragment instanceof ContactsFragment)
            return mContext.getString(R.string.app_tab_contacts);
        if (fragment instanceof CalendarFragment)
            return mContext.getString(R.string.app_tab_calendar);
        // Instance checks also match subclasses. Any fragment that is not one of the three checked
        // classes falls through to here, so a new tab kind added without its own branch is labeled
        // as requests.
        return mContext.getString(R.string.app_tab_requests);
    }
}
