/*
 * Defines a local SQLite database of ten lookup tables and creates them through SQLiteOpenHelper.
 * Column-name constants are public, so other code can build queries against the same names used in
 * the CREATE statements. Each table gets an autoincrement ID primary key plus text or integer
 * columns that correspond to fields of model classes such as State, City and KeySkills. onUpgrade
 * reruns onCreate, whose statements all use IF NOT EXISTS, so existing tables and rows are kept
 * and only missing tables are added. Changing an existing table's columns therefore does not alter
 * a table that already exists on a device.
 */
package com.fentevo.watermelonecore.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database and its table definitions
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 9;

    // Database Name
    private static final String DATABASE_NAME = "MillionMindEMSDB";

    // Table name and contents
    public static final String TABLE_STATE_MASTER = "StateMaster";
    /**
     * Every table's key column is named ID; the various *_ID constants differ only in their
     * prefix.
     */
    public static final String SM_ID = "ID";
    public static final String SM_STATE_CODE = "StateCode";
    public static final String SM_STATE_NAME = "StateName";




    public static final String TABLE_CITY_MASTER = "CityMaster";
    public static final String CM_ID = "ID";
    public static final String CM_CITY_CODE = "CityCode";
    public static final String CM_CITY_NAME = "CityName";
    /**
     * CityMaster repeats the state code in its own column; no foreign key or index is declared, so
     * matching codes depend on whatever rows are inserted.
     */
    public static final String CM_STATE_CODE = "StateCode";


    public static final String TABLE_KEY_SKILLS = "KeySkills";
    public static final String KS_ID = "ID";
    /**
     * KeySkillID is stored as TEXT, unlike the INTEGER id columns of the other tables, matching
     * the String field in KeySkills.
     */
    public static final String KS_KEY_SKILL_ID = "KeySkillID";
    public static final String KS_KEY_SKILL = "KeySkill";



    public static final String TABLE_KEY_RECRUITERS = "Recruiters";
    public static final String R_ID = "ID";
    /**
     * Declared INTEGER though Recruiter holds it as a String; SQLite's integer affinity stores
     * well-formed numeric text as an integer.
     */
    public static final String R_RECRUITER_ID = "RecruiterID";
    public static final String R_RECRUITER_CODE = "RecruiterCode";
    public static final String R_RECRUITER_NAME = "RecruiterName";


    public static final String TABLE_KEY_REASON_MASTER = "ReasonMaster";
    public static final String RM_ID = "ID";
    public static final String RM_REASON_ID = "ReasonID";
    public static final String RM_REASON = "Reason";
    public static final String RM_REASON_TYPE = "ReasonType";


    public static final String TABLE_KEY_QUERY_TYPE_MASTER = "QueryTypeMaster";
    public static final String QT_ID = "ID";
    public static final String QT_QUERY_TYPE_MASTER_ID = "QueryTypeMasterID";
    public static final String QT_QUERY_TYPE = "QueryType";


    public static final String TABLE_KEY_RELATION_MASTER = "RelationMaster";
    public static final String REL_MAS_ID = "ID";
    public static final String REL_MAS_RELATION_ID = "RelationID";
    public static final String REL_MAS_RELATION = "Relation";



    public static final String TABLE_DOCUMENT_MASTER = "DocumentMaster";
    public static final String DOC_ID = "ID";
    public static final String DOC_TYPE_ID = "DocumentTypeID";
    public static final String DOC_TYPE = "DocumentType";


    public static final String TABLE_SUBDOCUMENT_MASTER = "SubDocumentMaster";
    public static final String SUB_DOC_ID = "ID";
    /**
     * DocumentTypeID appears in both document tables and links each sub-type row to its parent
     * type, as DocumentSubType.DOCUMENT_TYPE_ID does.
     */
    public static final String SUB_DOC_TYPE_ID = "DocumentTypeID";
    public static final String SUB_DOC_SUB_TYPE_ID = "DocSubTypeID";
    public static final String SUB_DOC_TYPE = "DocumentSubType";


    public static final String TABLE_BANK_MASTER = "BankMaster";
    /**
     * BANK_ID names the local key column "ID", not the BankID column held in BANK_BANKID.
     */
    public static final String BANK_ID = "ID";
    public static final String BANK_BANKID = "BankID";
    public static final String BANK_CODE = "BankCode";
    public static final String BANK_NAME = "BankName";
    public static final String BANK_IFSC = "IFSCCode";


    /**
     * The helper opens nothing here; onCreate or onUpgrade run only when getWritableDatabase or
     * getReadableDatabase is first called.
     */
    public DataBaseHandler(Context context) {
        // Raising DATABASE_VERSION makes the helper call onUpgrade on existing databases at their
        // next open; the null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /***************************************
     * Use for creating tables for database
     ****************************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For example, this yields CREATE TABLE IF NOT EXISTS StateMaster ( ID INTEGER PRIMARY KEY
        // AUTOINCREMENT,StateCode TEXT, StateName TEXT ).
        String CREATE_TABLE_STATE_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_STATE_MASTER + " ( "+ SM_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT,"  + SM_STATE_CODE + " TEXT, " + SM_STATE_NAME + " TEXT )";



        String CREATE_TABLE_CITY_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY_MASTER + " ( "+ CM_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT,"  + CM_CITY_CODE + " TEXT, " + CM_CITY_NAME + " TEXT,"+CM_STATE_CODE+" TEXT )";


        String CREATE_TABLE_KEY_SKILLS = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_SKILLS + " ( "+ KS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KS_KEY_SKILL_ID + " TEXT, " + KS_KEY_SKILL + " TEXT  )";


        String CREATE_TABLE_KEY_RECRUITERS = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_RECRUITERS + " ( "+ R_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + R_RECRUITER_ID + " INTEGER, " + R_RECRUITER_CODE + " TEXT, " + R_RECRUITER_NAME + " TEXT  )";

        // ReasonType lets one table hold reasons of several kinds, told apart by this column
        // rather than by separate tables.
        String CREATE_TABLE_REASON_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_REASON_MASTER + " ( "+ RM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + RM_REASON_ID + " INTEGER, " + RM_REASON + " TEXT, "+RM_REASON_TYPE+" TEXT  )";

        String CREATE_TABLE_QUERY_TYPE_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_QUERY_TYPE_MASTER + " ( "+ QT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + QT_QUERY_TYPE_MASTER_ID + " INTEGER, " + QT_QUERY_TYPE + " TEXT  )";

        String CREATE_TABLE_RELATION_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_KEY_RELATION_MASTER + " ( "+ REL_MAS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + REL_MAS_RELATION_ID + " INTEGER, " + REL_MAS_RELATION + " TEXT  )";


        String CREATE_TABLE_DOCUMENT_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_DOCUMENT_MASTER + " ( "+ DOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DOC_TYPE_ID + " INTEGER, " + DOC_TYPE + " TEXT  )";


        // The sub-document table carries both its parent type id and its own sub-type id, plus the
        // sub-type name.
        String CREATE_TABLE_SUB_DOCUMENT_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_SUBDOCUMENT_MASTER + " ( "+ SUB_DOC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SUB_DOC_TYPE_ID + " INTEGER, " + SUB_DOC_SUB_TYPE_ID + " INTEGER, "+SUB_DOC_TYPE + " TEXT  )";



        // IFSCCode is the last column, so it has no trailing comma before the closing parenthesis,
        // which SQLite would reject.
        String CREATE_TABLE_BANK_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_BANK_MASTER + " ( "+ BANK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + BANK_BANKID + " INTEGER, "
                + BANK_CODE + " TEXT, "
                + BANK_NAME + " TEXT, "
                + BANK_IFSC + " TEXT"
                + "  )";

        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves none
        // of these tables created. The order of statements does not matter, since no table
        // references another.
        db.execSQL(CREATE_TABLE_STATE_MASTER);
        db.execSQL(CREATE_TABLE_CITY_MASTER);
        db.execSQL(CREATE_TABLE_KEY_SKILLS);
        db.execSQL(CREATE_TABLE_KEY_RECRUITERS);
        db.execSQL(CREATE_TABLE_REASON_MASTER);
        db.execSQL(CREATE_TABLE_QUERY_TYPE_MASTER);
        db.execSQL(CREATE_TABLE_RELATION_MASTER);
        db.execSQL(CREATE_TABLE_DOCUMENT_MASTER);
        db.execSQL(CREATE_TABLE_SUB_DOCUMENT_MASTER);
        db.execSQL(CREATE_TABLE_BANK_MASTER);

    }

    /***************************************************
     * Create any missing tables on upgrade
     ***************************************************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create tables again
        onCreate(db);
    }
}
