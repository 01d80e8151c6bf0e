/*
 * Plain data holder linking a document sub-type id and name to its type id.
 */
package com.fentevo.watermelonecore.base.models;

public class DocumentSubType {

   public int DOCUMENT_SUB_TYPE_ID;
   public String DOCUMENT_SUB_TYPE;
   public int DOCUMENT_TYPE_ID;
}
