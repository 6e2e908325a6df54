// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.update;

import java.util.ArrayList;
import java.util.List;

public class UpdateDescriptor {

    private final String installedVersion;
    private final List<UpdateDescriptorEntry> entries;

    public UpdateDescriptor(String installedVersion, List<UpdateDescriptorEntry> entries) {
        this.installedVersion = installedVersion;
        this.entries = entries;
    }

    /** Reads "INSTALLED_VERSION,VERSION:SIZE,VERSION:SIZE...", as the host example takes it from the command line. */
    public static UpdateDescriptor parse(String text) {
        String[] parts = text.split(",");
        List<UpdateDescriptorEntry> entries = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            entries.add(UpdateDescriptorEntry.parse(parts[i]));
        }
        return new UpdateDescriptor(parts[0], entries);
    }

    /** The newest entry that is newer than the installed version, or null. */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        UpdateDescriptorEntry newest = null;
        for (UpdateDescriptorEntry entry : entries) {
            String best = newest == null ? installedVersion : newest.getNewVersion();
            if (compareVersions(entry.getNewVersion(), best) > 0) {
                newest = entry;
            }
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }
}
