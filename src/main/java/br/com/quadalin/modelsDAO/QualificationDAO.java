/*
 * Mirrors the Qualificacao table as an in-memory list of descricao strings. loadQualificacao reads
 * the rows into the public list, callers edit that list, and persist writes it back by deleting
 * every row and inserting one row per entry. Both methods get their connection from the helper
 * returned by Singleton and turn on SQLite foreign-key enforcement first.
 */
package br.com.quadalin.modelsDAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class QualificationDAO {

    private static String TBL_NAME = "Qualificacao";
    private static String COL_DESCRIPTION = "descricao";

    // Sqlite
    public SQLiteDatabase dataBase;

    // Qualification List
    public ArrayList<String> qualification = new ArrayList<String>();

    // -----------------------------------------------------------------------------
    public int loadQualificacao() {
        // Returns 0 for an empty table, or 1 after appending each row's description to
        // qualification. Entries are added to whatever the list already holds, so a second call
        // repeats them.
        this.dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        this.dataBase.execSQL("PRAGMA foreign_keys = ON");
        Cursor cursor = this.dataBase.rawQuery("SELECT * FROM " + TBL_NAME, null);
        cursor.moveToFirst();

        int tot;

        tot = cursor.getCount();
        if (tot == 0) {
            this.dataBase.close();
            cursor.close();
            return 0;
        }

        // The cursor starts on the first row, so each pass reads the current row and then
        // advances; for 3 rows it reads rows 1, 2 and 3.
        for (int i = 0; i < tot; i++) {
            this.qualification.add(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
            cursor.moveToNext();
        }

        this.dataBase.close();
        cursor.close();

        return 1;
    }
    // -----------------------------------------------------------------------------
    public void persist() {
        // Register in Sqlite
        ContentValues values;
        SQLiteDatabase db = Singleton.getSqliteHelper().getReadableDatabase();
        db.execSQL("PRAGMA foreign_keys = ON");

        // Remove previous data
        db.execSQL("DELETE FROM " + TBL_NAME);

        // This runs after the DELETE above, so an empty list leaves the table with no rows.
        for(String value : this.qualification) {
            values = new ContentValues();

            values.put("id", 1);

            values.put(COL_DESCRIPTION, value);

            // Inserting Row
            db.insert(TBL_NAME, null, values);
        }
    }
    // -----------------------------------------------------------------------------
}
