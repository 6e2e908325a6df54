// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/** Base class of the I4jScript_Internal_* scripts. */
public abstract class Script implements Serializable {

    /** The host's entry: args[0] is the context, then the action or screen and any further arguments. */
    public final Object evaluateScript(Object... args) throws Exception {
        return evaluate(args);
    }

    protected abstract Object evaluate(Object[] args) throws Exception;
}
