package com.lorrilor.fareport;

/**
 * Id and name of one spinner entry; the spinners show the name.
 */
public class KeyValuePair {
    public Integer id;
    public String name;

    public KeyValuePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
