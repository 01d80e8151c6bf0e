/*
 * Subclass of DataBaseHandler whose only member forwards the context to DataBaseHandler.
 */
package com.fentevo.watermelonecore.base.sqlite;

import android.content.Context;

public class DataBaseHandlerUpdate extends DataBaseHandler {

    public DataBaseHandlerUpdate(Context context) {
        super(context);
    }

}
