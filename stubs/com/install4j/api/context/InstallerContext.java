// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext extends Context {

    void setInstallationDirectory(File directory);

    void registerUninstallFile(File file);

    /** Copies source to target; false when the source is missing. */
    boolean installFile(File source, File target, FileOptions options) throws UserCanceledException;

    /** The installer's own file, or null. */
    File getInstallerFile();
}
