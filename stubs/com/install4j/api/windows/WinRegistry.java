// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
// Keys and values live in memory, the 32-bit view apart from the default one. The system property
// install4j.registry may name a file that fills the default view at start, one value a line:
// ROOT<tab>key<tab>value name<tab>value.
package com.install4j.api.windows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class WinRegistry {

    private static final Map<String, Map<String, Object>> KEYS = new TreeMap<>();

    static {
        String seed = System.getProperty("install4j.registry");
        if (seed != null) {
            try {
                for (String line : Files.readAllLines(Path.of(seed))) {
                    String[] parts = line.split("\t");
                    if (parts.length == 4) {
                        setValue(RegistryRoot.valueOf(parts[0]), parts[1], parts[2], parts[3]);
                    }
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot read " + seed, ex);
            }
        }
    }

    private WinRegistry() {
    }

    private static String path(RegistryRoot root, String key, RegistryView view) {
        return view + ":" + root + "\\" + key;
    }

    /**
     * True only for a path created or written exactly as given; in the Windows registry, a key's
     * parent keys exist too.
     */
    public static boolean keyExists(RegistryRoot root, String key, RegistryView view) {
        return KEYS.containsKey(path(root, key, view));
    }

    public static boolean createKey(RegistryRoot root, String key, RegistryView view) {
        KEYS.computeIfAbsent(path(root, key, view), k -> new LinkedHashMap<>());
        return true;
    }

    public static String[] getValueNames(RegistryRoot root, String key) {
        return KEYS.getOrDefault(path(root, key, RegistryView.DEFAULT), Map.of()).keySet().toArray(new String[0]);
    }

    public static Object getValue(RegistryRoot root, String key, String name) {
        return KEYS.getOrDefault(path(root, key, RegistryView.DEFAULT), Map.of()).get(name);
    }

    public static boolean setValue(RegistryRoot root, String key, String name, Object value) {
        return setValue(root, key, name, value, RegistryView.DEFAULT);
    }

    public static boolean setValue(RegistryRoot root, String key, String name, Object value, RegistryView view) {
        KEYS.computeIfAbsent(path(root, key, view), k -> new LinkedHashMap<>()).put(name, value);
        return true;
    }

    /** Every key with its values, for the host example to print. */
    public static String dump() {
        return KEYS.toString();
    }
}
