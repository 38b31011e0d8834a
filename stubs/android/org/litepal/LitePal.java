/* Stand-in for LitePal 1.x (org.litepal.LitePal), written from this app's calls: LitePal.initialize(application) in Initializer. */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

/** Entry point: stores the application context and opens the database described by assets/litepal.xml. */
public final class LitePal {

    private LitePal() {
    }

    /** Stores the application context. Calling it with another application resets the open database. */
    public static void initialize(Context context) {
        Connector.init(context);
    }

    /** Opens (creating or upgrading as needed) the database and the tables of every mapped class. */
    public static SQLiteDatabase getDatabase() {
        return Connector.getDatabase();
    }
}
