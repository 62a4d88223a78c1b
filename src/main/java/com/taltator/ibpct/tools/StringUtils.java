package com.taltator.ibpct.tools;

/**
 * Text checks for user input.
 */
public class StringUtils {

    /**
     * A password may hold only visible ASCII characters: letters, digits and symbols, no spaces
     * or other scripts. Emptiness and length are checked by the caller afterwards.
     */
    public static boolean checkPsw(String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x21 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }
}
