/*
 * Supplies MainActivity with the app update check. getAppUpdateInfo passes an empty parameter map
 * through RequestUtils.packageParameters to the ApiServer update call, then returns the resulting
 * LiveData, which the activity observes.
 */
package com.pelrotia.publicwelfare.module;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UpdateEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

public class MainViewModel extends ViewModel {
    public LiveData<Resource<BaseEntity<UpdateEntity>>> getAppUpdateInfo() {
        Map<String, String> urlParams=new HashMap<>();
        return NetworkRequestManager.getInstance().create(ApiServer.class).getAppUpdateInfo(RequestUtils.packageParameters(urlParams));
    }
}
