/*
 * Plain data holder for one family-member record; all fields are Strings, so flags such as
 * IsNominee and numbers such as Percentage are not parsed here.
 */
package com.fentevo.watermelonecore.base.models;

public class EmployeeRelationInfo {

    public String Relation;
    public String Name;
    public String DOB;
    public String Percentage;
    public String Address;
    public String State;
    public String District;
    public String IsNominee;
    public String IsResidingWithEmp;
    public String StateName;
    public String EmpFamilyDetailID;
    public String AadharNumber;

}
