package com.storyrock.sql;

/**
 * A theme asset, which may belong to a matching set and one of that set's styles. Themes compare by name,
 * then path.
 */
public class ThemeAsset extends Asset implements Comparable<ThemeAsset> {

    private static final long serialVersionUID = 1L;

    /**
     * Both stay null until set, and DBManager then stores NULL for them.
     */
    private KeyValue<String, Integer> matchingSet;
    private KeyValue<String, Integer> matchingSetStyle;

    public ThemeAsset(int id, String name, String path) {
        super(id, name, path);
    }

    public KeyValue<String, Integer> getMatchingSet() {
        return matchingSet;
    }

    public void setMatchingSet(String name, int id) {
        matchingSet = new KeyValue<>(name, id);
    }

    public KeyValue<String, Integer> getMatchingSetStyle() {
        return matchingSetStyle;
    }

    public void setMatchingSetStyle(String name, int id) {
        matchingSetStyle = new KeyValue<>(name, id);
    }

    @Override
    public int compareTo(ThemeAsset other) {
        // Plain String order, so it is case-sensitive. A null name or path throws
        // NullPointerException.
        int result = getName().compareTo(other.getName());
        return result != 0 ? result : getPath().compareTo(other.getPath());
    }
}
