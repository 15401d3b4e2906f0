/*
 * Supplies the three tabs of a ViewPager, each a fragment built with the same widgetID. getItem
 * creates a fragment only when FragmentPagerAdapter has none stored for that position.
 * getFragmentForPosition rebuilds the tag FragmentPagerAdapter uses for a stored fragment and
 * looks it up in the same FragmentManager, so callers can reach live fragments.
 */
package ru.meltaria.nicyinformer.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import ru.meltaria.nicyinformer.Fragments.FragmentGuests;
import ru.meltaria.nicyinformer.Fragments.FragmentMessage;
import ru.meltaria.nicyinformer.Fragments.FragmentPresents;

public class MyPagerAdapter extends FragmentPagerAdapter {
    FragmentActivity activity;
    /**
     * Passed to every fragment created in getItem.
     */
    public int widgetID;
    FragmentManager fragmentManager;

    public MyPagerAdapter(FragmentManager fm, FragmentActivity activity, int widgetID) {
        super(fm);
        this.activity = activity;
        this.widgetID = widgetID;
        this.fragmentManager = fm;
    }

    public Fragment getFragmentForPosition(int position, ViewPager viewPager) {
        // getItemId returns the position here, so the tag matches the one FragmentPagerAdapter
        // used; this returns null if that page's fragment has not been created yet.
        String name = makeFragmentName(viewPager.getId(), (int) getItemId(position));
        return fragmentManager.findFragmentByTag(name);
    }

    // tag under which FragmentPagerAdapter stores its fragments
    private String makeFragmentName(int viewId, int position) {
        // For example, a view id of 7 and position 1 give "android:switcher:7:1".
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        makeFragmentName(0, position);
        switch (position) {
            case 0:
                fragment = FragmentMessage.newInstance(widgetID);
                break;
            case 1:
                fragment = FragmentGuests.newInstance(widgetID);
                break;
            case 2:
                fragment = FragmentPresents.newInstance(widgetID);
                break;
            // Any position outside 0 to 2 falls back to a messages fragment.
            default:
                fragment = FragmentMessage.newInstance(widgetID);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem, and any other position gets "noTitle".
        String title = "noTitle";
        switch (position) {
            case 0:
                title = "сообщения";
                break;
            case 1:
                title = "просмотры";
                break;
            case 2:
                title = "подарки";
                break;
        }
        return title;
    }
}
