/*
 * Declares the HTTP endpoints as a Retrofit interface; NetworkRequestManager.create turns it into
 * a working client. Most methods return LiveData<Resource<BaseEntity<T>>>:
 * LiveDataCallAdapterFactory takes the LiveData wrapper, LiveDataResponseBodyConverterFactory
 * strips Resource, and Gson parses BaseEntity<T> from the body. GET methods pass their map as
 * query parameters and POST methods as a JSON request body.
 */
package com.pelrotia.baselibrary.network;

import android.arch.lifecycle.LiveData;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookCityEntity;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.baselibrary.entity.MyBookReviewEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.entity.SignEntity;
import com.pelrotia.baselibrary.entity.SignListEntity;
import com.pelrotia.baselibrary.entity.UpdateEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 接口api
 */

public interface ApiServer {
    @POST(ApiConfig.TEST_URL)
    LiveData<Resource<BaseEntity>> postIndex(@Body() Map<String, Object> params);


    @GET(ApiConfig.TEST_URL)
    LiveData<Resource<BaseEntity>> getIndex(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.TEST_URL)
    Observable<String> getTest(@QueryMap Map<String, String> params);

    /**
     * Plain Call is not LiveData, so LiveDataCallAdapterFactory returns null and Retrofit's
     * built-in adapter handles it; the String body type passes the Resource check untouched and
     * goes on to Gson.
     */
    @POST(ApiConfig.TEST_URL)
    Call<String> getTasks(@Body() Map<String, Object> params);

    /**
     * Example of the unwrapping: the body adapter gets Resource<BaseEntity<List<ShopBookEntity>>>,
     * and Gson parses BaseEntity<List<ShopBookEntity>>.
     */
    @GET(ApiConfig.BOOK_CATEGORY_URL)
    LiveData<Resource<BaseEntity<List<ShopBookEntity>>>> getBookList(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.BOOK_URL)
    LiveData<Resource<BaseEntity<ShopBookEntity>>> getBookDetailInfo(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.VERSION_URL)
    LiveData<Resource<BaseEntity<UpdateEntity>>> getAppUpdateInfo(@QueryMap() Map<String, Object> params);

    @POST(ApiConfig.REGISTER_URL)
    LiveData<Resource<BaseEntity<UserEntity>>> registerUser(@Body() Map<String, Object> params);

    @POST(ApiConfig.VERIFY_USERNAME_URL)
    LiveData<Resource<BaseEntity<String>>> verifyUserName(@Body() Map<String, Object> params);

    @POST(ApiConfig.LOGIN_URL)
    LiveData<Resource<BaseEntity<UserEntity>>> doLogin(@Body() Map<String, Object> params);

    @POST(ApiConfig.FEEDBACK_URL)
    LiveData<Resource<BaseEntity<String>>> doFeedBack(@Body() Map<String, Object> params);

    @POST(ApiConfig.USER_UPDATE_URL)
    LiveData<Resource<BaseEntity<UserEntity>>> updateUserInfo(@Body() Map<String, Object> params);

    @POST(ApiConfig.BOOK_REVIEW_SAVE_URL)
    LiveData<Resource<BaseEntity<String>>> addBookReview(@Body() Map<String, Object> params);

    @POST(ApiConfig.BOOK_REVIEW_LIKE_URL)
    LiveData<Resource<BaseEntity<String>>> bookReviewDoLike(@Body() Map<String, Object> params);

    @POST(ApiConfig.BOOKRACK_BOOK_URL)
    LiveData<Resource<BaseEntity<String>>> addBookShelf(@Body() Map<String, Object> params);

    @GET(ApiConfig.BOOKRACK_URL)
    LiveData<Resource<BaseEntity<List<ShelfBookEntity>>>> getShelfBookEntityList(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.BOOK_REVIEW_URL)
    LiveData<Resource<BaseEntity<List<BookCommentEntity>>>> getBookReviewList(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.BOOK_REVIEW_HISTORY_URL)
    LiveData<Resource<BaseEntity<List<MyBookReviewEntity>>>> getMyBookReviewList(@QueryMap() Map<String, Object> params);

    /**
     * The data is a BookCityEntity, whose two book groups come from the numeric JSON keys declared
     * in that class.
     */
    @GET(ApiConfig.BOOK_HOME_URL)
    LiveData<Resource<BaseEntity<BookCityEntity>>> requestBookShopInfo(@QueryMap() Map<String, Object> params);

    /**
     * One endpoint serves both operations its name joins; which one runs depends only on the map
     * sent.
     */
    @POST(ApiConfig.BOOKRACK_BOOK_OPERATION_URL)
    LiveData<Resource<BaseEntity<String>>> setTopOrDelete(@Body() Map<String, Object> params);

    @POST(ApiConfig.BOOK_SIGNIN_URL)
    LiveData<Resource<BaseEntity<String>>> signIn(@Body() Map<String, Object> params);

    @GET(ApiConfig.BOOK_SIGNIN_QUERY_URL)
    LiveData<Resource<BaseEntity<SignEntity>>> querySigninStatus(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.BOOK_SIGNIN_LIST_URL)
    LiveData<Resource<BaseEntity<SignListEntity>>> getSigninList(@QueryMap() Map<String, Object> params);

    @GET(ApiConfig.OTHER_QN_TOKEN_URL)
    LiveData<Resource<BaseEntity<String>>> getToken(@QueryMap() Map<String, Object> params);
}
