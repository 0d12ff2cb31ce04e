/*
 * Carries the settings of a list query: search text, tag, sort field and order, offset, limit,
 * mode, level, image mode and an enabled flag, each with a getter and a setter that stores values
 * unchecked. The constructor starts it disabled, with every int at 0, query, tag and sort field
 * empty, and image mode "NO_IMAGE", the same marker string RecipeListAdapter tests in an item's
 * image.
 */
package com.lorvevia.recetario.beans;

public class FilterState {
    /**
     * Fields are package-private, so other classes in the beans package can read and write them
     * without the accessors.
     */
    int offset;
    int mode;
    int sortOrder;

    String query;
    String tag;
    String sortField;
    String imageMode;

    int limit;
    int level;
    boolean enabled;

    public FilterState() {
        enabled = false;
        level = 0;
        offset = 0;
        mode = 0;

        query = "";
        tag = "";
        sortOrder = 0;
        sortField = "";
        imageMode = "NO_IMAGE";

        limit = 0;
    }

    public String getQuery() {
        return query;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getMode() {
        return mode;
    }

    public String getSortField() {
        return sortField;
    }

    public String getImageMode() {
        return imageMode;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setImageMode(String imageMode) {
        this.imageMode = imageMode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
