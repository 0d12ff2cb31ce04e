/*
 * Holds a category's name, image URL, count and list position behind getters and setters, and
 * returns the name from toString so string conversion shows it. The two-argument constructor
 * stores "??" as "Sin definir" and leaves count at 0; setName stores any value unchanged.
 */
package com.lorvevia.recetario.beans;

public class Category {
    public String name;
    public String imageUrl;
    public int count;
    public int position;

    public Category(String name, int position) {
        this.position = position;
        this.name = (name.equals("??") ? "Sin definir" : name);
    }

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Leaves name and imageUrl null, so toString returns null until setName is called.
     */
    public Category() {
    }
}
