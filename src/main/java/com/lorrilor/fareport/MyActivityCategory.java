/*
 * Holds the id and the name of one activity category, both kept as text.
 */
package com.lorrilor.fareport;

public class MyActivityCategory {
    public String id, name;

    public MyActivityCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
