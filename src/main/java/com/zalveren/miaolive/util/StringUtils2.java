package com.zalveren.miaolive.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Server text. The room socket and some server fields send text URL-encoded (UTF-8), so that it
 * passes the fixed byte buffers unchanged; decode turns it back into plain text.
 */
public class StringUtils2 {

    private StringUtils2() {
    }

    /**
     * URL-decodes text, e.g. "%E4%BD%A0+1" gives "你 1". Text that is not valid URL encoding is
     * returned as is. null stays null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Server text as shown to the user: decoded and trimmed. Text without '%' or '+' comes back
     * unchanged, so a formatted title formats to itself.
     */
    public static String format(String text) {
        String decoded = decode(text);
        return decoded != null ? decoded.trim() : null;
    }

    /**
     * Same as {@link #format(String)}.
     */
    public static String toDisplayText(String text) {
        return format(text);
    }

    /**
     * Same as {@link #format(String)}.
     */
    public static String process(String text) {
        return format(text);
    }

    /**
     * A name as shown: formatted, without line breaks or other control characters.
     */
    public static String formatNickname(String text) {
        return StringUtils.removeSpecialChars(format(text));
    }
}
