/*
 * Opens the xUtils database qlmb.db at version 1, first initialising xUtils with the application
 * context so any Context can be passed in.
 */
package cn.cynefen.qlmb.utils.sqlite;

import android.app.Application;
import android.content.Context;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's one xUtils database, which holds the saved user.
 */
public class DatabaseHelper {
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("qlmb.db")
            .setDbVersion(1);

    public static DbManager getDbManager(Context context) throws DbException {
        // The cast requires getApplicationContext() to return an Application.
        x.Ext.init((Application) context.getApplicationContext());
        return x.getDb(DAO_CONFIG);
    }
}
