/*
 * Builds the login request from a username, password and login type, and returns the server call's
 * LiveData for the caller to observe.
 */
package com.pelrotia.publicwelfare.module.login;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.MD5;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the login request. The password goes out hashed the same way registration stores it.
 */
public class LoginViewModel extends ViewModel {

    public LiveData<Resource<BaseEntity<UserEntity>>> loginRequest(String user, String password, String loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", user);
        // MD5 is applied to the result of MD5, so the map never holds the raw password.
        params.put("password", MD5.getMD5(MD5.getMD5(password)));
        params.put("loginType", loginType);
        // RequestUtils packs the map into the body that ApiServer.doLogin takes. The view model
        // keeps no request state of its own.
        return NetworkRequestManager.getInstance().create(ApiServer.class).doLogin(RequestUtils.packageParameters(params));
    }
}
