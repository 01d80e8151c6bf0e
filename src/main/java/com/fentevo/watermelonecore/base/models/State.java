/*
 * Plain data holder for a state code and name; City refers to STATE_CODE.
 */
package com.fentevo.watermelonecore.base.models;

public class State {
    public String STATE_CODE;
    public String STATE_NAME;
}
