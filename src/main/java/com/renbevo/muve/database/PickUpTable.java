package com.renbevo.muve.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

/**
 * This class contain all DB scripts and DB call related to the PickUp
 * locations
 */

public class PickUpTable extends BaseTable
{

    /**
     * Table and column names
     */

    public static class PickUpEntry implements BaseColumns
    {
        public static final String TABLE_NAME            = "pickup_data";
        public static final String COLUMN_NAME_ADDRESS   = "address";
        public static final String COLUMN_NAME_LATITUDE  = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_COUNTRY_CODE = "country_code";

        public static final String COLUMN_NAME_DESCRIPTION  = "description";
        public static final String COLUMN_NAME_PLACEID      = "placeid";

        public static final String COLUMN_NAME_UTC_OFFSET = "utc_offset";
    }

    /**
     * Method is forming DB query to create a table
     *
     * @return DB Creation query of table
     */
    public static String createTable()
    {
        // No column here is unique, so each insert adds a new row, even for a place that is
        // already stored. There is no type column, unlike the homework table.
        return "CREATE TABLE " + PickUpEntry.TABLE_NAME + " (" + PickUpEntry._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + PickUpEntry.COLUMN_NAME_LATITUDE + " TEXT NOT NULL,"
                + PickUpEntry.COLUMN_NAME_LONGITUDE + " TEXT NOT NULL,"
                + PickUpEntry.COLUMN_NAME_DESCRIPTION + " TEXT NOT NULL,"
                + PickUpEntry.COLUMN_NAME_PLACEID + " TEXT NOT NULL,"
                + PickUpEntry.COLUMN_NAME_COUNTRY_CODE + " TEXT NOT NULL,"
                + PickUpEntry.COLUMN_NAME_UTC_OFFSET + " INTEGER NOT NULL DEFAULT 0,"
                +PickUpEntry.COLUMN_NAME_ADDRESS+" TEXT NOT NULL )";
    }

    /**
     * Method is forming DB query to drop a table
     *
     * @return DB drop query of table
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS " + PickUpEntry.TABLE_NAME;
    }

    /**
     * This method is used to parse pick up object and convert to ContentValues for DB insertion or updation
     *
     * @param locationModal pick up object
     * @return generated ContentValues for DB insertion or updation
     */
    public static ContentValues getContentValuesforInsert(LocationSeletionFragment.LocationmodalFull.Locationmodal locationModal)
    {

        // All columns are NOT NULL and only utc_offset has a default. A null from any getter makes
        // the insert fail.
        ContentValues values = new ContentValues();
        values.put(PickUpEntry.COLUMN_NAME_LATITUDE, String.valueOf(locationModal.getLatitude()));
        values.put(PickUpEntry.COLUMN_NAME_LONGITUDE, String.valueOf(locationModal.getLongitude()));
        values.put(PickUpEntry.COLUMN_NAME_ADDRESS, locationModal.getFulladdress());
        values.put(PickUpEntry.COLUMN_NAME_DESCRIPTION, locationModal.getDescription());
        values.put(PickUpEntry.COLUMN_NAME_PLACEID, locationModal.getPlaceId());
        values.put(PickUpEntry.COLUMN_NAME_COUNTRY_CODE, locationModal.getCountry());
        // The offset is stored unchanged, including -1. HomeWorkTable maps -1 to 0 instead.
        values.put(PickUpEntry.COLUMN_NAME_UTC_OFFSET, locationModal.getUtc_offset());
        return values;

    }
}
