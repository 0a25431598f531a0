/*
 * Callback for a finished pick, given the regions chosen at the four levels in order.
 */
package com.pelrotia.addressselectorlibrary.widget;

import com.pelrotia.addressselectorlibrary.bean.CityEntity;

/**
 * 地址选完时回调，没有的级别为 null
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(CityEntity province, CityEntity city, CityEntity county, CityEntity street);
}
