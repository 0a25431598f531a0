/*
 * Keeps one observable parameter map and issues three server calls. The map is stored by
 * setMapLiveData and observed through getMapLiveData, and nothing else in the class reads it. Each
 * call method gets an ApiServer from the NetworkRequestManager singleton, passes its map through
 * RequestUtils.packageParameters, and hands back the LiveData that the call returns.
 */
package com.pelrotia.publicwelfare.module.register;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterViewModel extends ViewModel {
    private MutableLiveData<Map<String, Object>> mapLiveData = new MutableLiveData<>();

    /**
     * setValue must be called on the main thread; a caller on a background thread would need
     * postValue instead.
     */
    public void setMapLiveData(Map<String, Object> params) {
        mapLiveData.setValue(params);
    }

    public LiveData<Map<String, Object>> getMapLiveData() {
        return mapLiveData;
    }

    public LiveData<Resource<BaseEntity<String>>> verifyUserName(String name) {
        Map<String, Object> params = new HashMap<>();
        // The only key sent is username, holding the name exactly as given.
        params.put("username", name);
        return NetworkRequestManager.getInstance().create(ApiServer.class).verifyUserName(RequestUtils.packageParameters(params));
    }

    public LiveData<Resource<BaseEntity<UserEntity>>> registerUser(Map<String, Object> params) {
        return NetworkRequestManager.getInstance().create(ApiServer.class).registerUser(RequestUtils.packageParameters(params));
    }

    public LiveData<Resource<BaseEntity<String>>> getToken(Map<String, Object> params) {
        return NetworkRequestManager.getInstance().create(ApiServer.class).getToken(RequestUtils.packageParameters(params));
    }
}
