/*
 * Thin wrappers over Commons Lang text helpers.
 */
package com.jz.common.utils.text;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class StringTools {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmptyAndBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static class RandomString {
        /**
         * Returns length random decimal digits, for example six digits for a length of 6.
         */
        public static String numbers(int length) {
            return RandomStringUtils.randomNumeric(length);
        }
    }
}
