package ir.drararia.SmartMafatih.libs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.drararia.SmartMafatih.G;

import java.io.IOException;
import java.util.Scanner;

/**
 * Opens databases/SmartMafatih.db3, built on first use from assets/SmartMafatih.sql, and keeps it
 * in myDataBase for the models.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static SQLiteDatabase myDataBase;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, "SmartMafatih.db3", null, G.DB_VER);
        this.context = context;
        myDataBase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The script holds one statement per ";" at a line end.
        try (Scanner sql = new Scanner(context.getAssets().open("SmartMafatih.sql"), "UTF-8")) {
            sql.useDelimiter(";\\s*\n");
            while (sql.hasNext()) {
                String statement = sql.next().trim();
                if (!statement.isEmpty())
                    db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds the shipped tables; favorites are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{"doa", "madah", "text", "fasl", "fasl_doa"})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
