/*
 * Finds the fraction closest to a double whose denominator stays within a given number of decimal
 * digits. approximate raises the depth of a continued fraction expansion one step at a time and
 * rebuilds each convergent with expand. expand recurses on the fractional part of the reciprocal
 * and combines the results with Fraction arithmetic. The search stops at the first depth that
 * matches the value within tolerance. If the denominator gets too long first, it steps back one
 * depth.
 */
package com.solvalio.kb.fraction;

/**
 * Approximates a decimal value by a fraction through its continued fraction expansion.
 */
public class ContinuedFraction {
    private double value;
    private double tolerance = 0.00000000000001d;

    public ContinuedFraction(double value) {
        this.value = value;
    }

    /**
     * Example for 0.59 and n = 1: depths 1 to 3 give 1/1, 1/2 and 3/5. Depth 4 gives 10/17, whose
     * denominator has two digits, so depth 3 is rebuilt and 3/5 is returned.
     */
    public Fraction approximate(int n) {
        int m = 0;
        while (true) {
            Fraction f = expand(value, m);
            int digits = countDigits(f.getDenominator());
            if (digits > n) {
                // the denominator has grown too long: use the previous depth
                m--;
                break;
            }
            else {
                if (Math.abs(f.toDouble() - value) < tolerance) {
                    break;
                }
                else {
                    m++;
                }
            }
        }
        return expand(value, m);
    }

    private int countDigits(int d) {
        int digits = 0;
        while (d > 0) {
            d /= 10;
            digits++;
        }
        return digits;
    }

    // expands d to a continued fraction of depth m
    private Fraction expand(double d, int m) {
        // At depth 0, or once the remainder is within tolerance, the expansion ends with 0/1,
        // which adds as zero at the level above.
        if (m == 0 || Math.abs(d) < tolerance) {
            return new Fraction(0, 1);
        }

        double inversed = 1d/d;
        int whole = (int)inversed;

        return new Fraction(1, 1).divide(new Fraction(whole, 1).add(expand(inversed-whole, m-1)));
    }

    public static void main(String[] args) {
        runTest(0.59);
        runTest(1d/3d);
        runTest(0.14159265358979312);
        runTest(0.7182818284590451);
    }

    private static void runTest(double testVal) {
        ContinuedFraction cf = new ContinuedFraction(testVal);
        System.out.println("Test value: " + testVal);
        for (int i = 1; i < 10; i++) {
            Fraction f = cf.approximate(i);
            System.out.println("for max of " + i + " digits: \t\t" + f);
        }
    }
}
