/*
 * One-method callback that hands back a user's name and city.
 */
package ru.meltaria.nicyinformer.Interface;

public interface GetUserDataInterface {
    void userDataCallback(String name, String city);
}
