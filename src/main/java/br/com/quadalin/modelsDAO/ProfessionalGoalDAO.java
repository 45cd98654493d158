/*
 * Loads and saves the single professional objective held in the Obj_Profissionais table.
 * loadObjective copies the objetivo column of the first row into objective. persist writes
 * objective back as the row with id 1, inserting it when the table is empty and updating it
 * otherwise. Both methods get their connection from the helper returned by Singleton and turn on
 * foreign-key enforcement.
 */
package br.com.quadalin.modelsDAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

public class ProfessionalGoalDAO {

    private static String TBL_NAME = "Obj_Profissionais";
    private static String COL_OBJECTIVE = "objetivo";

    // Objective
    public String objective = "";

    // Sqlite
    public SQLiteDatabase dataBase;
    public Cursor cursor;

    // -----------------------------------------------------------------------------
    public int loadObjective() {

        this.dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        this.dataBase.execSQL("PRAGMA foreign_keys = ON");
        this.cursor = this.dataBase.rawQuery("SELECT * FROM " + TBL_NAME, null);
        this.cursor.moveToFirst();

        // Returns 1 after reading the first row and leaves any other rows unread. If the table has
        // no rows it returns 0 and keeps objective as it was.
        if (this.cursor.getCount() > 0) {
            this.objective = this.cursor.getString(cursor.getColumnIndex(COL_OBJECTIVE));
        } else {
            this.dataBase.close();
            this.cursor.close();
            return 0;
        }

        this.dataBase.close();
        this.cursor.close();

        return 1;
    }
    // -----------------------------------------------------------------------------
    public void persist() {
        // Register in Sqlite
        ContentValues values = new ContentValues();
        // This connection is closed at the end of persist, after the insert or update.
        SQLiteDatabase db = Singleton.getSqliteHelper().getReadableDatabase();

        values.put("id", 1);
        values.put(COL_OBJECTIVE, this.objective);

        // Enabling referential integrity in Sqlite
        db.execSQL("PRAGMA foreign_keys = ON");

        // The row count decides between insert and update, and the update affects only the row
        // whose id is 1.
        this.cursor = db.rawQuery("select * from " + TBL_NAME, null);
        this.cursor.moveToFirst();
        if (this.cursor.getCount() == 0) {
            db.insert(TBL_NAME, null, values);
        } else {
            db.update(TBL_NAME, values, "id = 1", null);
        }
        db.close();
        this.cursor.close();
    }
    // -----------------------------------------------------------------------------
}
