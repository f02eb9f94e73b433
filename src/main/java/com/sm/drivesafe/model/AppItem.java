/*
 * Mutable bean with a no-argument constructor. Every field is null or false until it is set, and
 * nothing here enforces that only one item is selected.
 */
package com.sm.drivesafe.model;

/**
 * An app entry: its label (name), package, a component or receiver class name (title) and
 * whether it is the chosen one.
 */
public class AppItem {

    private String title;
    private String packageName;
    private String name;
    /**
     * Starts false, so a new item is unselected until setSelected(true) is called.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
