/*
 * Defines a drop_data table of selected drop locations and turns a chosen location into a row for
 * it. Every column except _id is NOT NULL, so a location missing its address, description, place
 * id or country code fails to insert.
 */
package com.renbevo.muve.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

public class DropTable extends BaseTable {

    public static String dropTable(){
        return "DROP TABLE IF EXISTS " + DropEntry.TABLE_NAME;
    }

    /**
     * utc_offset has a default of 0, but getContentValuesforInsert always puts a value, so the
     * default applies only to inserts that leave the column out.
     */
    public static String createTable(){
        String createtable = BaseTable.CREATE_TABLE + DropEntry.TABLE_NAME + BaseTable.CREATE_TABLE_START +
                DropEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                DropEntry.COLUMN_NAME_LATITUDE + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_LONGITUDE + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_DESCRIPTION + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_PLACEID + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_COUNTRY_CODE + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_UTC_OFFSET + BaseTable.INTEGER_TYPE + " NOT NULL DEFAULT 0" + BaseTable.COMMA_SEP +
                DropEntry.COLUMN_NAME_ADDRESS + BaseTable.TEXT_TYPE + " NOT NULL" + CREATE_TABLE_END;

        return createtable;
    }

    public static class DropEntry implements BaseColumns {
        public static final String TABLE_NAME = "drop_data";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_PLACEID = "placeid";
        public static final String COLUMN_NAME_COUNTRY_CODE = "country_code";
        public static final String COLUMN_NAME_UTC_OFFSET = "utc_offset";
        public static final String COLUMN_NAME_ADDRESS = "address";
    }

    /**
     * Latitude and longitude are stored as text through String.valueOf, so 12.9716 becomes
     * "12.9716"; the country_code column receives getCountry's value.
     */
    public static ContentValues getContentValuesforInsert(LocationSeletionFragment.LocationmodalFull.Locationmodal lm){
        ContentValues values = new ContentValues();
        values.put(DropEntry.COLUMN_NAME_LATITUDE, String.valueOf(lm.getLatitude()));
        values.put(DropEntry.COLUMN_NAME_LONGITUDE, String.valueOf(lm.getLongitude()));
        values.put(DropEntry.COLUMN_NAME_ADDRESS, lm.getFulladdress());
        values.put(DropEntry.COLUMN_NAME_DESCRIPTION, lm.getDescription());
        values.put(DropEntry.COLUMN_NAME_PLACEID, lm.getPlaceId());
        values.put(DropEntry.COLUMN_NAME_COUNTRY_CODE, lm.getCountry());
        values.put(DropEntry.COLUMN_NAME_UTC_OFFSET, lm.getUtc_offset());
        return values;
    }
}
