/*
 * One grid tile. Because only id and count come in, name, icon, text_color and background_color
 * stay null or 0 until they are set on the device. A tile must therefore be completed with the
 * setters before it is drawn.
 */
package com.vellaza.baselib.model.task_model;

/**
 * A box of the task grid. The server sends only its id and count.
 */
public class TaskBox {
    private String id;
    private String name;
    private int icon;
    /**
     * text_color and background_color are int colours, the form that DrawableUtils' methods take.
     */
    private int text_color;
    private int background_color;
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getText_color() {
        return text_color;
    }

    public void setText_color(int text_color) {
        this.text_color = text_color;
    }

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
