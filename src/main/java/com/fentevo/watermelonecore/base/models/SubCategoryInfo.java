/*
 * Plain data holder pairing a sub-category name with a Double ID.
 */
package com.fentevo.watermelonecore.base.models;

public class SubCategoryInfo {

    public String SubCategoryName;
    public Double ID;
}
