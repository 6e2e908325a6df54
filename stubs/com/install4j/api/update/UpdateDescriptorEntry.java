// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.update;

import java.util.Locale;

public class UpdateDescriptorEntry {

    private final String newVersion;
    private final long fileSize;

    public UpdateDescriptorEntry(String newVersion, long fileSize) {
        this.newVersion = newVersion;
        this.fileSize = fileSize;
    }

    /** Reads "VERSION:SIZE_IN_BYTES", as the host example takes it from the command line. */
    public static UpdateDescriptorEntry parse(String text) {
        String[] parts = text.split(":");
        return new UpdateDescriptorEntry(parts[0], Long.parseLong(parts[1]));
    }

    public String getNewVersion() {
        return newVersion;
    }

    /** The size in a readable form, such as "1.5 MB". */
    public String getFileSizeVerbose() {
        if (fileSize >= 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1f MB", fileSize / (1024.0 * 1024.0));
        } else if (fileSize >= 1024) {
            return String.format(Locale.ROOT, "%.1f KB", fileSize / 1024.0);
        }
        return fileSize + " bytes";
    }

    @Override
    public String toString() {
        return newVersion + " (" + getFileSizeVerbose() + ")";
    }
}
