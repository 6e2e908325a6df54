// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.windows;

import java.io.File;

public final class WinFileSystem {

    private WinFileSystem() {
    }

    /** The Fonts folder is %WINDIR%\Fonts, with WINDIR taken from the environment. */
    public static File getSpecialFolder(SpecialFolder folder, boolean allUsers) {
        return new File(System.getenv("WINDIR"), "Fonts");
    }
}
