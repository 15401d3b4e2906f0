package ru.meltaria.nicyinformer.AppSettings;

import java.util.ArrayList;

public class Constants {

    // positions of the messages marked for deletion in MessageActivity
    public static ArrayList<Integer> arrayForDelete = new ArrayList<Integer>();
}
