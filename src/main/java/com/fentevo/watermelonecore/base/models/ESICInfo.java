/*
 * Plain data holder for one contribution row; every field, including wages and amounts, is kept as
 * a String.
 */
package com.fentevo.watermelonecore.base.models;

public class ESICInfo {
   public  String FinancialYearFrom;
   public  String FinancialYearTo;
   public  String Year;
   public  String Month;
   public  String Wages;
   public  String EmployerContr;
   public  String EmployeeContr;
   public  String NetAmount;


}
