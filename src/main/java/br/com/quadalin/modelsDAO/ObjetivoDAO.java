/*
 * Reads objetivo from the first row of Obj_Profissionais, returning 1 when any row exists and 0
 * otherwise. The database and cursor are closed before either return.
 */
package br.com.quadalin.modelsDAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

public class ObjetivoDAO {
	public Cursor cursor;
	public SQLiteDatabase dataBase;
	public String objetivo = "";
	
	public int loadObjective ()
	{
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        dataBase.execSQL("PRAGMA foreign_keys = ON");
        cursor = dataBase.rawQuery("SELECT * FROM Obj_Profissionais", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
        	// Only the first row is read, and a stored null leaves objetivo null rather than "".
        	objetivo = cursor.getString(cursor.getColumnIndex("objetivo"));
			dataBase.close();
			cursor.close();
			return 1;
        }
        else
        {
			dataBase.close();
			cursor.close();
			return 0;
        }
	}
}
