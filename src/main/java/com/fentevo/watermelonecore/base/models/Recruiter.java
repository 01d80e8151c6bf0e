/*
 * Plain data holder for one recruiter's id, code and name, all Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class Recruiter {

    public String RECRUITER_ID;
    public String RECRUITER_CODE;
    public String RECRUITER_NAME;
}
