package com.pelrotia.baselibrary.db;

/**
 * Type and order fragments start with a space, and CREATE TABLE ends with one, so pieces can be
 * joined straight after names.
 */
public class APConst {
    public static final String UTF_8 = "UTF-8";
    public static final String GBK = "gbk";
    /**
     * SQL query string symbol.升序
     */
    public static final String SQLITE_ASC = " ASC";

    /**
     * SQL query string symbol.降序
     */
    public static final String SQLITE_DESC = " DESC";
    /**
     * SQL create table string symbol.建表符号
     */
    public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";
    /**
     * SQL create table string symbol.建表符表int类型
     */
    public static final String SQLITE_INTEGER = " integer";

    /**
     * SQL create table string symbol.建表符表主键int类型
     */
    public static final String SQLITE_IPKA = " integer primary key autoincrement";

    /**
     * SQL create table string symbol.text类型
     */
    public static final String SQLITE_TEXT = " text";
}
