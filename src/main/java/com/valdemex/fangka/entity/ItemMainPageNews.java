package com.valdemex.fangka.entity;

/**
 * 主页新闻公告属性
 */

public class ItemMainPageNews {
}
