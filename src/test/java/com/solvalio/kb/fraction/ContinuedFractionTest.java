/*
 * Checks ContinuedFraction: the argument to approximate limits the denominator's digits, and
 * expansion stops early at an exact value.
 */
package com.solvalio.kb.fraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContinuedFractionTest {

    @Test
    void approximatesWithinTheDigitsOfTheDenominator() {
        ContinuedFraction cf = new ContinuedFraction(0.14159265358979312);
        // With a limit of 2, the result is 1/7; raising the limit to 3 allows 16/113.
        assertEquals("1/7", cf.approximate(2).toString());
        assertEquals("16/113", cf.approximate(3).toString());
    }

    @Test
    void stopsAtAnExactValue() {
        assertEquals("59/100", new ContinuedFraction(0.59).approximate(9).toString());
        assertEquals("1/3", new ContinuedFraction(1d / 3d).approximate(5).toString());
    }
}
