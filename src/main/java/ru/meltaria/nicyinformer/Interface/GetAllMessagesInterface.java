/*
 * Callback without arguments; FragmentMessage implements it to reload its list.
 */
package ru.meltaria.nicyinformer.Interface;

public interface GetAllMessagesInterface {
    void getAllMessagesCallback();
}
