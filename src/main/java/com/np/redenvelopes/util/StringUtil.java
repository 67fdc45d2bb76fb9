/*
 * String helpers: normalising a decimal string through BigDecimal, an emptiness test, and a
 * lowercase hex MD5 digest.
 */
package com.np.redenvelopes.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * 格式化BigDecimal类型的数据
     *
     * @param input
     * @return
     */
    public static String formatBigDecimal(String input) {
        // Throws NumberFormatException for non-numeric input. The scale is kept, so "1.50" stays
        // "1.50".
        return new BigDecimal(input).toString();
    }

    public static boolean isEmpty(String s) {
        // True for null, "" and the literal text "null"; a blank "  " counts as not empty.
        return !(s != null && !"null".equals(s) && !"".equals(s));
    }

    /**
     * MD5加密
     *
     * @param content
     * @return
     */
    public static String md5(String content) {
        String result = "";
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            MessageDigest digest = null;
            digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so for non-ASCII text the digest
            // depends on that charset.
            byte[] bytes = digest.digest(content.getBytes());

            for (byte aByte : bytes) {
                //转为无符号数
                int itmp = aByte & 0xFF;
                String str = Integer.toHexString(itmp);

                // Pads single-digit hex so each byte gives two chars, e.g. 10 gives "a" and then
                // "0a". The 16-byte digest therefore yields 32 chars.
                if (str.length() == 1) {
                    str = "0" + str;
                }
                result = result + str;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return result;
        }
        return result;

    }
}
