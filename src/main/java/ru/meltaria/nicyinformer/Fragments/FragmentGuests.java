package ru.meltaria.nicyinformer.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// the views tab: a page of its own; the app has no data for it yet
public class FragmentGuests extends Fragment {

    public static FragmentGuests newInstance(int widgetID) {
        FragmentGuests fragment = new FragmentGuests();
        Bundle args = new Bundle();
        args.putInt("widgetID", widgetID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
