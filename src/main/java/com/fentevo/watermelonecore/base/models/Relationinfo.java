/*
 * Plain data holder for a relation name and its id, both Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class Relationinfo {

    public String RelationID;
    public String Relation;
}
