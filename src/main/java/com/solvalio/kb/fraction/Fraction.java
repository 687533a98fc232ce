/*
 * Holds a fraction of two ints in lowest terms and supplies the arithmetic that the continued
 * fraction expansion builds on. Each operation returns a new Fraction, whose constructor reduces
 * it by the gcd. add and subtract treat an operand with denominator 0 as absent and return the
 * other operand.
 */
package com.solvalio.kb.fraction;

public class Fraction {
    private int numerator;
    private int denominator;

    public Fraction(int n, int d) {
        // 6 and -4 reduce by gcd 2 to 3/-2, so the sign may stay on the denominator. For 0 and 0
        // the gcd is 0, and both fields keep their default of 0.
        int gcd = gcd(n, d);
        if (gcd != 0) {
            this.numerator = n/gcd;
            this.denominator = d/gcd;
        }
    }

    private int gcd(int a, int b) {
        if (a == 0) {
            return b;
        }
        else if (a < 0) {
            return gcd(-a, b);
        }
        else if (b < 0) {
            return gcd(a, -b);
        }
        return gcd(b % a, a);
    }

    public Fraction add(Fraction that) {
        if (that.denominator == 0) {
            return this;
        }
        else if (denominator == 0) {
            return that;
        }
        return new Fraction(numerator*that.denominator + denominator*that.numerator, denominator*that.denominator);
    }

    public Fraction subtract(Fraction that) {
        if (that.denominator == 0) {
            return this;
        }
        else if (denominator == 0) {
            return that;
        }
        return new Fraction(numerator*that.denominator - denominator*that.numerator, denominator*that.denominator);
    }

    public Fraction multiply(Fraction that) {
        return new Fraction(numerator*that.numerator, denominator*that.denominator);
    }

    public Fraction divide(Fraction that) {
        return new Fraction(numerator*that.denominator, denominator*that.numerator);
    }

    public int getDenominator() {
        return denominator;
    }

    public int getNumerator() {
        return numerator;
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }

    public double toDouble() {
        // The 0/0 fraction built from two zeros reads as 0 rather than NaN.
        if (numerator == 0 && denominator == 0) {
            return 0d;
        }
        return (double)numerator/(double)denominator;
    }
}
