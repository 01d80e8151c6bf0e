/*
 * Plain data holder for a reason with its id and type, all Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class Reason {

    public String REASON_ID;
    public String REASON;

    public String REASON_TYPE;
}
