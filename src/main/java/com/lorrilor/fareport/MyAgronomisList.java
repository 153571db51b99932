package com.lorrilor.fareport;

/**
 * One agronomis of the register spinner, which shows its name.
 */
public class MyAgronomisList {
    private String id, name;

    public MyAgronomisList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
