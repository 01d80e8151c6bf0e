/*
 * Plain data holder for one bank account record, with public fields read and set directly.
 */
package com.fentevo.watermelonecore.base.models;

public class BankDetailInfo {
    public  int BANK_ID;
    public  String BANK_CODE;
    public  String BankName;
    public  String IFSCCode;
    public  String AccountNumber;
    public  String AccountHolder;
}
