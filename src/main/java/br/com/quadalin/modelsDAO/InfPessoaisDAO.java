/*
 * Loads personal data from the first row of Inf_Pessoais into public fields, returning 1 when a
 * row exists and 0 when the table is empty. Null text columns become "", and the fields keep their
 * "" defaults when there is no row, so callers can use them without null checks. Only idade and
 * foto are handled differently. The database and cursor are closed before either return.
 */
package br.com.quadalin.modelsDAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

public class InfPessoaisDAO {

	public Cursor cursor;
	public SQLiteDatabase dataBase;
	public String Nome = "";
	public String Nacionalidade = "";
	public String Idade = "";
	public String Sexo = "";
	/**
	 * Stays null when loadData finds no row, and is set by getBlob from the foto column otherwise.
	 */
	public byte[] image;
	public String EstadoCivil = "";
	public String Cep = "";
	public String Numero = "";
	public String Complemento = "";
	public String Estado = "";
	public String Cidade = "";
	public String Bairro = "";
	public String Rua = "";
	public String Telefone = "";
	public String TeleAlternativo = "";
	public String Email = "";
	
	public int loadData()
	{
		dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        dataBase.execSQL("PRAGMA foreign_keys = ON");
		// Only the row under the cursor after moveToFirst is read; any further rows are ignored.
		cursor = dataBase.rawQuery("select * from Inf_Pessoais", null);
		cursor.moveToFirst();
		int numRows = cursor.getCount();
		if (numRows == 0) {
			dataBase.close();
			cursor.close();
			return 0;
		}
		else {
			   // Each of these calls getString twice: once for the null check and once for the
			   // value.
			   Nome = 	    (cursor.getString(cursor.getColumnIndex("nome")) == null) ? "" : cursor.getString(cursor.getColumnIndex("nome"));
			   Nacionalidade = (cursor.getString(cursor.getColumnIndex("nacionalidade")) == null) ? "" : cursor.getString(cursor.getColumnIndex("nacionalidade"));
			   // Built from getInt, so Idade holds digits such as "25", and no null-to-empty
			   // mapping applies to it.
			   Idade = 	("" + cursor.getInt(cursor.getColumnIndex("idade")));
			   Cep = 		(cursor.getString(cursor.getColumnIndex("cep")) == null) ? "" : cursor.getString(cursor.getColumnIndex("cep"));
			   Numero = 	(cursor.getString(cursor.getColumnIndex("numero")) == null) ? "" : cursor.getString(cursor.getColumnIndex("numero"));
			   Complemento = (cursor.getString(cursor.getColumnIndex("complemento")) == null) ? "" : cursor.getString(cursor.getColumnIndex("complemento"));
		       Estado = 	(cursor.getString(cursor.getColumnIndex("estado")) == null) ? "" : cursor.getString(cursor.getColumnIndex("estado"));
		       Cidade = 	(cursor.getString(cursor.getColumnIndex("cidade")) == null) ? "" : cursor.getString(cursor.getColumnIndex("cidade"));
		       Bairro = 	(cursor.getString(cursor.getColumnIndex("bairro")) == null) ? "" : cursor.getString(cursor.getColumnIndex("bairro"));
		       Rua = 		(cursor.getString(cursor.getColumnIndex("rua")) == null) ? "" : cursor.getString(cursor.getColumnIndex("rua"));
		       Telefone = (cursor.getString(cursor.getColumnIndex("telefone")) == null) ? "" : cursor.getString(cursor.getColumnIndex("telefone"));
		       Email = 	(cursor.getString(cursor.getColumnIndex("email")) == null) ? "" : cursor.getString(cursor.getColumnIndex("email"));
		       Sexo = 	(cursor.getString(cursor.getColumnIndex("sexo")) == null) ? "" : cursor.getString(cursor.getColumnIndex("sexo"));
		       // The column is named civil, while the field is EstadoCivil.
		       EstadoCivil = (cursor.getString(cursor.getColumnIndex("civil")) == null) ? "" : cursor.getString(cursor.getColumnIndex("civil"));
		       image = cursor.getBlob(cursor.getColumnIndex("foto"));
		       TeleAlternativo = (cursor.getString(cursor.getColumnIndex("telefone_alternativo")) == null) ? "" : cursor.getString(cursor.getColumnIndex("telefone_alternativo"));
			dataBase.close();
			cursor.close();
			return 1;
		}
	}
}
