/*
 * Shared SQL fragments that the table classes concatenate into CREATE TABLE statements; each type
 * constant has a leading space so it can follow a column name directly.
 */
package com.renbevo.muve.database;

public abstract class BaseTable {

    protected static final String TEXT_TYPE = " TEXT";
    protected static final String DOUBLE_TYPE = " DOUBLE";
    protected static final String INTEGER_TYPE = " INTEGER";
    protected static final String COMMA_SEP = ",";
    protected static final String CREATE_TABLE = "CREATE TABLE ";
    protected static final String CREATE_TABLE_START = " (";
    protected static final String CREATE_TABLE_END = " )";
}
