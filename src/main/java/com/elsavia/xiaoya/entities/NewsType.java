/*
 * Immutable id-and-label pair for one popup menu entry, exposed through two getters.
 */
package com.elsavia.xiaoya.entities;

/**
 * 分组菜单的一项（MypopupMenu）
 */
public class NewsType {

    private int id;

    private String text;

    public NewsType(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
