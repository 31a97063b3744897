/*
 * Serializable value object for one category, read only through getters. The short constructor
 * sets id and name; the long one also sets image, child flag and description.
 */
package com.elsavia.xiaoya.entities;

import java.io.Serializable;

/**
 * 分类栏目。作为 "fromCategory" extra 在界面间传递，所以是 Serializable。
 * child 为 1 表示有子分类；catid 为 0 的是分隔行。
 */
public class Category implements Serializable {

    private int catid;

    private String catname;

    private String image;

    private int child;

    private String description;

    /**
     * This form leaves image and description null and child at 0, so getChild reports no
     * subcategories.
     */
    public Category(int catid, String catname) {
        this.catid = catid;
        this.catname = catname;
    }

    public Category(int catid, String catname, String image, int child, String description) {
        this.catid = catid;
        this.catname = catname;
        this.image = image;
        this.child = child;
        this.description = description;
    }

    public int getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public String getImage() {
        return image;
    }

    public int getChild() {
        return child;
    }
}
