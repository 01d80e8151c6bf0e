/*
 * Plain data holder for a query type and its master id, both Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class QueryType {

    public String QUERY_TYPE_MASTER_ID;

    public String QUERY_TYPE;
}
