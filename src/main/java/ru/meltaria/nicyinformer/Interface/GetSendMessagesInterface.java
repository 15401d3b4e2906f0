/*
 * One-method callback, sendMessagesCallback, that hands back a single int.
 */
package ru.meltaria.nicyinformer.Interface;

public interface GetSendMessagesInterface {
    void sendMessagesCallback(int i);
}
