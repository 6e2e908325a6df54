// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.context;

public class FileOptions {

    private boolean shared;
    private UninstallMode uninstallMode;
    private OverwriteMode overwriteMode;

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setUninstallMode(UninstallMode uninstallMode) {
        this.uninstallMode = uninstallMode;
    }

    public void setOverwriteMode(OverwriteMode overwriteMode) {
        this.overwriteMode = overwriteMode;
    }

    public OverwriteMode getOverwriteMode() {
        return overwriteMode;
    }
}
