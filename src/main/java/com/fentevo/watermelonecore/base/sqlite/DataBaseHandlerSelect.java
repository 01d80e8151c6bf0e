/*
 * Reads the master tables that DataBaseHandlerInsert fills and returns them as lists, maps or
 * single values. Each method opens a readable database, runs one query, walks the cursor, then
 * closes the cursor and the database. Exceptions inside the try blocks are swallowed, so a caller
 * gets whatever was collected so far, or an empty list or map, 0, "0" or "". Where rawQuery sits
 * outside the try, a failing query throws to the caller instead. Single-value lookups loop over
 * every match, so they return the last matching row read.
 */
package com.fentevo.watermelonecore.base.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentevo.watermelonecore.base.models.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declares no fields and keeps no state between calls; each method reads through the inherited
 * getReadableDatabase.
 */
public class DataBaseHandlerSelect extends DataBaseHandler {
    public DataBaseHandlerSelect(Context context) {
        super(context);
    }

    // select count from table
    public int getTableSize(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT";
        sql += " COUNT(*)";
        // tableName is appended unquoted because SQL cannot bind a table name as a parameter. It
        // must therefore be an exact table name such as "StateMaster".
        sql += " FROM " + tableName;
        Cursor cursor = null;
        // Stays 0 when the query fails, for example for a table that does not exist, because
        // rawQuery is inside the try and its exception is swallowed.
        int count = 0;
        try {
            cursor = db.rawQuery(sql, null);
            // COUNT(*) returns exactly one row, so the loop runs once and count takes that row's
            // value.
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        }
        // cursor is still null here if rawQuery threw.
        if (cursor != null)
            cursor.close();
        db.close();
        return count;
    }

    // Get Leave Reasons
    public List<String> getLeaveReason(String reasonType) {
        List<String> leaveReason = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // IFNULL lets rows whose ReasonType is NULL match when reasonType is the empty string.
        String query = "SELECT ReasonID,Reason FROM ReasonMaster WHERE IFNULL(ReasonType,'')=?";
        Cursor c = null;
        try {
            // String.valueOf turns a null reasonType into the text "null", which matches only a
            // ReasonType that literally holds "null".
            c = db.rawQuery(query, new String[]{String.valueOf(reasonType)});
            if (c.moveToFirst()) {

                do {

                    // Only column 1, Reason, is kept. ReasonID is selected but dropped, so the
                    // list holds reason texts in the order SQLite returns them.
                    leaveReason.add(c.getString(1));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return leaveReason;
    }

    public List<String> getQueryType() {
        List<String> queryTypes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT QueryType FROM QueryTypeMaster";
        Cursor c = null;
        // rawQuery is outside the try, so a failing query throws to the caller instead of
        // producing an empty list.
        c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {

                    queryTypes.add(c.getString(0));

                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        }
        if (c != null)
            c.close();
        db.close();
        return queryTypes;
    }

    public String getQueryTypeMasterID(String queryType) {
        // "0" is returned when no row matches. With several matches, the loop leaves the ID of the
        // last row read.
        String queryTypeMasterId = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT QueryTypeMasterID FROM QueryTypeMaster WHERE QueryType=?";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(queryType)});
        try {
            if (c.moveToFirst()) {

                do {
                    queryTypeMasterId = c.getString(0);
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        }
        if (c != null)
            c.close();
        db.close();
        return queryTypeMasterId;
    }

    // get state list, keyed by state name
    public HashMap<String, String> getState() {
        HashMap<String, String> state = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT StateCode,StateName FROM StateMaster";
        Cursor c = db.rawQuery(query, null);
        String stateCode = null;
        try {
            if (c.moveToFirst()) {

                do {

                    stateCode = c.getString(0);
                    String stateName = c.getString(1);
                    // A state name shared by two rows keeps the code of the last row read, so the
                    // map has one entry per distinct name.
                    state.put(stateName, stateCode);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return state;
    }

    /**
     * Return recruiter names keyed by RecruiterID
     *
     * @return
     */

    public HashMap<String, String> getRecruiterDetails() {
        HashMap<String, String> recruiters = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The ORDER BY is lost once rows go into a HashMap, whose iteration order does not follow
        // insertion order.
        String query = "SELECT RecruiterID,RecruiterName FROM Recruiters ORDER BY RecruiterName ASC ";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {
                    recruiters.put(c.getString(0), c.getString(1));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return recruiters;
    }

    public List<String> getRecruiterDetailWithCode() {
        List<String> recruiters = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT RecruiterCode,RecruiterName FROM Recruiters ORDER BY RecruiterName ASC ";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {
                // The prompt entry is added only when at least one recruiter exists. An empty
                // table therefore gives an empty list; otherwise index 0 is the prompt and
                // recruiters start at index 1, sorted by name.
                recruiters.add("Select Recuriter Name");
                do {
                    // Each entry is the code, a colon, then the name; for example, code C1 with
                    // name N1 gives "C1:N1".
                    recruiters.add(c.getString(0) + ":" + c.getString(1));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return recruiters;
    }

    // get key skills list
    public HashMap<String, String> getKeySkills() {
        HashMap<String, String> keySkills = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT KeySkillID,KeySkill FROM KeySkills";
        Cursor c = db.rawQuery(query, null);
        String KeySkillID = null;
        try {
            if (c.moveToFirst()) {

                do {

                    KeySkillID = c.getString(0);
                    String KeySkill = c.getString(1);
                    // Keyed by KeySkillID, so a repeated ID keeps the skill of the last row read.
                    keySkills.put(KeySkillID, KeySkill);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return keySkills;
    }

    // get city list
    public List<City> getCity() {
        List<City> cities = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns come back as name, code, state code, which is why index 0 fills CITY_NAME
        // although insertCity writes the code first.
        String query = "SELECT CityName,CityCode,StateCode FROM CityMaster";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {

                    City city = new City();
                    city.CITY_NAME = c.getString(0);
                    city.CITY_CODE = c.getString(1);
                    city.STATE_CODE = c.getString(2);
                    cities.add(city);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return cities;
    }

    // get city names
    public List<String> getCityForReference() {
        List<String> cityNames = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT CityName FROM CityMaster";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {
                    cityNames.add(c.getString(0));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Unlike the other readers, this one prints the stack trace, then still returns the
            // names gathered before the failure.
            e.printStackTrace();
        }
        if (c != null)
            c.close();
        db.close();
        return cityNames;
    }


    public HashMap<String, String> getRelation() {
        HashMap<String, String> relation = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Relation,RelationID FROM RelationMaster";
        Cursor c = db.rawQuery(query, null);
        String relationName;
        try {
            if (c.moveToFirst()) {

                do {
                    relationName = c.getString(0);
                    String relation_id = c.getString(1);
                    // Relation is column 0 and RelationID is column 1, so the map is keyed by ID
                    // with the name as value, the reverse of the SELECT order.
                    relation.put(relation_id, relationName);

                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        }
        if (c != null)
            c.close();
        db.close();
        return relation;
    }

    public List<String> getBankName() {
        List<String> bankName = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT BankName FROM BankMaster";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {
                    // Duplicate names are kept here, unlike in the map-based readers.
                    bankName.add(c.getString(0));

                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        }
        if (c != null)
            c.close();
        db.close();
        return bankName;
    }


    public String getIfscCode(String bankName) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The empty string is returned when no bank has this name.
        String ifscValue = "";
        // query() binds bankName as an argument, so it is matched as text; several matches leave
        // the IFSCCode of the last row read.
        Cursor cursor = sqLiteDatabase.query("BankMaster", new String[]{"IFSCCode"},
                "BankName=?", new String[]{bankName}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {

                    ifscValue = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
            sqLiteDatabase.close();
        }
        if (cursor != null)
            cursor.close();
        sqLiteDatabase.close();
        return ifscValue;
    }

    public List<String> getDocumentList() {
        List<String> documentTypeList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT DocumentType FROM DocumentMaster";
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {

                    documentTypeList.add(c.getString(0));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return documentTypeList;
    }

    public List<String> getSubDocumentList(String documentTypeID) {
        List<String> subDocumentTypeList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // documentTypeID is spliced into the SQL unquoted and compared as a bare literal. "3"
        // matches ID 3, a null argument becomes DocumentTypeID=null and matches no row, and an
        // empty string gives a syntax error that rawQuery throws to the caller.
        String query = "SELECT DocumentSubType FROM SubDocumentMaster Where DocumentTypeID=" + documentTypeID;
        Cursor c = db.rawQuery(query, null);
        try {
            if (c.moveToFirst()) {

                do {

                    subDocumentTypeList.add(c.getString(0));

                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return subDocumentTypeList;
    }

    public String getDocumentID(String tableName, String selectedCmbItem) {
        SQLiteDatabase db = this.getReadableDatabase();
        String typeId;
        String query = "";
        String[] args = null;
        // tableName is a selector, not a table name. Only "Document" and "SubDocument" build a
        // query, and a null tableName throws on equals.
        if (tableName.equals("Document")) {
            query = "SELECT DocumentTypeID FROM DocumentMaster Where DocumentType=?";
            args = new String[]{String.valueOf(selectedCmbItem)};
        } else if (tableName.equals("SubDocument")) {
            query = "SELECT DocSubTypeID FROM SubDocumentMaster Where DocumentSubType=?";
            args = new String[]{String.valueOf(selectedCmbItem)};
        }
        Cursor c = db.rawQuery(query, args);
        // "0" is the result when no row matches; with several matches, the ID of the last row read
        // is kept.
        typeId = "0";
        try {
            if (c.moveToFirst()) {

                do {
                    typeId = c.getString(0);

                } while (c.moveToNext());
            }
        } catch (Exception e) {
        }
        if (c != null)
            c.close();
        db.close();
        return typeId;
    }
}
