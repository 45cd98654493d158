/*
 * Each getSqliteHelper call builds a new SqliteHelper from the static context c and stores it in
 * helper.
 */
package br.com.quadalin.singleton;

import android.content.Context;

import br.com.quadalin.util.SqliteHelper;

public class Singleton {
    public static SqliteHelper helper;
    public static Context c;

    public static SqliteHelper getSqliteHelper(){
        helper = new SqliteHelper(c);

        return helper;
    }
}
