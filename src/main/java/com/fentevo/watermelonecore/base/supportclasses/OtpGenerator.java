/*
 * Makes one-time passwords from one shared SecureRandom.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import java.security.SecureRandom;
import java.util.Locale;

public class OtpGenerator {

    private static final SecureRandom random = new SecureRandom();

    /**
     * A random 6-digit one-time password.
     */
    public static String getRandomOTPNumber() {
        // nextInt gives 0 to 999999, and %06d pads to six digits, so 4721 becomes "004721".
        return String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
    }
}
