/*
 * Checks that a configuration value is a Number and converts it to int, long, float or double,
 * rejecting values that would be truncated, overflow or lose their magnitude. Every method first
 * normalizes the value through decimal into a BigDecimal. It then uses that either for exact
 * integer conversion or to detect a nonzero value that rounded to zero. The path argument appears
 * only in error messages.
 */
package org.dravavex.server.configuration.codec;

import java.math.BigDecimal;
import java.math.BigInteger;

import lombok.experimental.UtilityClass;

/**
 * Exact numeric validation for configuration persistence codecs.
 */
@UtilityClass
public class ConfigurationNumbers {
    public static int integer(Object value, String path) {
        try {
            // intValueExact throws on any fractional part or out-of-range value, so 2.5 and
            // 3000000000 are rejected while 2.0 passes as 2.
            return decimal(value, path).intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(path + " must be a whole number in the int range: " + value, e);
        }
    }

    public static long longValue(Object value, String path) {
        try {
            return decimal(value, path).longValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(path + " must be a whole number in the long range: " + value, e);
        }
    }

    public static float floatValue(Object value, String path) {
        BigDecimal number = decimal(value, path);
        // The float comes from the original Number, and the decimal serves only to detect
        // underflow: a Double of 1e-50 becomes 0.0f while its signum is 1, so it is rejected.
        float result = ((Number) value).floatValue();
        if (!Float.isFinite(result) || result == 0.0f && number.signum() != 0) {
            throw new IllegalArgumentException(path + " is outside the finite float range: " + value);
        }
        return result;
    }

    public static double doubleValue(Object value, String path) {
        BigDecimal number = decimal(value, path);
        double result = ((Number) value).doubleValue();
        if (!Double.isFinite(result) || result == 0.0d && number.signum() != 0) {
            throw new IllegalArgumentException(path + " is outside the finite double range: " + value);
        }
        return result;
    }

    private static BigDecimal decimal(Object value, String path) {
        if (!(value instanceof Number number)) {
            throw new IllegalArgumentException(path + " must be a number: " + value);
        }
        if (number instanceof BigDecimal decimal) {
            return decimal;
        }
        if (number instanceof BigInteger integer) {
            return new BigDecimal(integer);
        }
        try {
            // Going through toString keeps the digits as printed; Double NaN and infinity print as
            // non-numeric text, which BigDecimal rejects here.
            return new BigDecimal(number.toString());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(path + " must be a finite number: " + value, e);
        }
    }
}
