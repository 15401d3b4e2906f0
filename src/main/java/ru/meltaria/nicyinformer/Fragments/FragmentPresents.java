package ru.meltaria.nicyinformer.Fragments;

import android.os.Bundle;

// the presents tab: a page of its own, like the views tab; the app has no data for it yet
public class FragmentPresents extends FragmentGuests {

    public static FragmentPresents newInstance(int widgetID) {
        FragmentPresents fragment = new FragmentPresents();
        Bundle args = new Bundle();
        args.putInt("widgetID", widgetID);
        fragment.setArguments(args);
        return fragment;
    }
}
