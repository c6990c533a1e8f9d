/*
 * SQLite store of density lookup rows, each holding temperature, hydrometer reading and output
 * density as text. addDensityData inserts one row, and outputDensity finds the density for an
 * exact temperature and reading pair. getCount and removeAll report on or clear the table, and
 * onUpgrade drops the table and recreates it.
 */
package com.ixrilor.extras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DensityChart";
    private static final int DATABASE_VERSION = 1;
    private static final String
            TABLE_NAME = "Density",
            COLUMN_ID = "id",
            COLUMN_TEMP = "temprature",
            COLUMN_HYDROMETER = "hydrometerreading",
            COLUMN_DENSITY = "outputdensity";

    public DatabaseManager(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+" (\n" +
                "    id INTEGER NOT NULL CONSTRAINT "+TABLE_NAME+"_pk PRIMARY KEY AUTOINCREMENT,\n" +
                "    "+COLUMN_TEMP+" varchar(200) NOT NULL,\n" +
                "    "+COLUMN_HYDROMETER+" varchar(200) NOT NULL,\n" +
                "    "+COLUMN_DENSITY+" varchar(200) NOT NULL \n" +
                ");" ;
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops the table, so stored density rows are lost and onCreate starts
        // it empty.
        String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
        sqLiteDatabase.execSQL(DROP_TABLE);
        onCreate(sqLiteDatabase);
    }

    public boolean addDensityData(String temperature, String hydrometerreading,String outputdensity){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TEMP,temperature);
        cv.put(COLUMN_HYDROMETER,hydrometerreading);
        cv.put(COLUMN_DENSITY,outputdensity);
        long result = db.insert(TABLE_NAME,null,cv);
        // SQLiteDatabase.insert returns -1 on failure, for example when a NOT NULL column receives
        // a null value.
        return result != -1;
    }

    public String outputDensity(String temperature, String hydrometerreading){
        String outputDensity = "";
        String[] columns = { COLUMN_DENSITY };
        // Matching is exact text equality, so "30" and "30.0" are different keys. The values are
        // passed in as bound arguments.
        String selection = COLUMN_TEMP + "=? AND " + COLUMN_HYDROMETER + "=?";
        String[] selectionArgs = { String.valueOf(temperature), String.valueOf(hydrometerreading) };
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query(TABLE_NAME,columns,selection,selectionArgs, null, null, null);
        // Each matching row overwrites the result, so duplicate rows leave the last row's density.
        // When nothing matches, the empty string is returned.
        if (cur.moveToFirst()) {
            do {
                outputDensity = cur.getString(cur.getColumnIndex(COLUMN_DENSITY));
            } while (cur.moveToNext());
        }
        cur.close();
        return outputDensity;
    }

    public long getCount(){
        SQLiteDatabase db = this.getReadableDatabase();
        String tableName = TABLE_NAME;
        long i = DatabaseUtils.queryNumEntries(db,tableName);
        db.close();
        return i;
    }

    public long removeAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,null,null);
        // The count is taken after the delete, so a successful clear returns 0.
        long i = DatabaseUtils.queryNumEntries(db,TABLE_NAME);
        return i;
    }
}
