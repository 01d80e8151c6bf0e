/*
 * Loads lists of model objects into SQLite master tables. There are ten methods, each writing to
 * its own table, and all follow the same steps: open a writable database, begin a transaction,
 * copy each object's fields into one ContentValues and insert it, then commit and close. Every
 * method opens and closes its own connection, and the class keeps no state between calls, so the
 * methods are independent and can be called in any order. The rows written here are the ones
 * DataBaseHandlerSelect reads back.
 */
package com.fentevo.watermelonecore.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fentevo.watermelonecore.base.models.BankDetailInfo;
import com.fentevo.watermelonecore.base.models.City;
import com.fentevo.watermelonecore.base.models.DocumentSubType;
import com.fentevo.watermelonecore.base.models.DocumentType;
import com.fentevo.watermelonecore.base.models.KeySkills;
import com.fentevo.watermelonecore.base.models.QueryType;
import com.fentevo.watermelonecore.base.models.Reason;
import com.fentevo.watermelonecore.base.models.Recruiter;
import com.fentevo.watermelonecore.base.models.Relationinfo;
import com.fentevo.watermelonecore.base.models.State;

import java.util.List;

/**
 * Declares no fields, so an instance carries only what DataBaseHandler gives it and its inherited
 * getWritableDatabase.
 */
public class DataBaseHandlerInsert extends DataBaseHandler {

    public DataBaseHandlerInsert(Context context) {
        super(context);
    }

    /**
     * Returns the row ID of the last row inserted. It returns -1 when the list is empty, when that
     * last insert failed or when the batch was not saved; the IDs of earlier rows are not kept.
     */
    public long insertState(List<State> states) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // Starts at -1, so an empty list, where the loop never runs, returns -1.
        long i = -1;

        try {
            // One ContentValues is reused for every row. This works only because each pass puts
            // every column again, overwriting the previous row's values. A column put for some
            // rows only would carry over into later rows.
            ContentValues values = new ContentValues();
            // Wrapping the loop in one transaction commits all rows together. If an exception
            // escapes the loop, the catch ends the transaction without marking it successful, so
            // SQLite rolls back every row.
            db.beginTransaction();
            for (State state : states) {
                values.put("StateCode", state.STATE_CODE);
                values.put("StateName", state.STATE_NAME);
                // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                // throwing, so the loop goes on and the other rows still commit. For example,
                // three states where the second is rejected give IDs r1, -1, r3, and the method
                // returns r3.
                i = db.insert("StateMaster", null, values);
            }
            // This call must come before endTransaction; ending the transaction without it
            // discards the whole batch.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // This runs for a null list or a null element whose fields are read. The transaction
            // is still open at that point, so nothing is kept.
            i = -1;
            // The check skips endTransaction when no transaction is open, for example when the
            // failure came after the normal endTransaction; ending one that is not open is an
            // error.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        // Runs on both the success and failure paths, so each call releases the connection it
        // opened.
        db.close();
        return i;
    }

    /**
     * Uses the same batch and return rules as insertState. Each city's StateCode is stored beside
     * it and comes back in getCity.
     */
    public long insertCity(List<City> cities) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (City city : cities) {
                values.put("CityCode", city.CITY_CODE);
                values.put("CityName", city.CITY_NAME);
                values.put("StateCode", city.STATE_CODE);
                i = db.insert("CityMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

    /**
     * Same rules as insertState. getKeySkills reads these rows back as an ID-to-skill map.
     */
    public long insertKeySkills(List<KeySkills> keySkillsList) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (KeySkills keySkills : keySkillsList) {
                values.put("KeySkillID", keySkills.KEY_SKILL_ID);
                values.put("KeySkill", keySkills.KEY_SKILL);
                i = db.insert("KeySkills", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }


    /**
     * Same rules as insertState. getRecruiterDetails reads these rows back keyed by RecruiterID,
     * and getRecruiterDetailWithCode reads them back as code:name text.
     */
    public long insertRecruiter(List<Recruiter> recruiters) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (Recruiter recruiter : recruiters) {
                values.put("RecruiterID", recruiter.RECRUITER_ID);
                values.put("RecruiterCode", recruiter.RECRUITER_CODE);
                values.put("RecruiterName", recruiter.RECRUITER_NAME);
                i = db.insert("Recruiters", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

    /**
     * Same rules as insertState. getLeaveReason filters on ReasonType, and if REASON_TYPE is null
     * the column is stored as NULL, which that query matches with an empty string.
     */
    public long insertReason(List<Reason> reasons) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (Reason reason : reasons) {
                values.put("ReasonID", reason.REASON_ID);
                values.put("Reason", reason.REASON);
                values.put("ReasonType", reason.REASON_TYPE);
                i = db.insert("ReasonMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

    /**
     * Same rules as insertState. getQueryTypeMasterID maps QueryType text back to this ID, so
     * repeated text makes it return the ID of the last matching row read.
     */
    public long insertQueryType(List<QueryType> queryTypeList) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (QueryType queryType : queryTypeList) {
                values.put("QueryTypeMasterID", queryType.QUERY_TYPE_MASTER_ID);
                values.put("QueryType", queryType.QUERY_TYPE);
                i = db.insert("QueryTypeMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }


    /**
     * Same rules as insertState. getRelation reads these rows back keyed by RelationID.
     */
    public long insertRelationType(List<Relationinfo> relationTypeList) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (Relationinfo relation : relationTypeList) {
                values.put("RelationID", relation.RelationID);
                values.put("Relation", relation.Relation);
                i = db.insert("RelationMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }


    /**
     * Same rules as insertState. getDocumentID, called with "Document", looks up DocumentTypeID by
     * the DocumentType text written here.
     */
    public long insertDocumentType(List<DocumentType> documentTypes) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (DocumentType documentType : documentTypes) {
                values.put("DocumentTypeID", documentType.DOCUMENT_TYPE_ID);
                values.put("DocumentType", documentType.DOCUMENT_TYPE);
                i = db.insert("DocumentMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

    /**
     * Same rules as insertState. getSubDocumentList selects subtypes by the DocumentTypeID stored
     * here, and getDocumentID, called with "SubDocument", returns DocSubTypeID.
     */
    public long insertSubDocumentType(List<DocumentSubType> documentSubTypes) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (DocumentSubType subDocumentType : documentSubTypes) {
                values.put("DocumentTypeID", subDocumentType.DOCUMENT_TYPE_ID);
                values.put("DocSubTypeID", subDocumentType.DOCUMENT_SUB_TYPE_ID);
                values.put("DocumentSubType", subDocumentType.DOCUMENT_SUB_TYPE);
                i = db.insert("SubDocumentMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

    /**
     * Same rules as insertState. getBankName lists BankName from these rows, and getIfscCode finds
     * IFSCCode by BankName.
     */
    public long insertBankMaster(List<BankDetailInfo> bankDetailInfos) {
        // Getting writable database
        SQLiteDatabase db = this.getWritableDatabase();
        long i = -1;

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();
            for (BankDetailInfo bankDetailInfo : bankDetailInfos) {
                values.put("BankID", bankDetailInfo.BANK_ID);
                values.put("BankCode", bankDetailInfo.BANK_CODE);
                values.put("BankName", bankDetailInfo.BankName);
                values.put("IFSCCode", bankDetailInfo.IFSCCode);
                i = db.insert("BankMaster", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            i = -1;
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        db.close();
        return i;
    }

}
