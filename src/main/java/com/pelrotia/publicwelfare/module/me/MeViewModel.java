/*
 * Thin gateway from the me screens to the network layer, keeping no state of its own. Each method
 * gets the ApiServer from the shared NetworkRequestManager, wraps its parameter map with
 * RequestUtils.packageParameters and returns the resulting LiveData for the caller to observe.
 * Callers such as FeedbackActivity treat a result as successful only when isSuccess holds and the
 * body code is 1000.
 */
package com.pelrotia.publicwelfare.module.me;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.MyBookReviewEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeViewModel extends ViewModel {

    public LiveData<Resource<BaseEntity<String>>> doFeedBack(Map<String, Object> param) {
        return NetworkRequestManager.getInstance().create(ApiServer.class).doFeedBack(RequestUtils.packageParameters(param));
    }

    /**
     * FeedbackActivity calls this with an empty map and uses the returned string data as the
     * upload token.
     */
    public LiveData<Resource<BaseEntity<String>>> getToken(Map<String, Object> param) {
        return NetworkRequestManager.getInstance().create(ApiServer.class).getToken(RequestUtils.packageParameters(param));
    }

    public LiveData<Resource<BaseEntity<UserEntity>>> updateUserInfo(Map<String, Object> param) {
        return NetworkRequestManager.getInstance().create(ApiServer.class).updateUserInfo(RequestUtils.packageParameters(param));

    }

    /**
     * Builds the paging map from the three arguments, passing current and length through
     * unchanged.
     */
    public LiveData<Resource<BaseEntity<List<MyBookReviewEntity>>>> getMyBookReviewList(long userId, int current, int length) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("current", current);
        param.put("length", length);

        return NetworkRequestManager.getInstance().create(ApiServer.class).getMyBookReviewList(RequestUtils.packageParameters(param));
    }
}
