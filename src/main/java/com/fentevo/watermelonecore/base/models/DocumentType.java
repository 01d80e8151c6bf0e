/*
 * Plain data holder for a document type id and its name.
 */
package com.fentevo.watermelonecore.base.models;

public class DocumentType {

   public int DOCUMENT_TYPE_ID;
   public String DOCUMENT_TYPE;
}
