/*
 * Plain data holder for one reference entry; every field, including dates and status, is a String.
 */
package com.fentevo.watermelonecore.base.models;

public class EmployeeReferenceInfo {
   public String ReferenceName;
   public String City;
   public String ReferenceMobileNo;
   public String UserID;
   public String CreatedDate;
   public String Status;
}
