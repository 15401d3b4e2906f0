/*
 * Checks that timestamps come out with genitive months and zero-padded times, and that plain text
 * or an impossible date comes back unchanged.
 */
package ru.meltaria.nicyinformer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.meltaria.nicyinformer.util.Converter;

public class ConverterTest {

    @Test
    public void writesSiteDatesInRussianAndLeavesOthersAlone() {
        Converter converter = new Converter();
        assertEquals("1 января 2026, 00:05", converter.dateToRussFormat("2026-01-01 00:05:00"));
        assertEquals("31 мая 2025, 23:59", converter.dateToRussFormat("2025-05-31 23:59:59"));
        assertEquals("вчера", converter.dateToRussFormat("вчера"));
        // Lenient parsing would roll February 30 over into March; strict parsing returns it as is.
        assertEquals("2026-02-30 10:00:00", converter.dateToRussFormat("2026-02-30 10:00:00"));
    }
}
