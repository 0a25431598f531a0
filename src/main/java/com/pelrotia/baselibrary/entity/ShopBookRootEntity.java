/*
 * One listing section: a name, a category string and its books, all read-only.
 */
package com.pelrotia.baselibrary.entity;

import java.util.List;

/**
 * 书城首页的一个分类栏目
 */
public class ShopBookRootEntity {

    private String name;
    private String category;
    private List<ShopBookEntity> books;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<ShopBookEntity> getBooks() {
        return books;
    }
}
