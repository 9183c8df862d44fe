/*
 * Maps each character of a string to a search key. ASCII stays as it is. A GB2312 level-1
 * character becomes the letter whose code range holds it, and other characters fall back to the
 * ICU Chinese alphabetic index on newer devices. matchKeywords compares such keys built from both
 * strings.
 */
package com.talrizo.core.util;

import android.annotation.TargetApi;
import android.icu.text.AlphabeticIndex;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials for search. Chinese characters become their upper-case initial, other
 * characters are kept. Common characters (GB2312 level 1, which is ordered by pinyin) are looked
 * up in a table; the rest go through the platform's Chinese index from Android 7.0 on and are
 * kept as they are before it.
 */
public final class PinyinUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** First GB2312 area-position code of each initial, followed by the end of level 1. */
    private static final int[] BOUNDARIES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Index i pairs with BOUNDARIES[i] and BOUNDARIES[i + 1]; the 23 letters leave out I, U and V,
     * which begin no pinyin syllable.
     */
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    /**
     * Null gives "".
     */
    public static String toPinyinInitials(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c < 0x80 ? c : initialOf(c));
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        // A character GB2312 cannot encode becomes one replacement byte, so only two-byte results
        // are looked up.
        if (b.length == 2) {
            // Each byte minus 0xA0 gives area and position: bytes 0xB0 0xA1 give 16 * 100 + 1 =
            // 1601, the first code, which maps to A.
            int code = ((b[0] & 0xff) - 0xa0) * 100 + ((b[1] & 0xff) - 0xa0);
            for (int i = 0; i < INITIALS.length; i++) {
                if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                    return INITIALS[i];
                }
            }
        }
        // Two-byte codes outside level 1, such as full-width punctuation, also end up here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? indexLetter(c) : c;
    }

    private static Object chineseIndex;

    /**
     * The label of the character's bucket in the Chinese alphabetic index, when it is a letter.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static synchronized char indexLetter(char c) {
        // Built once, under the class lock, on first use.
        if (chineseIndex == null) {
            chineseIndex = new AlphabeticIndex<String>(Locale.CHINESE).buildImmutableIndex();
        }
        AlphabeticIndex.ImmutableIndex<?> index = (AlphabeticIndex.ImmutableIndex<?>) chineseIndex;
        String label = index.getBucket(index.getBucketIndex(String.valueOf(c))).getLabel();
        // A label that is not a single letter from A to Z, such as the overflow bucket's label,
        // leaves the character unchanged.
        return label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z' ? label.charAt(0) : c;
    }

    /**
     * True when the text contains the keywords, or its initials contain the keywords' initials
     * (case ignored).
     */
    public static boolean matchKeywords(String keywords, String text) {
        if (keywords == null || text == null) {
            return false;
        }
        if (text.contains(keywords)) {
            return true;
        }
        // Case is ignored only in this step: text "Abc" fails the raw check for "ab", but its key
        // "abc" contains "ab".
        return toPinyinInitials(text).toLowerCase().contains(toPinyinInitials(keywords).toLowerCase());
    }
}
