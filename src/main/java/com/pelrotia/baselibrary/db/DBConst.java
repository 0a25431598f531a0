package com.pelrotia.baselibrary.db;

public class DBConst {

    /**
     * DBHelper opens main.db with this version, so raising it runs
     * onUpgrade, which drops every table. Lowering it makes the default SQLiteOpenHelper fail to
     * open the database.
     */
    public static final int DB_VERSION_200 = 200;

    public static final int DB_VERSION_220 = 220;

    public static final int DB_VERSION_230 = 230;

    public static final int DB_VERSION_250 = 250;

    public static final int DB_VERSION_251 = 251;

    public static final int DB_VERSION_252 = 252;

    public static final int DB_VERSION_253 = 253;

    public static final int DB_VERSION_254 = 254;

    public static final int DB_VERSION_260 = 260;

    public static final int DB_VERSION_265 = 265;

    public static final int DB_VERSION_266 = 266;

    public static final String DB_TABLE_OLD_lastread = "lastread";
    public static final String DB_TABLE_OLD_auto = "auto";
    public static final String DB_TABLE_OLD_BF = "booksf";
    public static final String DB_TABLE_OLD_SQ = "booksq";
    public static final String DB_TABLE_OLD_tbName = "hdbook";
    public static final String DB_TABLE_OLD_Bookmulu = "Bookmulu";
    public static final String META_ID = "meta_id";
    public static final String META_KEY = "meta_key";
    public static final String META_VALUE = "meta_value";

}
