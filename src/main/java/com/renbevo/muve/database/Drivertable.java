/*
 * Defines the local drivers table, holding the driver and vehicle for a booking, and builds its
 * rows from either a notification or a server booking detail. Rows link to bookings through the
 * booking id column, and createTrigger adds an SQLite trigger that deletes a booking's driver rows
 * whenever that booking row is deleted. Table and trigger come from separate statements, so setup
 * must create both tables before the trigger.
 */
package com.renbevo.muve.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.RunningbookingmodalRest;

public class Drivertable extends BaseTable {

    public static String dropTable() {
        return "DROP TABLE IF EXISTS " + DriverEntry.TABLE_NAME;
    }

    public static String createTable() {
        // Every row gets its own autoincrement _id, so nothing in the schema stops several driver
        // rows from sharing one booking id. Booking id and driver id are required, and driverfav
        // is an integer that falls back to 0 when left out of an insert.
        String createtable = BaseTable.CREATE_TABLE + DriverEntry.TABLE_NAME + BaseTable.CREATE_TABLE_START +
                DriverEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                DriverEntry.COLUMN_NAME_BOOKINGID + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVER_ID + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVER_NAME + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVER_PHONE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVER_IMG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABTYPE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABNAME + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABID + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABPHOTO + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABCOLOR + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_CABMAKE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_VECHILE_PLATENUMBER + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVERLAT + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVERLNG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVERFAV + BaseTable.INTEGER_TYPE + " DEFAULT 0" + BaseTable.COMMA_SEP +
                DriverEntry.COLUMN_NAME_DRIVERRATING + BaseTable.TEXT_TYPE + CREATE_TABLE_END;
        return createtable;
    }

    /**
     * Runs after each delete on bookings and removes the driver rows whose booking id equals the
     * deleted row's old.bookingid. It uses the drivers column constant for the old. side, which
     * works only while both tables name the column bookingid. Creating it fails if bookings does
     * not exist yet or a trigger named booking_ad is already present, which dropTrigger clears
     * first.
     */
    public static String createTrigger() {
        String createtrigger = "CREATE TRIGGER booking_ad AFTER DELETE ON " + Bookingtable.BookingEntry.TABLE_NAME +
                " BEGIN " + "DELETE FROM " + DriverEntry.TABLE_NAME + " WHERE " + DriverEntry.COLUMN_NAME_BOOKINGID + " = " + "old." + DriverEntry.COLUMN_NAME_BOOKINGID + "; END";
        return createtrigger;
    }

    /**
     * Uses the same trigger name as createTrigger; IF EXISTS lets it run on a database that has no
     * trigger yet.
     */
    public static String dropTrigger() {
        return "DROP TRIGGER IF EXISTS booking_ad";
    }


    public static class DriverEntry implements BaseColumns {
        public static final String TABLE_NAME = "drivers";
        public static final String COLUMN_NAME_BOOKINGID = "bookingid";
        public static final String COLUMN_NAME_DRIVER_ID = "driverid";
        public static final String COLUMN_NAME_DRIVER_NAME = "drivername";
        public static final String COLUMN_NAME_DRIVER_PHONE = "driverphone";
        public static final String COLUMN_NAME_DRIVER_IMG = "driverimg";
        public static final String COLUMN_NAME_CABTYPE = "cabtype";
        public static final String COLUMN_NAME_CABNAME = "cabname";
        public static final String COLUMN_NAME_CABID = "cabid";
        public static final String COLUMN_NAME_CABPHOTO = "cabphoto";
        public static final String COLUMN_NAME_CABCOLOR = "cabcolor";
        public static final String COLUMN_NAME_CABMAKE = "cabmake";
        public static final String COLUMN_NAME_VECHILE_PLATENUMBER = "platenumber";
        public static final String COLUMN_NAME_DRIVERLAT = "driverlat";
        public static final String COLUMN_NAME_DRIVERLNG = "driverlng";
        public static final String COLUMN_NAME_DRIVERRATING = "driverrating";
        public static final String COLUMN_NAME_DRIVERFAV = "driverfav";
    }

    /**
     * Builds a driver row from a notification, which must carry the booking id and driver id
     * because both columns are NOT NULL. String.valueOf turns the rating into text, so a numeric
     * rating of 4.5 is stored as "4.5", and the favourite flag goes into the integer column.
     */
    public static ContentValues getContentValuesforInsert(NotificationModal.NotificationModalDetail notiData) {
        ContentValues values = new ContentValues();
        values.put(DriverEntry.COLUMN_NAME_BOOKINGID, notiData.getBooking_id());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_ID, notiData.getDriver_id());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_NAME, notiData.getName());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_PHONE, notiData.getPhone());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_IMG, notiData.getImage());
        values.put(DriverEntry.COLUMN_NAME_CABTYPE, notiData.getVehicle_type());
        values.put(DriverEntry.COLUMN_NAME_CABNAME, notiData.getCab_name());
        values.put(DriverEntry.COLUMN_NAME_CABID, notiData.getCab_id());
        values.put(DriverEntry.COLUMN_NAME_CABPHOTO, notiData.getCab_photo());
        values.put(DriverEntry.COLUMN_NAME_CABCOLOR, notiData.getCab_color());
        values.put(DriverEntry.COLUMN_NAME_CABMAKE, notiData.getCar_make());
        values.put(DriverEntry.COLUMN_NAME_VECHILE_PLATENUMBER, notiData.getPlate_number());
        values.put(DriverEntry.COLUMN_NAME_DRIVERLAT, notiData.getDriver_latitude());
        values.put(DriverEntry.COLUMN_NAME_DRIVERLNG, notiData.getDriver_longitude());
        values.put(DriverEntry.COLUMN_NAME_DRIVERRATING, String.valueOf(notiData.getRating()));
        values.put(DriverEntry.COLUMN_NAME_DRIVERFAV, notiData.getIsfavdriver());
        return values;
    }

    /**
     * Same mapping for a driver detail that comes with a server booking; keep both builders
     * writing the same columns so rows match whatever their source.
     */
    public static ContentValues getContentValuesforServerBooking(RunningbookingmodalRest.DriverDetail dd) {
        ContentValues values = new ContentValues();
        values.put(DriverEntry.COLUMN_NAME_BOOKINGID, dd.getBookingid());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_ID, dd.getDriverid());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_NAME, dd.getDrivername());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_PHONE, dd.getDriverphone());
        values.put(DriverEntry.COLUMN_NAME_DRIVER_IMG, dd.getDriverimg());
        values.put(DriverEntry.COLUMN_NAME_CABTYPE, dd.getCabtype());
        values.put(DriverEntry.COLUMN_NAME_CABNAME, dd.getCabname());
        values.put(DriverEntry.COLUMN_NAME_CABID, dd.getCabid());
        values.put(DriverEntry.COLUMN_NAME_CABPHOTO, dd.getCabphoto());
        values.put(DriverEntry.COLUMN_NAME_CABCOLOR, dd.getCabcolor());
        values.put(DriverEntry.COLUMN_NAME_CABMAKE, dd.getCabmake());
        values.put(DriverEntry.COLUMN_NAME_VECHILE_PLATENUMBER, dd.getPlatenumber());
        values.put(DriverEntry.COLUMN_NAME_DRIVERLAT, dd.getDriverlat());
        values.put(DriverEntry.COLUMN_NAME_DRIVERLNG, dd.getDriverlng());
        values.put(DriverEntry.COLUMN_NAME_DRIVERRATING, String.valueOf(dd.getDriverrating()));
        values.put(DriverEntry.COLUMN_NAME_DRIVERFAV, dd.getIsfavdriver());
        return values;
    }
}
