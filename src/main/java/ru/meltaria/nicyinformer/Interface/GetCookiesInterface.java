/*
 * One-method callback that hands over a count of cookies as an int.
 */
package ru.meltaria.nicyinformer.Interface;

public interface GetCookiesInterface {
    void cookiesCallback(int cookiesCount);
}
