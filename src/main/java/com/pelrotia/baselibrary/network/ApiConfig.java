/*
 * Holds the network constants: the debug flag, the API base URL, a second host derived from it,
 * the OS tag and the endpoint paths used by the Retrofit service interface.
 */
package com.pelrotia.baselibrary.network;

public class ApiConfig {
    public static final boolean DEBUG = false;
    public static final String BASE_URL = "https://interface.bookapp.example/api/";

    /**
     * Derived by text replacement on BASE_URL, swapping the API host and its api/ segment for
     * another host; if BASE_URL stops containing that exact substring, replace changes nothing and
     * this equals BASE_URL.
     */
    public static final String QINIU_ROOT_URL = BASE_URL.replace("interface.bookapp.example/api/", "rep1.bookapp.example/");
    public static final String OS = "android";


    /**
     * Relative paths without a leading slash, so Retrofit appends them to BASE_URL and keeps its
     * api/ segment; for example "book/home" resolves to BASE_URL followed by book/home.
     */
    public static final String TEST_URL = "index";
    public static final String VERSION_URL = "version";
    public static final String REGISTER_URL = "register";
    public static final String LOGIN_URL = "login";
    public static final String FEEDBACK_URL = "feedback";
    public static final String USER_UPDATE_URL = "user/update";
    public static final String BOOK_URL = "book";
    public static final String BOOK_CATEGORY_URL = "book/category";
    public static final String VERIFY_USERNAME_URL = "verify/username";
    public static final String BOOK_REVIEW_SAVE_URL = "book/review/save";
    public static final String BOOK_REVIEW_LIKE_URL = "book/review/like";
    public static final String BOOKRACK_URL = "bookrack";
    public static final String BOOKRACK_BOOK_URL = "bookrack/book";
    public static final String BOOK_REVIEW_URL = "book/review";
    public static final String BOOK_REVIEW_HISTORY_URL = "book/review/history";
    public static final String BOOK_HOME_URL = "book/home";
    public static final String BOOKRACK_BOOK_OPERATION_URL = "bookrack/book/operation";
    public static final String BOOK_SIGNIN_URL = "book/signin";
    public static final String BOOK_SIGNIN_READ_URL = "book/signin/read";
    public static final String BOOK_SIGNIN_QUERY_URL = "book/signin/query";
    public static final String BOOK_SIGNIN_LIST_URL = "book/signin/list";
    public static final String OTHER_FILE_URL = "other/file";
    /**
     * Absolute, so it does not depend on BASE_URL.
     */
    public static final String SHARE_URL = "http://web.bookapp.example/html/download.html";
    public static final String OTHER_QN_TOKEN_URL = "other/qn/token";


}
