package com.renbevo.muve.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

/**
 * This class contain all DB scripts and DB call related to the Home
 * WOrk locations
 */

public class HomeWorkTable extends BaseTable
{

    /**
     * Table and column names
     */

    public static class HomeWorkEntry implements BaseColumns
    {
        public static final String TABLE_NAME           = "homework";
        public static final String COLUMN_NAME_TYPE     = "type";
        public static final String COLUMN_NAME_LATITUDE = "latitude";

        public static final String COLUMN_NAME_LONGITUDE    = "longitude";
        public static final String COLUMN_NAME_ADDRESS      = "address";
        public static final String COLUMN_NAME_DESCRIPTION  = "description";
        public static final String COLUMN_NAME_PLACEID      = "placeid";
        public static final String COLUMN_NAME_COUNTRY_CODE = "country_code";
        public static final String COLUMN_NAME_UTC_OFFSET   = "utc_offset";

        public static final String COLUMN_NAME_STATE_CODE = "state_code";
        public static final String COLUMN_NAME_STATE_NAME = "state_name";

    }

    /**
     * Method is forming DB query to create a table
     *
     * @return DB Creation query of table
     */
    public static String createTable()
    {
        // The type column is UNIQUE ON CONFLICT REPLACE, so inserting a second row with an
        // existing type deletes the old row and adds the new one under a new _id. This keeps at
        // most one row per type. Coordinates are stored as TEXT.
        return "CREATE TABLE " + HomeWorkEntry.TABLE_NAME + " (" + HomeWorkEntry._ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," + HomeWorkEntry.COLUMN_NAME_TYPE +
                " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE," + HomeWorkEntry.COLUMN_NAME_LATITUDE +
                " TEXT NOT NULL," + HomeWorkEntry.COLUMN_NAME_LONGITUDE + " TEXT NOT NULL," +
                HomeWorkEntry.COLUMN_NAME_DESCRIPTION + " TEXT NOT NULL," + HomeWorkEntry.COLUMN_NAME_PLACEID +
                " TEXT NOT NULL," + HomeWorkEntry.COLUMN_NAME_COUNTRY_CODE + " TEXT NOT NULL," +
                HomeWorkEntry.COLUMN_NAME_STATE_CODE + " TEXT NOT NULL," + HomeWorkEntry.COLUMN_NAME_STATE_NAME +
                " TEXT NOT NULL," + HomeWorkEntry.COLUMN_NAME_UTC_OFFSET + " INTEGER NOT NULL DEFAULT 0," +
                HomeWorkEntry.COLUMN_NAME_ADDRESS + " TEXT NOT NULL )";
    }

    /**
     * Method is forming DB query to drop a table
     *
     * @return DB drop query of table
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS " + HomeWorkEntry.TABLE_NAME;
    }

    /**
     * This method is used to parse home/work object and convert to ContentValues for DB insertion or updation
     *
     * @param locationModal home/work object
     * @return generated ContentValues for DB insertion or updation
     */
    public static ContentValues getContentValuesforInsert(LocationSeletionFragment.LocationmodalFull.Locationmodal locationModal)
    {

        // Every column except _id is NOT NULL with no default, apart from utc_offset. A null from
        // any getter here makes the insert fail.
        ContentValues values = new ContentValues();
        values.put(HomeWorkEntry.COLUMN_NAME_TYPE, locationModal.getType());
        // Latitude and longitude are written as decimal strings, so readers must parse them back
        // into numbers.
        values.put(HomeWorkEntry.COLUMN_NAME_LATITUDE, String.valueOf(locationModal.getLatitude()));
        values.put(HomeWorkEntry.COLUMN_NAME_LONGITUDE, String.valueOf(locationModal.getLongitude()));
        values.put(HomeWorkEntry.COLUMN_NAME_ADDRESS, locationModal.getFulladdress());
        values.put(HomeWorkEntry.COLUMN_NAME_DESCRIPTION, locationModal.getDescription());
        values.put(HomeWorkEntry.COLUMN_NAME_PLACEID, locationModal.getPlaceId());
        values.put(HomeWorkEntry.COLUMN_NAME_COUNTRY_CODE, locationModal.getCountry());
        values.put(HomeWorkEntry.COLUMN_NAME_STATE_CODE, locationModal.getState());
        values.put(HomeWorkEntry.COLUMN_NAME_STATE_NAME, locationModal.getStateFull());
        // An offset of -1 is stored as 0, the same as the column default. Any other value is
        // stored as it is.
        values.put(HomeWorkEntry.COLUMN_NAME_UTC_OFFSET, locationModal.getUtc_offset() == -1 ? 0 : locationModal.getUtc_offset());
        return values;

    }

}
