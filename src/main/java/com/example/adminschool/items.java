/*
 * Pairs an image resource id with a name, both set once.
 */
package com.example.adminschool;

public class items {
    private int image;
    private String name;

    public items(int image, String name) {
        this.image = image;
        this.name = name;
    }
}
