/*
 * Plain data holder for one city, tied to its state by STATE_CODE.
 */
package com.fentevo.watermelonecore.base.models;

public class City {
    public String STATE_CODE;
    public String CITY_CODE;
    public String CITY_NAME;
}
