/*
 * Fetches the book shop info by sending a single "os" parameter, packaged by RequestUtils, through
 * the ApiServer created by the NetworkRequestManager singleton, and returns that call's LiveData
 * for the screen to observe.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookCityEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 书店ViewModel
 */

public class BookShopViewModel extends ViewModel{

    /**
     * Each call builds a new parameter map and returns the LiveData straight from the API call, so
     * nothing is cached in this view model.
     */
    public LiveData<Resource<BaseEntity<BookCityEntity>>> getBookShopInfo(){
        Map<String,Object> parames = new HashMap<>();
        parames.put("os","android");
        return NetworkRequestManager.getInstance().create(ApiServer.class).requestBookShopInfo(RequestUtils.packageParameters(parames));
    }
}
