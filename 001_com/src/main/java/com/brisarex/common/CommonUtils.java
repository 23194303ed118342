/*
 * Unrelated static helpers for text, dates, bit access, number conversion and hex formatting; none
 * of them keeps state.
 */
package com.brisarex.common;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

public class CommonUtils {

    public static String stripDiacritics(String str) {
        // NFD splits accented letters into a base letter plus a combining mark, and the next line
        // drops every non-ASCII character: "Žilina" becomes "Zilina", while letters with no
        // decomposition are removed entirely.
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("\\P{ASCII}", "");
        return str;
    }

    public static long daysBetween(Date d1, Date d2) {
        // Integer division truncates toward zero: 36 hours gives 1, and d2 before d1 gives a
        // negative count. It counts 24-hour spans of milliseconds, not calendar dates.
        return (d2.getTime() - d1.getTime()) / (1000L * 60 * 60 * 24);
    }

    public static int currentDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bits are numbered from the most significant bit of byte 0: position 9 gives bytePos 1 and
     * bitPos 6, which tests mask 0x40 of the second byte.
     */
    public static boolean getBit(byte[] bytes, int position) {
        int BYTE = 8;

        int bytePos = position / BYTE;
        int bitPos = 7 - (position % BYTE);
        if (bytePos >= bytes.length) {
            return false; // pre nezadane bity 0
        } else {
            return ((bytes[bytePos] >> bitPos) & 1) == 1;
        }
    }

    public static boolean anyMatches(Iterable<?> values, String regex) {
        if (values == null || regex == null) {
            return false;
        }

        // find() accepts a match anywhere in the string, not only a full match; the pattern is
        // compiled again on every call.
        Pattern pattern = Pattern.compile(regex);

        for (Object value : values) {
            if (value == null) {
                continue;
            }
            String valueStr = value.toString();
            if (valueStr != null && pattern.matcher(valueStr).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Funkcia na getovanie celociselnej hodnoty z objektu typu INTEGER / LONG / BIGDECIMAL.
     */
    public static Integer toInteger(Object object) {
        if (object instanceof Integer) {
            return (Integer) object;
        } else if (object instanceof Long) {
            // intValue keeps only the low 32 bits of a Long and drops the fraction of a
            // BigDecimal, so 3.9 gives 3; null fails every instanceof and reaches the exception.
            return ((Long) object).intValue();
        } else if (object instanceof BigDecimal) {
            return ((BigDecimal) object).intValue();
        } else {
            throw new DortaRaRuntimeException("invalid number");
        }
    }

    /**
     * Vrati hex zapis hash po oktetoch oddelenych medzerou, pri neparnej dlzke doplni 0 na zaciatok.
     *
     * @param hashStr povodna hash v hexadecimalnom zapise
     */
    public static String toSpacedHex(String hashStr) {
        String retval = "";
        // kvoli zaciatku viet hashu s nulou
        hashStr = hashStr.replace(" ", "");
        // Example: "abc" becomes "0abc", the loop builds " 0a bc", and trim plus uppercase give
        // "0A BC".
        if (hashStr.length() % 2 == 1) {
            hashStr = "0" + hashStr;
        }

        for (int i = 0; i < hashStr.length(); i++) {
            if ((i % 2) == 0) {
                retval += " ";
            }
            retval += hashStr.charAt(i);
        }
        retval = retval.trim();

        // uppercase
        retval = retval.toUpperCase();
        return retval;
    }

    public static String toSpacedHexString(byte[] hashBytes) {
        String retval = "";
        // Hex output is lowercase and stays so here, unlike toSpacedHex: bytes 0x0A, 0xFF give "0a
        // ff", and an empty array gives an empty string.
        String hexHash = Hex.encodeHexString(hashBytes);
        for (int i = 0; i < hexHash.length() / 2; i++) {
            String octet = hexHash.substring(i * 2, (i * 2) + 2);
            retval += octet + " ";
        }
        return retval.trim();
    }
}
