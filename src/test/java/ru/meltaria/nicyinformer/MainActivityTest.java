/*
 * Starts MainActivity for widget 7 and checks that its pager has three tabs, titled in Russian for
 * messages, views and presents. The tabs are backed by the three fragment classes in that order,
 * and each fragment carries the widget id from the intent.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.meltaria.nicyinformer.Adapters.MyPagerAdapter;
import ru.meltaria.nicyinformer.Fragments.FragmentGuests;
import ru.meltaria.nicyinformer.Fragments.FragmentMessage;
import ru.meltaria.nicyinformer.Fragments.FragmentPresents;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsThreeTabs() {
        // Page 0 is the value WidgetProvider.openMessages sends.
        Intent intent = new Intent().putExtra("widgetID", 7).putExtra("page", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
        // The pager holds exactly three pages.
        assertEquals(3, adapter.getCount());
        assertEquals("сообщения", adapter.getPageTitle(0));
        assertEquals("просмотры", adapter.getPageTitle(1));
        assertEquals("подарки", adapter.getPageTitle(2));
        Class<?>[] tabs = {FragmentMessage.class, FragmentGuests.class, FragmentPresents.class};
        for (int i = 0; i < 3; i++) {
            Fragment fragment = adapter.getFragmentForPosition(i, pager);
            assertTrue(tabs[i].isInstance(fragment));
            // Each fragment's arguments must hold widget 7, as its newInstance stores it.
            assertEquals(7, fragment.getArguments().getInt("widgetID"));
        }
    }
}
