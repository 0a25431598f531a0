/*
 * Builds the paged book-list request. The category, the page under the key "current" and the
 * length go into a map, which is packed by RequestUtils.packageParameters and sent through the
 * ApiServer from NetworkRequestManager. The view model keeps no state; each call builds a fresh
 * parameter map and returns the LiveData the caller observes.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShopListViewModel extends ViewModel {
    /**
     * Callers pass 1 for the first page and count up from there.
     */
    public LiveData<Resource<BaseEntity<List<ShopBookEntity>>>> getBookList(String category, int page, int length) {
        Map<String, Object> para = new HashMap<>();
        para.put("category", category);
        para.put("current", page);
        para.put("length", length);

        return NetworkRequestManager.getInstance().create(ApiServer.class).getBookList(RequestUtils.packageParameters(para));
    }
}
