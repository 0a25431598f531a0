/*
 * Backs a bookshelf screen by holding the shelf's book list for observers and sending the shelf
 * and sign-in network requests. Each request method puts its arguments in a map and packs it with
 * RequestUtils.packageParameters. It then calls the ApiServer service created through the
 * NetworkRequestManager singleton and returns that call's LiveData of Resource-wrapped BaseEntity
 * results. The list LiveData is written only by setListLiveData and read through getListLiveData.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.SignEntity;
import com.pelrotia.baselibrary.entity.SignListEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfViewModel extends ViewModel {
    /**
     * State shared by the setter and getter below; it holds no value until setListLiveData is
     * first called.
     */
    private MutableLiveData<List<StateShelfBook>> dataList = new MutableLiveData<>();


    /**
     * The user id goes under the key "id" here, while the sign-in requests use "userId".
     */
    public LiveData<Resource<BaseEntity<List<ShelfBookEntity>>>> getBookList(long userId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", userId);
        return NetworkRequestManager.getInstance().create(ApiServer.class).getShelfBookEntityList(
                RequestUtils.packageParameters(parameters));
    }


    /**
     * LiveData.setValue must run on the main thread, and it pushes the new list to observers of
     * getListLiveData.
     */
    public void setListLiveData(List<StateShelfBook> list) {
        dataList.setValue(list);
    }

    /**
     * Returned as read-only LiveData, so observers cannot set values through it.
     */
    public LiveData<List<StateShelfBook>> getListLiveData() {
        return dataList;
    }


    public LiveData<Resource<BaseEntity<SignEntity>>> querySigninStatus(long userId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);

        return NetworkRequestManager.getInstance().create(ApiServer.class).querySigninStatus(
                RequestUtils.packageParameters(parameters));
    }


    public LiveData<Resource<BaseEntity<String>>> doSignin(long userId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);

        return NetworkRequestManager.getInstance().create(ApiServer.class).signIn(
                RequestUtils.packageParameters(parameters));
    }


    public LiveData<Resource<BaseEntity<SignListEntity>>> getSigninList(long userId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);

        return NetworkRequestManager.getInstance().create(ApiServer.class).getSigninList(
                RequestUtils.packageParameters(parameters));
    }

    /**
     * The caller's map is packed unchanged, so the caller must supply every key this request
     * needs.
     */
    public LiveData<Resource<BaseEntity<String>>> setTopOrDelete(Map<String, Object> parameters) {

        return NetworkRequestManager.getInstance().create(ApiServer.class).setTopOrDelete(
                RequestUtils.packageParameters(parameters));
    }
}
