/*
 * Read-only banner data: a title, an image address and a link target.
 */
package com.pelrotia.baselibrary.entity;

/**
 * 书城轮播图
 */
public class CarouselEntity {

    private String title;
    private String imageUrl;
    private String href;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHref() {
        return href;
    }
}
