// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.context;

public interface ProgressInterface {

    void setStatusMessage(String message);

    void setDetailMessage(String message);

    void setPercentCompleted(int percent);

    void setIndeterminateProgress(boolean indeterminate);
}
