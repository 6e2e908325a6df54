package com.storyrock.sql;

import java.io.Serializable;

/**
 * Content stored in the database: its id, name, the path it came from and the category it is filed under.
 */
public abstract class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id and category can be set after construction; name and path are fixed once built.
     */
    private int id;
    private final String name;
    private final String path;
    /**
     * Stays 0 until set, and is stored as given.
     */
    private int categoryId;

    protected Asset(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /** The folder path, starting with the top-level folder and ending with the file name. */
    public String getPath() {
        return path;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
