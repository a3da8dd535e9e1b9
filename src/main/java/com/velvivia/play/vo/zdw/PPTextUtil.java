/*
 * Returns an empty string for null input and any other value, including an empty string,
 * unchanged.
 */
package com.velvivia.play.vo.zdw;

public class PPTextUtil {

    public static String getNotNullText(String sourceText) {
        if (sourceText == null) {
            return "";
        }
        return sourceText;
    }

}
