/*
 * Creates and migrates the SQLite schema for résumé data: one personal-information table with an
 * integer key and a photo blob, plus six child tables whose id column references it. onCreate
 * builds the full current schema for a new database. onUpgrade brings older databases up to date
 * by adding the Reference table and the telefone_alternativo column. Both upgrade steps check for
 * existing objects first, so they can run more than once without failing.
 */
package br.com.quadalin.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "curriculum.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static int DATABASE_VERSION = 4;
    Context context;

    public SqliteHelper(Context context) {
        // A null cursor factory means the default Cursor implementation is used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String enableForeignKey = "PRAGMA foreign_keys = ON";

        db.execSQL(enableForeignKey);


        // An integer PRIMARY KEY column aliases the rowid; telefone_alternativo is already
        // included here, so new databases need no upgrade step.
        String inf_pessoais = "CREATE TABLE IF NOT EXISTS Inf_Pessoais (id integer PRIMARY KEY, " +
                "nome varchar, " +
                "nacionalidade varchar, " +
                "sexo varchar, " +
                "civil varchar, " +
                "idade integer, " +
                "cep varchar, " +
                "estado varchar, " +
                "cidade varchar, " +
                "bairro varchar, " +
                "rua varchar, " +
                "numero varchar, " +
                "complemento varchar, " +
                "telefone varchar, " +
                "email varchar,  " +
                "foto blob, " +
                "telefone_alternativo varchar)";

        db.execSQL(inf_pessoais);

        //Obj_professionais
        String obj_professionais = "CREATE TABLE IF NOT EXISTS Obj_Profissionais (id integer , " +
                "objetivo varchar, " +
                "FOREIGN KEY (id) references Inf_Pessoais (id))";

        // The child tables have no primary key, so several rows can share one id, one row per list
        // entry.
        db.execSQL(obj_professionais);

        //Form_academicas
        String form_academicas = "CREATE TABLE IF NOT EXISTS Form_Academicas (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(form_academicas);

        //Qualificacao
        String qualiticacao = "CREATE TABLE IF NOT EXISTS Qualificacao (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(qualiticacao);

        //Experiencia
        String experiencia = "CREATE TABLE IF NOT EXISTS Experiencia (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(experiencia);

        //Reference
        String reference = "CREATE TABLE IF NOT EXISTS Reference (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(reference);

        //Inf_adicionais
        String inf_adicionais = "CREATE TABLE IF NOT EXISTS Inf_Adicionais (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(inf_adicionais);
    }


    /**
     * Both steps run on every upgrade whatever oldVersion and newVersion are; IF NOT EXISTS and
     * the column check keep repeated runs harmless.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Alteracoes necessarias para atualizacao do esquema

        //Nova tabela Referencia
        String reference = "CREATE TABLE IF NOT EXISTS Reference (id integer, " +
                "descricao varchar, " +
                "FOREIGN KEY (id) REFERENCES Inf_Pessoais (id))";

        db.execSQL(reference);

        //Campo na tabela inf_pessoais na coluna telefone_alternativo
        String select_info = "PRAGMA table_info('Inf_Pessoais')";

        Cursor infoCursor = db.rawQuery(select_info, null);

        boolean column = false;
        try {
            while (infoCursor.moveToNext()) {
                String columName;
                if ((columName = infoCursor.getString(infoCursor.getColumnIndex("name"))) != null) {
                    if (columName.equals("telefone_alternativo")) {
                        column = true;
                        break;
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            infoCursor.close();
        }

        // SQLite's ADD COLUMN fails if the column already exists, hence the check; existing rows
        // receive NULL in the new column.
        if (column == false) {
            String execSql = "ALTER TABLE Inf_Pessoais ADD COLUMN telefone_alternativo varchar";
            db.execSQL(execSql);
        }
    }
}
