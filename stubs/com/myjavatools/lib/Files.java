// Stand-in for the myjavatools library's Files class (not served by any registry): only what the code calls.
package com.myjavatools.lib;

import java.io.File;

public final class Files {

    private Files() {
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
