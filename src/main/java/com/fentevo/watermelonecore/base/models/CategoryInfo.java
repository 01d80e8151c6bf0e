/*
 * Plain data holder pairing a category name with a Double ID.
 */
package com.fentevo.watermelonecore.base.models;

public class CategoryInfo {

    public String CategoryName;
    public Double ID;

}
