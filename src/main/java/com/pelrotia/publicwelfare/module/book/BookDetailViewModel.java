/*
 * Builds request parameters for the book detail, review, like and shelf calls and returns each
 * network reply as LiveData. Every method fills a new HashMap with the call's fields and passes it
 * through RequestUtils.packageParameters. It then calls the matching ApiServer method on a service
 * created from the NetworkRequestManager singleton. No state is kept between calls, so each call
 * yields a new LiveData that the caller must observe to get the result.
 */
package com.pelrotia.publicwelfare.module.book;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.baselibrary.livedatacalladapter.Resource;
import com.pelrotia.baselibrary.network.ApiServer;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.RequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookDetailViewModel extends ViewModel {

    public BookDetailViewModel() {
    }

    public LiveData<Resource<BaseEntity<ShopBookEntity>>> getBookDetailInfo(String bookId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("id", bookId);
        return NetworkRequestManager.getInstance().create(ApiServer.class).getBookDetailInfo(RequestUtils.packageParameters(parameterMap));
    }

    /**
     * Preview variant: it sends a fixed length of 3 and no current page number, unlike the paged
     * overload below.
     */
    public LiveData<Resource<BaseEntity<List<BookCommentEntity>>>> getBookComments(String bookId, long userId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("bookId", bookId);
        // The user id is sent only when positive; a value of 0 or below leaves the key out of the
        // map entirely.
        if (userId > 0) {
            parameterMap.put("userId", userId);
        }
        parameterMap.put("length", 3);
        return NetworkRequestManager.getInstance().create(ApiServer.class).getBookReviewList(RequestUtils.packageParameters(parameterMap));
    }

    public LiveData<Resource<BaseEntity<String>>> addBookReview(long bookId, long userId, String score, String content) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("bookId", bookId);
        parameterMap.put("userId", userId);
        parameterMap.put("score", score);
        parameterMap.put("content", content);
        return NetworkRequestManager.getInstance().create(ApiServer.class).addBookReview(RequestUtils.packageParameters(parameterMap));
    }

    /**
     * Only the review and user ids are sent, with no like or unlike flag; the list activity uses
     * this one call for both directions and flips its local state on success.
     */
    public LiveData<Resource<BaseEntity<String>>> doLike(long reviewId, long userId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("reviewId", reviewId);
        parameterMap.put("userId", userId);
        return NetworkRequestManager.getInstance().create(ApiServer.class).bookReviewDoLike(RequestUtils.packageParameters(parameterMap));
    }

    /**
     * Paged overload used by the review list: current is the page number and length the page size,
     * so current 2 with length 10 asks for the second page of ten. Here bookId is a long, whereas
     * the preview overload takes it as a String.
     */
    public LiveData<Resource<BaseEntity<List<BookCommentEntity>>>> getBookComments(long bookId, long userId, int current, int length) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("bookId", bookId);
        if (userId > 0) {
            parameterMap.put("userId", userId);
        }
        parameterMap.put("current", current);
        parameterMap.put("length", length);
        return NetworkRequestManager.getInstance().create(ApiServer.class).getBookReviewList(RequestUtils.packageParameters(parameterMap));
    }

    public LiveData<Resource<BaseEntity<String>>> addBookShelf(String bookId, long userId, String sidCode) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("bookId", bookId);
        parameterMap.put("userId", userId);
        parameterMap.put("sidCode", sidCode);
        return NetworkRequestManager.getInstance().create(ApiServer.class).addBookShelf(RequestUtils.packageParameters(parameterMap));
    }

}
