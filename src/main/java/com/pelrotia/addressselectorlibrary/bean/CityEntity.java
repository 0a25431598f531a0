/*
 * Region node read by Gson from the address JSON; children holds the next level and may be null or
 * empty.
 */
package com.pelrotia.addressselectorlibrary.bean;

import java.util.List;

/**
 * 一个地区（省、市、区县或街道）及其下一级地区
 */
public class CityEntity {
    private String name;
    private List<CityEntity> children;

    public String getName() {
        return name;
    }

    public List<CityEntity> getChildren() {
        return children;
    }
}
