/*
 * One-method callback, deleteMessagesCallback, that hands back a single int.
 */
package ru.meltaria.nicyinformer.Interface;

public interface DeleteMessagesInterface {
    void deleteMessagesCallback(int i);
}
