package com.fentevo.watermelonecore.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * This class is used to clear tables
 *
 */
public class DataBaseHandlerDelete extends DataBaseHandler {

    public DataBaseHandlerDelete(Context context) {
        super(context);
    }

    /**
     * Deletes all rows of a table using its TABLE NAME
     * @param tableName the table whose rows are deleted
     * @return number of deleted rows, or -1 if the delete failed
     */
    public int deleteByTableName(String tableName) {
        // The database is closed before returning, even when the delete throws.
        SQLiteDatabase db = this.getWritableDatabase();
        int value = -1;
        try {
            // A null where clause deletes every row, and the call returns how many rows were
            // removed.
            value = db.delete(tableName, null, null);
        } catch (Exception ex){

        }
        db.close();
        return value;
    }
}
