// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.context;

import java.io.File;

public interface Context {

    Object getVariable(String name);

    void setVariable(String name, Object value);

    /** True for Boolean.TRUE or the string "true". */
    boolean getBooleanVariable(String name);

    String getCompilerVariable(String name);

    File getInstallationDirectory();

    ProgressInterface getProgressInterface();

    WizardContext getWizardContext();

    boolean isUnattended();

    InstallationComponent getInstallationComponentById(String id);
}
