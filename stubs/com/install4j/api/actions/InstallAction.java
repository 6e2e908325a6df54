// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.actions;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface InstallAction {

    boolean install(InstallerContext context) throws UserCanceledException;

    void rollback(InstallerContext context);

    void init(Context context);

    boolean isRollbackSupported();
}
