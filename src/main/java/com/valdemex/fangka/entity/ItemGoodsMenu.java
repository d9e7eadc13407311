/*
 * Data holder for one goods category in a menu: name, id, goods count, the goods themselves, and
 * whether the category is selected.
 */
package com.valdemex.fangka.entity;

import java.util.List;

public class ItemGoodsMenu {
    private String pcateName;//商品分类名
    private String pcateId;//商品分类id
    /**
     * Stored separately from goodsList. Nothing in this class keeps it equal to goodsList.size().
     */
    private int listItemCount;//分类下的商品数量
    private List<ItemGoodsParameter>goodsList;//商品列表
    /**
     * Defaults to false, so a new category starts unselected until setMenuSelect(true) is called.
     */
    private boolean menuSelect;

    public boolean isMenuSelect() {
        return menuSelect;
    }

    public void setMenuSelect(boolean menuSelect) {
        this.menuSelect = menuSelect;
    }

    public List<ItemGoodsParameter> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<ItemGoodsParameter> goodsList) {
        this.goodsList = goodsList;
    }

    public String getPcateName() {
        return pcateName;
    }

    public void setPcateName(String pcateName) {
        this.pcateName = pcateName;
    }

    public String getPcateId() {
        return pcateId;
    }

    public void setPcateId(String pcateId) {
        this.pcateId = pcateId;
    }

    public int getListItemCount() {
        return listItemCount;
    }

    public void setListItemCount(int listItemCount) {
        this.listItemCount = listItemCount;
    }
}
