/*
 * Plain data holder for one leave application; only the id and POSITION are ints, and the rest are
 * Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class LeaveType {

    public int LEAVE_APPLICATION_ID;

    public String LEAVE_DATE;

    public String APPLIED_DATE;
    public String LEAVE_STATUS;
    public int POSITION;

    public String LEAVE_TYPE;

    public String LEAVE_DAYS;

}
