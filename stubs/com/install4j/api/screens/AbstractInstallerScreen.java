// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.screens;

import com.install4j.api.context.InstallerContext;

public abstract class AbstractInstallerScreen implements InstallerScreen {

    private InstallerContext installerContext;

    /** Called by the host before the screen is shown. */
    public void setInstallerContext(InstallerContext installerContext) {
        this.installerContext = installerContext;
    }

    public InstallerContext getInstallerContext() {
        return installerContext;
    }
}
