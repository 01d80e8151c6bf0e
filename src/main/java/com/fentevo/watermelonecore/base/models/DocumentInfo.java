/*
 * Plain data holder for one document entry, every field a String.
 */
package com.fentevo.watermelonecore.base.models;

public class DocumentInfo {
    public String DocType;
    public String SubDocType;
    public String Caption;
    public String CandidateDocID;
}
