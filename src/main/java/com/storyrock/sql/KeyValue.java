package com.storyrock.sql;

import java.io.Serializable;

/**
 * A name paired with a value, such as a category or matching set name with its database id.
 */
public class KeyValue<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are fixed at construction. equals isn't overridden, so two pairs with the same
     * contents are still different objects.
     */
    private final K key;
    private final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
