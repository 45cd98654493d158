/*
 * Reads every row of Inf_Adicionais and appends its descricao value to adicionais, returning 1
 * when rows were found and 0 when the table is empty. The database and cursor are closed before
 * either return. Calling it again on the same instance appends the rows a second time.
 */
package br.com.quadalin.modelsDAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

import java.util.ArrayList;

public class AdicionaisDAO {
	public ArrayList<String> adicionais = new ArrayList<String>();
	public SQLiteDatabase dataBase;
	
	public int loadAdicionais() {
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        dataBase.execSQL("PRAGMA foreign_keys = ON");
        Cursor cursor = dataBase.rawQuery("SELECT * FROM Inf_Adicionais", null);
        cursor.moveToFirst();
        int qtd = cursor.getCount();
        if (qtd == 0)
        {
    		dataBase.close();
        	cursor.close();
        	return 0;
        }
        else
        {
	        // The loop walks from the first row with moveToNext, adding one string per row up to
	        // getCount.
	        for (int i = 0; i < qtd; i++)
	        {
	        	adicionais.add(cursor.getString(cursor.getColumnIndex("descricao")));
	        	cursor.moveToNext();
	        }
			dataBase.close();
	        cursor.close();
	        return 1;
        }
	}
}
