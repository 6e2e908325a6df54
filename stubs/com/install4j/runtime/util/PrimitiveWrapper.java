// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.runtime.util;

public final class PrimitiveWrapper {

    private PrimitiveWrapper() {
    }

    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }

    public static Object wrap(Object value) {
        return value;
    }
}
