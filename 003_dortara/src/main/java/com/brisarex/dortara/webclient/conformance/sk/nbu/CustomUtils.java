/*
 * Bit and regex helpers behind the certificate conformance checks.
 */
package com.brisarex.dortara.webclient.conformance.sk.nbu;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CustomUtils {

    public static boolean isBitSet(byte[] arr, int bit) {

        // byte
        int index = bit / 8;

        // bit within the byte, most significant first
        int bitPosition = 7 - (bit % 8);

        // Bits past the array end count as unset.
        if (index >= arr.length) {
            return false;
        }
        // Bit 1 gives index 0, shift 6, mask 0x40. The final & 1 drops the sign-extended bits of a
        // negative byte.
        return ((arr[index] >> bitPosition) & 1) == 1;
    }

    public static boolean existsString(Iterable<? extends Object> objects, String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return Iterables.any(objects, new Predicate<Object>() {
            public boolean apply(Object input) {
                // find() matches anywhere in toString(), so a partial hit counts. An empty
                // iterable yields false.
                Matcher m = pattern.matcher(input.toString());
                return m.find();
            }
        });
    }
}
