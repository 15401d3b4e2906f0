package ru.meltaria.nicyinformer.util;

import java.util.Comparator;

// sorts positions from the last to the first, so that removing one never shifts the next
public class MyIntComparable implements Comparator<Integer> {

    @Override
    public int compare(Integer a, Integer b) {
        return b.compareTo(a);
    }
}
