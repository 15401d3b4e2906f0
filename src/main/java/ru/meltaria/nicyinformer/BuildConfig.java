package ru.meltaria.nicyinformer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
