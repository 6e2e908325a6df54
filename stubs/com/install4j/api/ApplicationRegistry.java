// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
// An installation folder's version is the text of the file .install4j/version inside it, as an install
// would leave it.
package com.install4j.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class ApplicationRegistry {

    private ApplicationRegistry() {
    }

    public static class ApplicationInfo {

        private final String version;

        ApplicationInfo(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    /** The application installed in dir, or null when none is recorded there. */
    public static ApplicationInfo getApplicationInfoByDir(File dir) {
        File versionFile = new File(dir, ".install4j/version");
        if (!versionFile.isFile()) {
            return null;
        }
        try {
            return new ApplicationInfo(Files.readString(versionFile.toPath()).trim());
        } catch (IOException ex) {
            return null;
        }
    }
}
