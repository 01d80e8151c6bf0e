/*
 * Plain data holder for one query entry with its date, description, remarks and status.
 */
package com.fentevo.watermelonecore.base.models;

public class VOA {

    public String Query;
    public String QueryDate;
    public String DESCRIPTION;
    public String REMARKS;
    public String STATUS;

}
