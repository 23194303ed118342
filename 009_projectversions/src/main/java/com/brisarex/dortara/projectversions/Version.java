/*
 * Models a dotted version of three or four integers with ordering, equality and parsing, plus a
 * Base64 form encrypted with AES. The encrypted text is the plain string form encrypted and then
 * encoded, and reading it reverses those steps before handing the string to valueOf.
 */
package com.brisarex.dortara.projectversions;

import com.brisarex.dortara.crypto.AesCrypt;
import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;

import java.util.StringTokenizer;

import org.sourceforge.migbase64.Base64;

public class Version implements Comparable {
    /**
     * One key serves both toBase64Encrypted and valueOfBase64Encrypted, so changing it makes
     * earlier encrypted strings unreadable.
     */
    private static final byte[] KEY = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    /**
     * Parsed from three tokens, so subRelease is 0.
     */
    public static final Version FIRST = valueOf("0.0.1");

    public final int major;
    public final int minor;
    public final int patch;
    public final int subRelease;

    public Version(int major, int minor, int patch) {
        this(major, minor, patch, 0);
    }

    public Version(int major, int minor, int patch, int subRelease) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.subRelease = subRelease;
    }

    public String toBase64Encrypted() {
        // Uses the platform default charset, matching the new String call used when decoding.
        byte[] encryptedVersion = AesCrypt.encrypt(toString().getBytes(), KEY);
        // The false flag asks for output without line separators.
        String versionBase64 = Base64.encodeToString(encryptedVersion, false);
        return versionBase64;
    }

    public String toString() {
        return Joiner.on(".").skipNulls().join(major, minor, patch, subRelease > 0 ? subRelease : null);
    }

    public static Version valueOfBase64Encrypted(String base64Encrypted) {
        byte[] versionEncrypted = Base64.decodeFast(base64Encrypted);
        byte[] versionDecrypted = AesCrypt.decrypt(versionEncrypted, KEY);

        // Decryption output must parse as a version, otherwise valueOf throws.
        return valueOf(new String(versionDecrypted));
    }

    public static Version valueOf(String version) {
        StringTokenizer st = new StringTokenizer(version, ".");
        // StringTokenizer merges consecutive dots, so "1..2.3" counts as three tokens and parses
        // as 1.2.3.
        if (!(ImmutableList.<Integer> of(3, 4).contains(st.countTokens()))) {
            throw new RuntimeException("neplatna verzia");
        }
        // Non-numeric tokens throw NumberFormatException here.
        int major = Integer.valueOf(st.nextToken());
        int minor = Integer.valueOf(st.nextToken());
        int patch = Integer.valueOf(st.nextToken());
        int subRelease = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;

        return new Version(major, minor, patch, subRelease);
    }

    /**
     * Applies the same checks as valueOf but returns false instead of throwing, and also returns
     * false for null.
     */
    public static boolean isValid(String version) {
        if (version == null) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(version, ".");
        if (st.countTokens() != 3 && st.countTokens() != 4) {
            return false;
        }
        try {
            Integer.parseInt(st.nextToken());
            Integer.parseInt(st.nextToken());
            Integer.parseInt(st.nextToken());
            if (st.hasMoreTokens())
                Integer.parseInt(st.nextToken());
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Version) {
            Version v = (Version) o;
            return ComparisonChain.start().compare(this.major, v.major).compare(this.minor, v.minor).compare(this.patch, v.patch).compare(this.subRelease, v.subRelease)
                    .result();
        }
        // Any non-Version argument ranks this version as smaller.
        return -1;
    }

    @Override
    public int hashCode() {
        // Equal versions have all four parts equal, so they print the same string and hash alike.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Version) {
            // Two versions are equal exactly when every component compares equal.
            return compareTo((Version) obj) == 0;
        }
        return false;
    }

}
