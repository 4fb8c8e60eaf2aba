/*
 * Keeps a local SQLite cache, through SQLiteOpenHelper, of bookings, the driver stored for each
 * booking, saved places keyed by a type string, and recent pickup and drop addresses. Operations
 * call openDatabase to get or reuse the single writable handle in myDatabase, run their SQL, then
 * call closeDatabase. Helpers such as checkBookingExist do the same when called from inside
 * another operation, so the shared handle is reused. Bookings and drivers rows are linked by
 * bookingid: writes upsert each table separately, and reads join the two to fill
 * NotificationModalDetail objects. insertupdateServerBooking upserts a list of bookings and then
 * prunes local bookings that are neither in the list nor at status 5 or 7.
 */
package com.renbevo.muve.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CancelTripModelRest;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only deleteBooking holds the instance lock. Callers on different threads share myDatabase and
 * openFlag without any other coordination.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared handle used by every query. openDatabase replaces it with a fresh
     * getWritableDatabase() result when it is null or no longer open, so each method calls
     * openDatabase before touching it.
     */
    private SQLiteDatabase myDatabase;
    /**
     * Set by openDatabase and cleared at the start of closeDatabase. It is the only state
     * closeDatabase consults.
     */
    private boolean openFlag = false;
    /**
     * Bound to the main looper, so the close requested by message 1 runs on the main thread
     * whichever thread built this object. Other message codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                closeDatabase();
            }
        }
    };
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next getWritableDatabase. That
     * method drops and recreates the tables, so cached rows do not survive a version bump.
     */
    public static final int DATABASE_VERSION = 14;
    public static final String DATABASE_NAME = "rooozrider.db";

    /**
     * Opens the database at construction, so onCreate or onUpgrade runs here rather than on the
     * first query. It then posts message 1 to the handler with a 1000 ms delay, which leads to
     * closeDatabase on the main thread.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Utils.printLog("DatabaseHandler call");
        openDatabase();
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema, and again from onUpgrade after the
     * tables are dropped. The drivers trigger is created only after both the bookings and drivers
     * tables exist.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Utils.printLog("DatabaseHandler onCreate call");
        String createSql = Bookingtable.createTable();
        sqLiteDatabase.execSQL(createSql);
        sqLiteDatabase.execSQL(Drivertable.createTable());
        sqLiteDatabase.execSQL(Drivertable.createTrigger());
        sqLiteDatabase.execSQL(HomeWorkTable.createTable());
        sqLiteDatabase.execSQL(PickUpTable.createTable());
        sqLiteDatabase.execSQL(DropTable.createTable());
    }

    /**
     * Rebuilds instead of migrating, so all cached bookings and drivers are discarded. Example:
     * upgrading from 3 to 14 drops only the trigger, bookings and drivers, then onCreate creates
     * all six objects. The trigger is dropped before the drivers table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Utils.printLog("DatabaseHandler onUpgrade call");
        if (oldVersion >= 4) {
            sqLiteDatabase.execSQL(HomeWorkTable.dropTable());
            sqLiteDatabase.execSQL(PickUpTable.dropTable());
            sqLiteDatabase.execSQL(DropTable.dropTable());
        }

        sqLiteDatabase.execSQL(Drivertable.dropTrigger());
        sqLiteDatabase.execSQL(Bookingtable.dropTable());
        sqLiteDatabase.execSQL(Drivertable.dropTable());
        onCreate(sqLiteDatabase);
    }

    /**
     * Empties every table but keeps the schema, then runs VACUUM so SQLite rebuilds the file and
     * frees the unused pages. SQLite refuses VACUUM inside an open transaction, so this must not
     * run while one is active on myDatabase.
     */
    public void clearDatabase() {
        openDatabase();
        myDatabase.execSQL("DELETE FROM bookings");
        myDatabase.execSQL("DELETE FROM drivers");
        // After getWritableDatabase has run onCreate or onUpgrade, getVersion reports the current
        // schema version (14 here), so the three location tables are emptied as well.
        if (myDatabase.getVersion() >= 4) {
            myDatabase.execSQL("DELETE FROM homework");
            myDatabase.execSQL("DELETE FROM pickup_data");
            myDatabase.execSQL("DELETE FROM drop_data");
        }
        myDatabase.execSQL("VACUUM");
        closeDatabase();
    }

    /**
     * Safe to call repeatedly: it keeps myDatabase while it is open and asks the helper for a new
     * handle only when it is null or closed. This is why nested calls from the check helpers add
     * no extra open.
     */
    private void openDatabase() {
        Utils.printLog("DatabaseHandler openDatabase call");
        if (myDatabase == null) {
            myDatabase = getWritableDatabase();
        } else {
            if (!myDatabase.isOpen()) {
                myDatabase = getWritableDatabase();
            }
        }
        openFlag = true;
    }

    private void closeDatabase() {
        Utils.printLog("DatabaseHandler closeDatabase call");
        openFlag = false;
        if (openFlag) {
            try {
                myDatabase.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                openFlag = true;
            }
        }
    }

    /**
     * Insert-only. If a row with the same bookingid already exists, nothing is written and 0 is
     * returned. Otherwise the result is the new rowid, or -1 when SQLiteDatabase.insert fails.
     * Existing rows are changed through updateBooking or the server sync methods.
     */
    public long insertBooking(CabbookModalRest.CabbookModal cabbookModal, CheckFareModalRest.CheckFareData checkFareData) {
        Utils.printLog("DatabaseHandler insertBooking call");
        long newRowId = 0;
        // checkBookingExist runs its own open and close, so openDatabase is called again below
        // before the insert.
        boolean exist = checkBookingExist(cabbookModal.getBooking_id());
        if (!exist) {
            openDatabase();
            ContentValues contentValue = Bookingtable.getContentValuesforInsert(cabbookModal, checkFareData);
            // Insert the new row, returning the primary key value of the new row
            newRowId = myDatabase.insert("bookings", null, contentValue);
            closeDatabase();
            Utils.printLog("DatabaseHandler insertBooking end rowid=" + newRowId);
        }

        return newRowId;
    }

    /**
     * Removes the bookings row with this bookingid and returns how many rows went, which is 0 for
     * an unknown id. The drivers rows for that booking are left in place.
     */
    public synchronized int deleteBooking(String bookingid) {
        Utils.printLog("DatabaseHandler deleteBooking call bookingid=" + bookingid);
        openDatabase();
        int mRowsDeleted = 0;

        String selection = "bookingid =?";
        String[] selectionArgs = {String.valueOf(bookingid)};

        mRowsDeleted = myDatabase.delete("bookings", selection, selectionArgs);
        closeDatabase();
        Utils.printLog("DatabaseHandler deleteBooking end deletedRow=" + mRowsDeleted);
        return mRowsDeleted;
    }

    /**
     * Keeps rows whose status is 5 or 7 and deletes every other booking. insertupdateServerBooking
     * calls this when the server list is empty. Drivers rows are not touched.
     */
    public int deleteAllBookingNotCompleted() {
        Utils.printLog("DatabaseHandler deleteAllBooking call");
        openDatabase();
        int mRowsDeleted = 0;

        // A row with a NULL status is kept too, because in SQL a comparison with NULL is NULL and
        // not true.
        String selection = "status !=? AND status !=?";
        String[] selectionArgs = {String.valueOf(5), String.valueOf(7)};

        mRowsDeleted = myDatabase.delete("bookings", selection, selectionArgs);
        closeDatabase();
        Utils.printLog("DatabaseHandler deleteAllBooking end deletedRow=" + mRowsDeleted);
        return mRowsDeleted;
    }

    /**
     * Applies a notification to an existing booking row and returns the number of rows changed.
     * The result is 0 when Bookingtable builds no values for this notification or when the
     * bookingid is not stored. For an "accept" notification that matched a row, it also upserts
     * the driver through insertDriverforBooking, so this path stores no driver for a booking that
     * is absent locally.
     */
    public int updateBooking(NotificationModal.NotificationModalDetail notificationModel) {
        Utils.printLog("DatabaseHandler updateBooking call bookingid=" + notificationModel.getBooking_id());
        openDatabase();
        int mRowsUpdated = 0;
        ContentValues contentValue = Bookingtable.getContentvaluesforUpdate(notificationModel);
        // A null result means the notification has nothing to write to the bookings table, so the
        // driver step is skipped as well.
        if (contentValue != null) {
            String selection = "bookingid =?";
            String[] selectionArgs = {String.valueOf(notificationModel.getBooking_id())};

            try {
                mRowsUpdated = myDatabase.update("bookings", contentValue, selection, selectionArgs);
                // getNotification_type must be non-null here, because equals is called on it.
                if (notificationModel.getNotification_type().equals("accept")) {
                    if (mRowsUpdated > 0) {
                        insertDriverforBooking(notificationModel);
                    }
                }
            } catch (SQLiteException e) {
                // older tables lack this column; add it and retry
                try {
                    myDatabase.execSQL("ALTER TABLE bookings ADD COLUMN cancellation_charges_applied INTEGER DEFAULT 'N'");
                    // The retry runs the whole method again once the column exists. If the retry
                    // fails again, the second ALTER TABLE fails because the column is already
                    // there. That ends the recursion after one level, with the original exception
                    // printed and the count left at 0.
                    mRowsUpdated = updateBooking(notificationModel);
                } catch (SQLiteException alterException) {
                    e.printStackTrace();
                }
            }
        }

        closeDatabase();
        Utils.printLog("DatabaseHandler updateBooking end updatedrow=" + mRowsUpdated);
        return mRowsUpdated;
    }

    /**
     * Sets paysuccess to 1 for a stored booking. Ids rejected by Utils.checkValidString, or not
     * present locally, are ignored without error, and the caller is not told whether a row
     * changed.
     */
    public void updateBookingPaySuccess(String bookinngid) {
        if (!Utils.checkValidString(bookinngid)) {
            return;
        }
        boolean exists = checkBookingExist(bookinngid);
        if (exists) {
            ContentValues cv = new ContentValues();
            cv.put("paysuccess", 1);
            String where = "bookingid =?";
            String[] whereArgs = {bookinngid};
            openDatabase();
            myDatabase.update("bookings", cv, where, whereArgs);
            closeDatabase();
        }
    }

    /**
     * True when at least one drivers row has this driverid, under any booking. The matching rows
     * are fetched only to count them.
     */
    public boolean checkDriverExist(String driverId) {
        openDatabase();
        boolean exists = false;
        String selection = "driverid=?";
        String[] selectionArgs = {String.valueOf(driverId)};
        Cursor cursor = myDatabase.rawQuery("Select * from drivers WHERE " + selection, selectionArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        closeDatabase();
        return exists;
    }

    /**
     * Updates driverfav on every drivers row with this driverid, since the same driver can be
     * stored under several bookings. Invalid or unknown ids are skipped.
     */
    public void updateDriverFav(String driverId, int isFav) {
        if (!Utils.checkValidString(driverId)) {
            return;
        }

        boolean exists = checkDriverExist(driverId);

        if (exists) {
            ContentValues cv = new ContentValues();
            cv.put("driverfav", isFav);
            String where = "driverid =?";
            String[] whereArgs = {driverId};
            openDatabase();
            myDatabase.update("drivers", cv, where, whereArgs);
            closeDatabase();
        }
    }

    /**
     * Existence test by bookingid, used before most booking writes. String.valueOf turns a null id
     * into the text "null", so a null argument looks for that literal id and does not throw.
     */
    public boolean checkBookingExist(String bookinngid) {
        openDatabase();
        boolean exists = false;
        String selection = "bookingid=?";
        String[] selectionArgs = {String.valueOf(bookinngid)};
        Cursor cursor = myDatabase.rawQuery("Select * from bookings WHERE " + selection, selectionArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        closeDatabase();
        return exists;
    }

    /**
     * Matches the (bookingid, driverid) pair. insertDriverforBooking and both sync methods use
     * this key to choose between update and insert.
     */
    public boolean checkDriverExistwithbooking(String bookinngid, String driverid) {
        openDatabase();
        boolean exists = false;
        String selection = "bookingid=? AND driverid=?";
        String[] selectionArgs = {String.valueOf(bookinngid), String.valueOf(driverid)};
        Cursor cursor = myDatabase.rawQuery("Select * from drivers WHERE " + selection, selectionArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        closeDatabase();
        return exists;
    }

    /**
     * Upserts the driver row for one booking. The return value differs by branch: the number of
     * rows updated when the pair already exists, or the new rowid (-1 on failure) when inserted.
     * The content values are built before the check, so both branches write the same columns.
     */
    public long insertDriverforBooking(NotificationModal.NotificationModalDetail notificationModalDetail) {
        Utils.printLog("DatabaseHandler insertDriverforBooking call bookingid=" + notificationModalDetail.getBooking_id());
        long newRowId = 0;
        openDatabase();
        ContentValues contentValue = Drivertable.getContentValuesforInsert(notificationModalDetail);
        if (checkDriverExistwithbooking(notificationModalDetail.getBooking_id(), notificationModalDetail.getDriver_id())) {
            String selection = "bookingid =? AND driverid =?";
            String[] selectionArgs = {String.valueOf(notificationModalDetail.getBooking_id()), String.valueOf(notificationModalDetail.getDriver_id())};
            newRowId = myDatabase.update("drivers", contentValue, selection, selectionArgs);
            Utils.printLog("DatabaseHandler update Driver end updatedcount=" + newRowId);
        } else {
            newRowId = myDatabase.insert("drivers", null, contentValue);
            Utils.printLog("DatabaseHandler insertDriver end rowid=" + newRowId);
        }
        closeDatabase();
        Utils.printLog("DatabaseHandler insertDriverforBooking end newRowId=" + newRowId);
        return newRowId;
    }

    /**
     * Lists bookings whose status is strictly between 0 and 5 (1 to 4) and that have at least one
     * drivers row, because the inner join drops bookings without a driver. Always returns a list,
     * which is empty when nothing matches.
     */
    public ArrayList<NotificationModal.NotificationModalDetail> getAllBookings() {
        openDatabase();
        ArrayList<NotificationModal.NotificationModalDetail> notificationModalDetails = new ArrayList<>();
        String minvalue = String.valueOf(0);
        String maxValue = String.valueOf(5);

        String where = "status > ? AND status < ?";
        String[] whereArgs = {minvalue, maxValue};
        // group by tb.bookingid collapses several drivers rows for one booking into one result
        // row. SQLite then takes the driver columns from one of those rows, with no rule about
        // which one.
        Cursor cursor = myDatabase.rawQuery("Select tb.*,td.* from bookings tb,drivers td where tb.bookingid=td.bookingid AND " + where + " group by tb.bookingid", whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                NotificationModal.NotificationModalDetail notificationModal;
                while (cursor.moveToNext()) {
                    notificationModal = new NotificationModal.NotificationModalDetail();

                    notificationModal.setBooking_id(cursor.getString(cursor.getColumnIndex("bookingid")));
                    notificationModal.setTotal_distance(cursor.getString(cursor.getColumnIndex("totaldistance")));
                    notificationModal.setTotal_time(cursor.getString(cursor.getColumnIndex("totaltime")));
                    notificationModal.setSubtotal(cursor.getString(cursor.getColumnIndex("subtotal")));
                    notificationModal.setFinalfare(cursor.getString(cursor.getColumnIndex("finalfare")));
                    notificationModal.setActual_fare(cursor.getString(cursor.getColumnIndex("actualfare")));
                    notificationModal.setMinimum_charge(cursor.getString(cursor.getColumnIndex("minimumfare")));
                    notificationModal.setNightcharge_percent(cursor.getString(cursor.getColumnIndex("nightcharg_per")));
                    notificationModal.setNight_charge(cursor.getString(cursor.getColumnIndex("nightcharg")));
                    notificationModal.setPeakcharge_percent(cursor.getString(cursor.getColumnIndex("peakcharg_per")));
                    notificationModal.setPeak_hour_charge(cursor.getString(cursor.getColumnIndex("peakcharg")));
                    notificationModal.setFree_ride(cursor.getString(cursor.getColumnIndex("free_ride")));
                    notificationModal.setWallet_pay(cursor.getString(cursor.getColumnIndex("wallet_pay")));
                    notificationModal.setPromocodeval(cursor.getString(cursor.getColumnIndex("promocodevalue")));
                    notificationModal.setToll_charges(cursor.getString(cursor.getColumnIndex("toll_charges")));
                    notificationModal.setToll_surcharge(cursor.getString(cursor.getColumnIndex("toll_surcharges")));
                    notificationModal.setTip_surcharge(cursor.getString(cursor.getColumnIndex("tip_surcharges")));
                    notificationModal.setSurcharge_value(cursor.getString(cursor.getColumnIndex("surcharge_value")));
                    notificationModal.setTollChargesDetail(cursor.getString(cursor.getColumnIndex("toll_charges_detail")));
                    notificationModal.setBasefare(cursor.getString(cursor.getColumnIndex("basefare")));
                    notificationModal.setKmcharges(cursor.getString(cursor.getColumnIndex("kmcharge")));
                    notificationModal.setAdmin_charge(cursor.getString(cursor.getColumnIndex("admincharge")));
                    notificationModal.setCancellation_charge(cursor.getString(cursor.getColumnIndex("cancelcharge")));
                    notificationModal.setTimefare(cursor.getString(cursor.getColumnIndex("timefare")));
                    //driver detail..........
                    notificationModal.setDriver_id(cursor.getString(cursor.getColumnIndex("driverid")));
                    notificationModal.setName(cursor.getString(cursor.getColumnIndex("drivername")));
                    notificationModal.setPhone(cursor.getString(cursor.getColumnIndex("driverphone")));
                    notificationModal.setImage(cursor.getString(cursor.getColumnIndex("driverimg")));
                    notificationModal.setCab_type(cursor.getString(cursor.getColumnIndex("cabtype")));
                    notificationModal.setCab_name(cursor.getString(cursor.getColumnIndex("cabname")));
                    notificationModal.setCab_id(cursor.getString(cursor.getColumnIndex("cabid")));
                    notificationModal.setCab_photo(cursor.getString(cursor.getColumnIndex("cabphoto")));
                    notificationModal.setCab_color(cursor.getString(cursor.getColumnIndex("cabcolor")));
                    notificationModal.setCar_make(cursor.getString(cursor.getColumnIndex("cabmake")));
                    notificationModal.setPlate_number(cursor.getString(cursor.getColumnIndex("platenumber")));
                    notificationModal.setDriver_latitude(cursor.getString(cursor.getColumnIndex("driverlat")));
                    notificationModal.setDriver_longitude(cursor.getString(cursor.getColumnIndex("driverlng")));
                    // driverrating is read as text and must parse as a float. A null or
                    // non-numeric value throws and aborts the whole listing.
                    notificationModal.setRating(Float.parseFloat(cursor.getString(cursor.getColumnIndex("driverrating"))));
                    //location details
                    notificationModal.setBooking_date(cursor.getString(cursor.getColumnIndex("bookingdate")));
                    notificationModal.setPikupaddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
                    notificationModal.setDropaddress(cursor.getString(cursor.getColumnIndex("dropaddress")));
                    notificationModal.setFrom_latitude(cursor.getString(cursor.getColumnIndex("pickuplat")));
                    notificationModal.setFrom_longitude(cursor.getString(cursor.getColumnIndex("pickuplng")));
                    notificationModal.setTo_latitude(cursor.getString(cursor.getColumnIndex("droplat")));
                    notificationModal.setTo_longitude(cursor.getString(cursor.getColumnIndex("droplng")));
                    notificationModal.setTripStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    notificationModal.setPayedSuccess(cursor.getInt(cursor.getColumnIndex("paysuccess")));
                    notificationModal.setTripcanceltime(cursor.getString(cursor.getColumnIndex("canceltimeduration")));
                    notificationModal.setPayment_method(cursor.getString(cursor.getColumnIndex("payment_method")));
                    notificationModal.setCc_id(cursor.getString(cursor.getColumnIndex("cc_id")));
                    notificationModal.setCard_number(cursor.getString(cursor.getColumnIndex("cc_number")));
                    notificationModal.setCard_name(cursor.getString(cursor.getColumnIndex("cc_name")));
                    notificationModal.setCard_expiry(cursor.getString(cursor.getColumnIndex("cc_expiry")));
                    notificationModal.setCard_type(cursor.getString(cursor.getColumnIndex("cc_type")));
                    // stops holds a JSON array of WayPointModel that Gson turns back into an
                    // ArrayList. A null column gives a null list.
                    notificationModal.setStops(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("stops")), new TypeToken<ArrayList<StopsAddressListModel.WayPointModel>>() {
                    }.getType()));

                    notificationModalDetails.add(notificationModal);
                }
            }
            cursor.close();
        }
        closeDatabase();
        return notificationModalDetails;
    }

    /**
     * Looks up one booking by the argument, which is matched against tb.bookingid and copied into
     * the result as its booking id. Returns null when the booking has no joined drivers row.
     * Unlike getAllBookings, there is no status filter, and driverfav is also read.
     */
    public NotificationModal.NotificationModalDetail getsingleBooking(String driverid) {
        openDatabase();
        NotificationModal.NotificationModalDetail notificationModal = null;
        String where = "tb.bookingid=?";
        String[] whereArgs = {String.valueOf(driverid)};
        Cursor cursor = myDatabase.rawQuery("Select tb.*,td.* from bookings tb,drivers td where tb.bookingid=td.bookingid AND " + where, whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Without group by, a booking with several drivers rows yields several joined
                // rows, and only the first is used.
                cursor.moveToFirst();
                notificationModal = new NotificationModal.NotificationModalDetail();

                notificationModal.setBooking_id(driverid);
                notificationModal.setTotal_distance(cursor.getString(cursor.getColumnIndex("totaldistance")));
                notificationModal.setTotal_time(cursor.getString(cursor.getColumnIndex("totaltime")));
                notificationModal.setSubtotal(cursor.getString(cursor.getColumnIndex("subtotal")));
                notificationModal.setFinalfare(cursor.getString(cursor.getColumnIndex("finalfare")));
                notificationModal.setActual_fare(cursor.getString(cursor.getColumnIndex("actualfare")));
                notificationModal.setMinimum_charge(cursor.getString(cursor.getColumnIndex("minimumfare")));
                notificationModal.setNightcharge_percent(cursor.getString(cursor.getColumnIndex("nightcharg_per")));
                notificationModal.setNight_charge(cursor.getString(cursor.getColumnIndex("nightcharg")));
                notificationModal.setPeakcharge_percent(cursor.getString(cursor.getColumnIndex("peakcharg_per")));
                notificationModal.setPeak_hour_charge(cursor.getString(cursor.getColumnIndex("peakcharg")));
                notificationModal.setFree_ride(cursor.getString(cursor.getColumnIndex("free_ride")));
                notificationModal.setWallet_pay(cursor.getString(cursor.getColumnIndex("wallet_pay")));
                notificationModal.setPromocodeval(cursor.getString(cursor.getColumnIndex("promocodevalue")));
                notificationModal.setToll_charges(cursor.getString(cursor.getColumnIndex("toll_charges")));
                notificationModal.setToll_surcharge(cursor.getString(cursor.getColumnIndex("toll_surcharges")));
                notificationModal.setTip_surcharge(cursor.getString(cursor.getColumnIndex("tip_surcharges")));
                notificationModal.setSurcharge_value(cursor.getString(cursor.getColumnIndex("surcharge_value")));
                notificationModal.setTollChargesDetail(cursor.getString(cursor.getColumnIndex("toll_charges_detail")));
                notificationModal.setBasefare(cursor.getString(cursor.getColumnIndex("basefare")));
                notificationModal.setKmcharges(cursor.getString(cursor.getColumnIndex("kmcharge")));
                notificationModal.setAdmin_charge(cursor.getString(cursor.getColumnIndex("admincharge")));
                notificationModal.setCancellation_charge(cursor.getString(cursor.getColumnIndex("cancelcharge")));
                notificationModal.setTimefare(cursor.getString(cursor.getColumnIndex("timefare")));
                //driver detail..........
                notificationModal.setDriver_id(cursor.getString(cursor.getColumnIndex("driverid")));
                notificationModal.setName(cursor.getString(cursor.getColumnIndex("drivername")));
                notificationModal.setPhone(cursor.getString(cursor.getColumnIndex("driverphone")));
                notificationModal.setImage(cursor.getString(cursor.getColumnIndex("driverimg")));
                notificationModal.setCab_type(cursor.getString(cursor.getColumnIndex("cabtype")));
                notificationModal.setCab_name(cursor.getString(cursor.getColumnIndex("cabname")));
                notificationModal.setCab_id(cursor.getString(cursor.getColumnIndex("cabid")));
                notificationModal.setCab_photo(cursor.getString(cursor.getColumnIndex("cabphoto")));
                notificationModal.setCab_color(cursor.getString(cursor.getColumnIndex("cabcolor")));
                notificationModal.setCar_make(cursor.getString(cursor.getColumnIndex("cabmake")));
                notificationModal.setPlate_number(cursor.getString(cursor.getColumnIndex("platenumber")));
                notificationModal.setDriver_latitude(cursor.getString(cursor.getColumnIndex("driverlat")));
                notificationModal.setDriver_longitude(cursor.getString(cursor.getColumnIndex("driverlng")));
                notificationModal.setRating(Float.parseFloat(cursor.getString(cursor.getColumnIndex("driverrating"))));
                notificationModal.setIsfavdriver(cursor.getInt(cursor.getColumnIndex("driverfav")));
                //location details
                notificationModal.setBooking_date(cursor.getString(cursor.getColumnIndex("bookingdate")));
                notificationModal.setPikupaddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
                notificationModal.setDropaddress(cursor.getString(cursor.getColumnIndex("dropaddress")));
                notificationModal.setFrom_latitude(cursor.getString(cursor.getColumnIndex("pickuplat")));
                notificationModal.setFrom_longitude(cursor.getString(cursor.getColumnIndex("pickuplng")));
                notificationModal.setTo_latitude(cursor.getString(cursor.getColumnIndex("droplat")));
                notificationModal.setTo_longitude(cursor.getString(cursor.getColumnIndex("droplng")));
                notificationModal.setTripStatus(cursor.getInt(cursor.getColumnIndex("status")));
                notificationModal.setPayedSuccess(cursor.getInt(cursor.getColumnIndex("paysuccess")));
                notificationModal.setTripcanceltime(cursor.getString(cursor.getColumnIndex("canceltimeduration")));
                notificationModal.setPayment_method(cursor.getString(cursor.getColumnIndex("payment_method")));
                notificationModal.setCc_id(cursor.getString(cursor.getColumnIndex("cc_id")));
                notificationModal.setCard_number(cursor.getString(cursor.getColumnIndex("cc_number")));
                notificationModal.setCard_name(cursor.getString(cursor.getColumnIndex("cc_name")));
                notificationModal.setCard_expiry(cursor.getString(cursor.getColumnIndex("cc_expiry")));
                notificationModal.setCard_type(cursor.getString(cursor.getColumnIndex("cc_type")));
                notificationModal.setStops(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("stops")), new TypeToken<ArrayList<StopsAddressListModel.WayPointModel>>() {
                }.getType()));
            }
            cursor.close();
        }
        closeDatabase();
        return notificationModal;
    }

    /**
     * Counts bookings with status 1 to 4 without the drivers join. The result can therefore exceed
     * getAllBookings().size() when some of those bookings have no drivers row.
     */
    public int getBookingcount() {

        String minvalue = String.valueOf(0);
        String maxValue = String.valueOf(5);

        String where = "status > ? AND status < ?";
        String[] whereArgs = {minvalue, maxValue};
        int count = 0;
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from bookings where " + where, whereArgs);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        closeDatabase();
        return count;
    }

    /**
     * Reconciles the local tables with a full booking list. Each entry is upserted into bookings
     * and drivers, then local bookings missing from the list are deleted unless their status is 5
     * or 7. An empty list deletes every booking not at status 5 or 7. Drivers rows are not pruned
     * here.
     */
    public void insertupdateServerBooking(ArrayList<RunningbookingmodalRest.BookingDetail> runningbookingmodal) {
        Utils.printLog("DatabaseHandler insertupdateServerBooking call");
        String updatedbooking;
        openDatabase();
        ContentValues contentValue;
        if (runningbookingmodal.size() > 0) {
            updatedbooking = "";
            // updatedbooking collects the ids as one comma-joined string. Example: entries B1 then
            // B2 give "B1,B2", which deleteUnusedBooking splits back into separately bound ids.
            for (RunningbookingmodalRest.BookingDetail bookingDetail : runningbookingmodal) {
                long newRowId = 0;
                if (updatedbooking.isEmpty()) {
                    updatedbooking = bookingDetail.getBookingid();
                } else {
                    updatedbooking = updatedbooking + "," + bookingDetail.getBookingid();
                }
                contentValue = Bookingtable.getContentValuesforInsertServerbooking(bookingDetail);
                if (checkBookingExist(bookingDetail.getBookingid())) {
                    String selection = "bookingid =?";
                    String[] selectionArgs = {String.valueOf(bookingDetail.getBookingid())};
                    newRowId = myDatabase.update("bookings", contentValue, selection, selectionArgs);
                    Utils.printLog("DatabaseHandler update booking end updatedcount=" + newRowId);
                } else {
                    newRowId = myDatabase.insert("bookings", null, contentValue);
                    Utils.printLog("DatabaseHandler insertBooking end rowid=" + newRowId);
                }

                // getDriver_detail() is dereferenced just below for the driverid, so every entry
                // needs a driver detail object.
                contentValue = Drivertable.getContentValuesforServerBooking(bookingDetail.getDriver_detail());

                if (checkDriverExistwithbooking(bookingDetail.getBookingid(), bookingDetail.getDriver_detail().getDriverid())) {
                    String selection = "bookingid =? AND driverid =?";
                    String[] selectionArgs = {String.valueOf(bookingDetail.getBookingid()), String.valueOf(bookingDetail.getDriver_detail().getDriverid())};
                    newRowId = myDatabase.update("drivers", contentValue, selection, selectionArgs);
                    Utils.printLog("DatabaseHandler update Driver end updatedcount=" + newRowId);
                } else {
                    newRowId = myDatabase.insert("drivers", null, contentValue);
                    Utils.printLog("DatabaseHandler insertDriver end rowid=" + newRowId);
                }

            }
            if (!updatedbooking.isEmpty()) {
                deleteUnusedBooking(updatedbooking);
            }
        } else {
            deleteAllBookingNotCompleted();
        }
        closeDatabase();
    }

    /**
     * Deletes bookings whose id is not in the comma-separated list and whose status is neither 5
     * nor 7. Each id gets its own ? placeholder. Splitting keeps any spaces, so "A, B" looks for
     * the id " B" with a leading space.
     */
    public void deleteUnusedBooking(String ignoreBooking) {
        Utils.printLog("DatabaseHandler deleteCompletedUnusedBooking call");
        openDatabase();
        // ignoreBooking is a comma separated list of booking ids; bind each one
        String[] ignoredIds = ignoreBooking.split(",");
        StringBuilder placeholders = new StringBuilder();
        // The two extra slots hold the status values after the ids. Example: "A,B" gives NOT IN
        // (?,?) with arguments {A, B, "5", "7"}.
        String[] where = new String[ignoredIds.length + 2];
        for (int i = 0; i < ignoredIds.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            where[i] = ignoredIds[i];
        }
        where[ignoredIds.length] = String.valueOf(5);
        where[ignoredIds.length + 1] = String.valueOf(7);
        String queryDeletePkg = "DELETE FROM bookings WHERE bookingid NOT IN (" + placeholders + ") AND status!= ? AND status!= ?";
        // Arguments bind in array order, so the two status values must stay last to line up with
        // the trailing status placeholders.
        myDatabase.execSQL(queryDeletePkg, (String[]) where);
        closeDatabase();
        Utils.printLog("DatabaseHandler deleteCompletedUnusedBooking end ");
    }


    /**
     * Writes the cancellation values only when the booking is stored locally. A null argument or
     * an unknown id changes nothing.
     */
    public void updateBookingCancelled(CancelTripModelRest.CancelCharges cancelCharges) {
        if (cancelCharges == null) {
            return;
        }
        openDatabase();
        ContentValues contentValue = Bookingtable.getContentValuesForCancelledBooking(cancelCharges);
        if (checkBookingExist(cancelCharges.getBookingid())) {
            String selection = "bookingid =?";
            String[] selectionArgs = {String.valueOf(cancelCharges.getBookingid())};
            myDatabase.update("bookings", contentValue, selection, selectionArgs);
        }
        closeDatabase();

    }

    /**
     * Performs the same per-entry upsert of bookings and drivers as insertupdateServerBooking, but
     * deletes nothing, so other local bookings survive. An empty list writes nothing.
     */
    public void insertupdateSingleServerBooking(ArrayList<RunningbookingmodalRest.BookingDetail> runningbookingmodal) {
        Utils.printLog("DatabaseHandler insertupdateServerBooking call");
        openDatabase();
        ContentValues contentValue;
        if (runningbookingmodal.size() > 0) {
            for (RunningbookingmodalRest.BookingDetail bookingDetail : runningbookingmodal) {
                long newRowId = 0;
                contentValue = Bookingtable.getContentValuesforInsertServerbooking(bookingDetail);
                if (checkBookingExist(bookingDetail.getBookingid())) {
                    String selection = "bookingid =?";
                    String[] selectionArgs = {String.valueOf(bookingDetail.getBookingid())};
                    newRowId = myDatabase.update("bookings", contentValue, selection, selectionArgs);
                    Utils.printLog("DatabaseHandler update booking end updatedcount=" + newRowId);
                } else {
                    newRowId = myDatabase.insert("bookings", null, contentValue);
                    Utils.printLog("DatabaseHandler insertBooking end rowid=" + newRowId);
                }

                contentValue = Drivertable.getContentValuesforServerBooking(bookingDetail.getDriver_detail());

                if (checkDriverExistwithbooking(bookingDetail.getBookingid(), bookingDetail.getDriver_detail().getDriverid())) {
                    String selection = "bookingid =? AND driverid =?";
                    String[] selectionArgs = {String.valueOf(bookingDetail.getBookingid()), String.valueOf(bookingDetail.getDriver_detail().getDriverid())};
                    newRowId = myDatabase.update("drivers", contentValue, selection, selectionArgs);
                    Utils.printLog("DatabaseHandler update Driver end updatedcount=" + newRowId);
                } else {
                    newRowId = myDatabase.insert("drivers", null, contentValue);
                    Utils.printLog("DatabaseHandler insertDriver end rowid=" + newRowId);
                }

            }
        }
        closeDatabase();
    }

    /**
     * Returns the bookingid of one row at status 5 or 7, or null if there is none. LIMIT 1 is
     * written into the where text, so at most one row is read, and with no ORDER BY which row that
     * is is not defined.
     */
    public String getsingleCompletedBookingid() {
        openDatabase();
        String bookingid = null;
        String where = "status=? OR status=?LIMIT 1";
        String[] whereArgs = {String.valueOf(5), String.valueOf(7)};
        Cursor cursor = myDatabase.rawQuery("Select bookingid from bookings where " + where, whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bookingid = cursor.getString(cursor.getColumnIndex("bookingid"));
            }
            cursor.close();
        }
        closeDatabase();
        return bookingid;
    }

    /**
     * CONFLICT_REPLACE turns a clash on a unique or primary key of homework into a delete followed
     * by an insert. Storing again under the same key therefore overwrites the entry instead of
     * failing.
     */
    public void AddHomeWorkEntry(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        openDatabase();
        ContentValues contentValue = HomeWorkTable.getContentValuesforInsert(locationmodal);
        // Insert the new row, replacing an existing entry on conflict
        myDatabase.insertWithOnConflict("homework", null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
        closeDatabase();
    }

    /**
     * Returns the first homework row whose type equals the argument, or null if none matches.
     * Latitude and longitude are stored as text and must parse as doubles. The type field is set
     * from the argument, not read back.
     */
    public LocationSeletionFragment.LocationmodalFull.Locationmodal getHomeWorkEntry(String type) {
        String[] whereArgs = {type};
        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = null;
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from homework where type=?", whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                locationmodal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                locationmodal.setType(type);
                locationmodal.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                locationmodal.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                locationmodal.setFulladdress(cursor.getString(cursor.getColumnIndex("address")));
                locationmodal.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                locationmodal.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                locationmodal.setCountry(cursor.getString(cursor.getColumnIndex("country_code")));
                locationmodal.setState(cursor.getString(cursor.getColumnIndex("state_code")));
                locationmodal.setStateFull(cursor.getString(cursor.getColumnIndex("state_name")));
                locationmodal.setUtc_offset(cursor.getLong(cursor.getColumnIndex("utc_offset")));
            }
            cursor.close();
        }
        closeDatabase();
        return locationmodal;
    }

    /**
     * A pickup counts as already stored only when both address and description match exactly. The
     * second openDatabase just reuses the open handle. Both values are bound as strings, and
     * Android rejects a null bind argument with an IllegalArgumentException.
     */
    public boolean checkPickupEntryExist(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        openDatabase();
        boolean exists = false;

        String[] whereArgs = {locationmodal.getFulladdress(), locationmodal.getDescription()};
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from pickup_data where address=? AND description=?", whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }

        closeDatabase();
        return exists;
    }

    /**
     * Same exact address and description match as checkPickupEntryExist, against drop_data.
     */
    public boolean checkDropEntryExist(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        openDatabase();
        boolean exists = false;

        String[] whereArgs = {locationmodal.getFulladdress(), locationmodal.getDescription()};
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from drop_data where address=? AND description=?", whereArgs);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }

        closeDatabase();
        return exists;
    }

    /**
     * Trims pickup_data by distance from the newest id: every row whose _id is at least 11 below
     * the largest _id is deleted. Example: a largest _id of 20 deletes _id up to 9 and keeps 10 to
     * 20. On an empty table the subquery is NULL, every comparison is NULL, and nothing is
     * deleted.
     */
    public void deletePickupIfLimitExceed() {
        openDatabase();
        String deleteQuery = "DELETE FROM pickup_data WHERE _id<=((SELECT _id FROM pickup_data ORDER BY _id DESC limit 1) - 11)";
        myDatabase.execSQL(deleteQuery);
        closeDatabase();
    }

    /**
     * Applies the same trimming rule as deletePickupIfLimitExceed to drop_data.
     */
    public void deleteDropIfLimitExceed() {
        openDatabase();
        String deleteQuery = "DELETE FROM drop_data WHERE _id<=((SELECT _id FROM drop_data ORDER BY _id DESC limit 1) - 11)";
        myDatabase.execSQL(deleteQuery);
        closeDatabase();
    }

    /**
     * Stores a pickup unless the same address and description pair is already there; duplicates
     * are not moved or refreshed. Trimming runs before the insert. Example: if ids run 1 to 20 and
     * the next insert gets 21, ids 10 to 21 remain, 12 rows.
     */
    public void AddPickupEntry(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        boolean exist = checkPickupEntryExist(locationmodal);
        if (!exist) {
            deletePickupIfLimitExceed();
            openDatabase();
            ContentValues contentValue = PickUpTable.getContentValuesforInsert(locationmodal);
            myDatabase.insert("pickup_data", null, contentValue);
            closeDatabase();
        }
    }

    /**
     * Performs the same duplicate check, trim and insert as AddPickupEntry, against drop_data.
     */
    public void AddDropEntry(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
        boolean exist = checkDropEntryExist(locationmodal);
        if (!exist) {
            deleteDropIfLimitExceed();
            openDatabase();
            ContentValues contentValue = DropTable.getContentValuesforInsert(locationmodal);
            // Insert the new row
            myDatabase.insert("drop_data", null, contentValue);
            closeDatabase();
        }
    }

    /**
     * Returns every stored pickup row in cursor order, and the query has no ORDER BY. The state
     * fields are not read here, unlike in getHomeWorkEntry. An empty table gives an empty list.
     */
    public List<LocationSeletionFragment.LocationmodalFull.Locationmodal> getPickupLocation() {
        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal;
        List<LocationSeletionFragment.LocationmodalFull.Locationmodal> locationmodalArrayList = new ArrayList<>();
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from pickup_data", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Iterating through all the rows and adding to list
                    locationmodal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                    locationmodal.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                    locationmodal.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                    locationmodal.setFulladdress(cursor.getString(cursor.getColumnIndex("address")));
                    locationmodal.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    locationmodal.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                    locationmodal.setCountry(cursor.getString(cursor.getColumnIndex("country_code")));
                    locationmodal.setUtc_offset(cursor.getLong(cursor.getColumnIndex("utc_offset")));
                    locationmodalArrayList.add(locationmodal);
                }
            }
            cursor.close();
        }
        closeDatabase();
        return locationmodalArrayList;
    }

    /**
     * Reads drop_data in the same way as getPickupLocation, with the same columns and the same
     * empty-list result for an empty table.
     */
    public List<LocationSeletionFragment.LocationmodalFull.Locationmodal> getDropLocation() {
        LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal = null;
        List<LocationSeletionFragment.LocationmodalFull.Locationmodal> locationmodalArrayList = new ArrayList<>();
        openDatabase();
        Cursor cursor = myDatabase.rawQuery("Select * from drop_data", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Iterating through all the rows and adding to list
                    locationmodal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                    locationmodal.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));
                    locationmodal.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
                    locationmodal.setFulladdress(cursor.getString(cursor.getColumnIndex("address")));
                    locationmodal.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    locationmodal.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                    locationmodal.setCountry(cursor.getString(cursor.getColumnIndex("country_code")));
                    locationmodal.setUtc_offset(cursor.getLong(cursor.getColumnIndex("utc_offset")));
                    locationmodalArrayList.add(locationmodal);
                }
            }
            cursor.close();
        }
        closeDatabase();
        return locationmodalArrayList;
    }
}
