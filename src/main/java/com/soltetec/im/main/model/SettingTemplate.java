/*
 * Holds one row of the settings list: a caller-chosen id, an optional title and a fixed TYPE_
 * constant, plus mutable checked, detail and badge state that SettingsAdapter reads and, for
 * toggle rows, writes back.
 */
package com.soltetec.im.main.model;

/**
 * 设置列表的一行：普通行、开关、头像、分组标题、分隔区或分隔线
 */
public class SettingTemplate {
    /**
     * SettingsAdapter compares against these values; no constant here uses 1.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TOGGLE = 2;
    public static final int TYPE_HEAD = 3;
    public static final int TYPE_SEPERATOR = 4;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_TITLE = 6;

    private final int id;
    private final String title;
    private final int type;
    private boolean checked;
    private int iconResId;
    private String detail;
    private boolean badge;

    public SettingTemplate(int id, String title) {
        this(id, title, TYPE_DEFAULT);
    }

    /**
     * This form leaves the title null and is used by the two divider factories below.
     */
    public SettingTemplate(int id, int type) {
        this(id, null, type);
    }

    public SettingTemplate(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public SettingTemplate(int id, String title, int type, boolean checked) {
        this(id, title, type);
        this.checked = checked;
    }

    /**
     * An iconResId of 0, the default for the other constructors, means no icon, and
     * SettingsAdapter then hides the image.
     */
    public SettingTemplate(int id, String title, int type, int iconResId) {
        this(id, title, type);
        this.iconResId = iconResId;
    }

    /**
     * Every divider shares id -1, so the id cannot tell dividers apart.
     */
    public static SettingTemplate makeSeperator() {
        return new SettingTemplate(-1, TYPE_SEPERATOR);
    }

    public static SettingTemplate addLine() {
        return new SettingTemplate(-1, TYPE_LINE);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean hasBadge() {
        return badge;
    }

    public void setBadge(boolean badge) {
        this.badge = badge;
    }
}
