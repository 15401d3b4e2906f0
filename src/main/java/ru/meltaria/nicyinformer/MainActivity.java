/*
 * Shows a swipeable pager of fragments built by MyPagerAdapter for the widget id from the intent.
 * It opens on the page number given in the "page" extra. Both extras default to 0.
 */
package ru.meltaria.nicyinformer;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import ru.meltaria.nicyinformer.Adapters.MyPagerAdapter;

public class MainActivity extends FragmentActivity {
	ViewPager pager;
	PagerAdapter pagerAdapter;
	int widgetID;
	int page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent intent = getIntent();
		widgetID = intent.getIntExtra("widgetID", 0);
		page = intent.getIntExtra("page", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this, widgetID);
		// Keeps up to two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		// Posted so the page is selected only after onCreate has set the adapter below.
		pager.post(new Runnable() {
			@Override
			public void run() {
			        pager.setCurrentItem(page);
			}
		});
		pager.setAdapter(pagerAdapter);
		// All three callbacks are empty, so page changes trigger nothing.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	
	}
}
