// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.windows;

public final class WinEnvVars {

    private WinEnvVars() {
    }

    /** Reads the real environment. */
    public static String getenv(String name) {
        return System.getenv(name);
    }
}
