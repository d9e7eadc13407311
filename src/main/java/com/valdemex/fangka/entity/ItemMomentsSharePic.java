/*
 * Pairs a local image file path with a selected flag, so a picker list can track which images the
 * user has chosen.
 */
package com.valdemex.fangka.entity;

/**
 * 发布动态时可选的本地图片
 */
public class ItemMomentsSharePic {
    private String filePath;
    private boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
