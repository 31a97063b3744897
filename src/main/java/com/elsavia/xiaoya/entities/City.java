/*
 * Immutable place record holding id, name and parent id. The two-argument constructor leaves
 * parentId at 0, the value the class comment uses for a country.
 */
package com.elsavia.xiaoya.entities;

/**
 * 国家或城市。城市的 parentId 是所属国家的 id，国家的为 0。
 */
public class City {

    private int _id;

    private String _name;

    private int _parentId;

    public City(int id, String name) {
        this._id = id;
        this._name = name;
    }

    public City(int id, String name, int parentId) {
        this._id = id;
        this._name = name;
        this._parentId = parentId;
    }

    public int get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }

    public int get_parentId() {
        return _parentId;
    }
}
