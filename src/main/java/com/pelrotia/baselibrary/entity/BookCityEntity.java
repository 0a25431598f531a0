/*
 * Gson model for the book home response: two book groups read from the JSON keys "3001" and
 * "3002", plus a carousel list, all held as plain get/set state.
 */
package com.pelrotia.baselibrary.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookCityEntity {

    @SerializedName("3001")
    private ShopBookRootEntity newBooks;
    private List<CarouselEntity> carouses;

    @SerializedName("3002")
    private ShopBookRootEntity hotBooks;

    public ShopBookRootEntity getNewBooks() {
        return newBooks;
    }

    public void setNewBooks(ShopBookRootEntity newBooks) {
        this.newBooks = newBooks;
    }

    public List<CarouselEntity> getCarouses() {
        return carouses;
    }

    public void setCarouses(List<CarouselEntity> carouses) {
        this.carouses = carouses;
    }

    public ShopBookRootEntity getHotBooks() {
        return hotBooks;
    }

    public void setHotBooks(ShopBookRootEntity hotBooks) {
        this.hotBooks = hotBooks;
    }
}
