/*
 * Loads and saves a single row of personal details in the Inf_Pessoais table through public
 * fields. loadData copies the row's columns into the fields and turns SQL NULL text into an empty
 * string. persist writes the fields back: it inserts a row with id 1 when the table is empty and
 * otherwise updates the row whose id is 1. Both methods get a connection from the helper returned
 * by Singleton, turn on foreign-key enforcement, and close the connection before returning.
 */
package br.com.quadalin.modelsDAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.quadalin.singleton.Singleton;

public class InfPersonalDAO {

    /**
     * These are the column names of Inf_Pessoais; the foto column is named inline where the photo
     * is read.
     */
    private static String COL_NAME = "nome";
    private static String COL_NATIONALITY = "nacionalidade";
    private static String COL_AGE = "idade";
    private static String COL_GENDER = "sexo";
    private static String COL_STATUS = "civil";
    private static String COL_ZIPCODE = "cep";
    private static String COL_STATE = "estado";
    private static String COL_CITY = "cidade";
    private static String COL_NEIGHBORHOOD = "bairro";
    private static String COL_STREET = "rua";
    private static String COL_HOUSE_BUILDING_NO = "numero";
    private static String COL_ADDRESS2 = "complemento";
    private static String COL_PHONE_NO = "telefone";
    private static String COL_PHONE_NO_2 = "telefone_alternativo";
    private static String COL_EMAIL = "email";

    // Personal Information
    public String name = "";
    /**
     * These fields start as empty strings, and loadData also maps NULL text columns to empty
     * strings, so after a load the text fields hold text rather than null.
     */
    public String nationality = "";
    /**
     * Age is kept as text: loadData fills it from the integer column and persist parses it back,
     * so it must hold digits or be empty.
     */
    public String age = "";
    public String gender = "";
    public String status = "";
    public String zipCode = "";
    public String houseBuildingNo = "";
    public String addressLine2 = "";
    public String state = "";
    public String city = "";
    public String neighborhood = "";
    public String addressLine1 = "";
    public String phoneNo = "";
    public String phoneNo2 = "";
    public String email = "";
    /**
     * loadData fills this from the foto blob column. persist puts no foto value, so an update
     * leaves the stored image as it was.
     */
    public byte[] photo;

    // Sqlite
    public SQLiteDatabase dataBase;
    /**
     * Both methods reuse this cursor field, and each path closes it before returning.
     */
    public Cursor cursor;

    // -----------------------------------------------------------------------------
    public int loadData() {
        // Returns 0 if Inf_Pessoais has no rows. Otherwise it reads the first row into the fields
        // and returns 1; any further rows are not read.
        this.dataBase = Singleton.getSqliteHelper().getReadableDatabase();
        this.dataBase.execSQL("PRAGMA foreign_keys = ON");
        this.cursor = this.dataBase.rawQuery("select * from Inf_Pessoais", null);
        this.cursor.moveToFirst();
        if (this.cursor.getCount() == 0) {
            this.dataBase.close();
            this.cursor.close();
            return 0;
        }

        // Each text column is read twice, once for the null test and once for the value, so a NULL
        // column yields "" instead of null.
        name = ((this.cursor.getString(this.cursor.getColumnIndex(COL_NAME)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_NAME)));
        nationality = ((this.cursor.getString(this.cursor.getColumnIndex(COL_NATIONALITY)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_NATIONALITY)));
        // The integer is read and concatenated onto an empty string; for example, a stored 34
        // becomes "34".
        age = "" + this.cursor.getInt(this.cursor.getColumnIndex(COL_AGE));
        zipCode = ((this.cursor.getString(this.cursor.getColumnIndex(COL_ZIPCODE)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_ZIPCODE)));
        houseBuildingNo = ((this.cursor.getString(this.cursor.getColumnIndex(COL_HOUSE_BUILDING_NO)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_HOUSE_BUILDING_NO)));
        addressLine2 = ((this.cursor.getString(this.cursor.getColumnIndex(COL_ADDRESS2)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_ADDRESS2)));
        state = ((this.cursor.getString(this.cursor.getColumnIndex(COL_STATE)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_STATE)));
        city = ((this.cursor.getString(this.cursor.getColumnIndex(COL_CITY)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_CITY)));
        neighborhood = ((this.cursor.getString(this.cursor.getColumnIndex(COL_NEIGHBORHOOD)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_NEIGHBORHOOD)));
        addressLine1 = ((this.cursor.getString(this.cursor.getColumnIndex(COL_STREET)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_STREET)));
        phoneNo = ((this.cursor.getString(this.cursor.getColumnIndex(COL_PHONE_NO)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_PHONE_NO)));
        email = ((this.cursor.getString(this.cursor.getColumnIndex(COL_EMAIL)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_EMAIL)));
        gender = ((this.cursor.getString(this.cursor.getColumnIndex(COL_GENDER)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_GENDER)));
        status = ((this.cursor.getString(this.cursor.getColumnIndex(COL_STATUS)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_STATUS)));
        photo = this.cursor.getBlob(this.cursor.getColumnIndex("foto"));

        phoneNo2 = ((this.cursor.getString(this.cursor.getColumnIndex(COL_PHONE_NO_2)) == null) ? "" : this.cursor.getString(this.cursor.getColumnIndex(COL_PHONE_NO_2)));

        this.dataBase.close();
        this.cursor.close();

        return 1;
    }
    // -----------------------------------------------------------------------------
    public void persist() {
        // Register in Sqlite
        ContentValues values = new ContentValues();
        SQLiteDatabase db = Singleton.getSqliteHelper().getReadableDatabase();

        // The row always uses id 1, which matches the id = 1 condition of the update below.
        values.put("id", 1);
        values.put(COL_NAME, this.name);
        values.put(COL_NATIONALITY, this.nationality);
        // Age is sent only when it is non-empty. Integer.parseInt throws NumberFormatException for
        // text such as "3a". When age is left out, an update keeps the stored value.
        if(this.age != null && this.age.length() > 0) values.put(COL_AGE, Integer.parseInt(this.age));
        values.put(COL_GENDER, this.gender);
        values.put(COL_STATUS, this.status);
        values.put(COL_ZIPCODE, this.zipCode);
        values.put(COL_STATE, this.state);
        values.put(COL_CITY, this.city);
        values.put(COL_NEIGHBORHOOD, this.neighborhood);
        values.put(COL_STREET, this.addressLine1);
        values.put(COL_HOUSE_BUILDING_NO, this.houseBuildingNo);
        values.put(COL_ADDRESS2, this.addressLine2);
        values.put(COL_PHONE_NO, this.phoneNo);
        values.put(COL_PHONE_NO_2, this.phoneNo2);
        values.put(COL_EMAIL, this.email);

        // Enabling referential integrity in Sqlite
        db.execSQL("PRAGMA foreign_keys = ON");

        // This query is used only for its row count: an empty table gets an insert, and otherwise
        // the row with id 1 is updated.
        this.cursor = db.rawQuery("select * from Inf_Pessoais", null);
        this.cursor.moveToFirst();
        if (this.cursor.getCount() == 0) {
            db.insert("Inf_Pessoais", null, values);
        } else {
            db.update("Inf_Pessoais", values, "id = 1", null);
        }
        db.close();
        this.cursor.close();
    }
    // -----------------------------------------------------------------------------
}
