// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api;

import java.lang.management.ManagementFactory;

public final class SystemInfo {

    private SystemInfo() {
    }

    /** This machine's real physical memory in bytes. */
    public static long getPhysicalMemory() {
        return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
    }
}
