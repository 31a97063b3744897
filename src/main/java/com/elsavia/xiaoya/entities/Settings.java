/*
 * Row model for the settings list. Key, text and type are fixed at construction, and value can be
 * replaced later through setValue so the row can be updated in place and redrawn.
 */
package com.elsavia.xiaoya.entities;

/**
 * 设置列表的一行。type：1 进入下一级，2 推送开关（value "1"/"0"），3 带值的行（如缓存大小），4 退出登录。
 */
public class Settings {

    private String key;

    private String text;

    private int type;

    private String value;

    /**
     * This form leaves value null. SettingsAdapter then shows the shut icon for a type 2 row,
     * because "1".equals(null) is false.
     */
    public Settings(String key, String text, int type) {
        this.key = key;
        this.text = text;
        this.type = type;
    }

    public Settings(String key, String text, int type, String value) {
        this.key = key;
        this.text = text;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
