// Stand-in for the maker's licensing library (a licence check that can't be had here): it refuses every key.
package com.storyrock.licensing;

import java.io.InputStream;

public final class ProductKey {

    /** The maker's applications that keys are issued for. */
    public enum STORYROCK_APPS {
        PRINTMASTER
    }

    private static boolean initialized;

    private ProductKey() {
    }

    public static void init(InputStream keyStore) {
        initialized = true;
    }

    /** Always false: no key is accepted. */
    public static boolean isKeyValid(String key, STORYROCK_APPS app, int version) throws NotInitializedException {
        if (!initialized) {
            throw new NotInitializedException("The product key library has not been initialized.");
        }
        return false;
    }

    /** The accepted key's type; none is ever accepted. */
    public static String getType() {
        return null;
    }

    public static String getSerial() {
        return null;
    }

    public static int getVersion() {
        return 0;
    }
}
