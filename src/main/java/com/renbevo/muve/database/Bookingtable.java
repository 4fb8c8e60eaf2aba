/*
 * Builds the SQLite schema for locally stored bookings and turns several booking sources into
 * ContentValues rows for it. createTable and dropTable return DDL strings, and BookingEntry holds
 * the table and column names that they and every row builder share. The four builders map onto
 * those columns, in turn, a newly booked ride plus its fare check, a booking fetched from the
 * server, a push notification update, and cancellation charges. An app insert starts every fare
 * column at "0" and status at 0, and later updates write status 1, 4, 5 or 7 and fill in the
 * fares.
 */
package com.renbevo.muve.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CancelTripModelRest;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.RunningbookingmodalRest;

public class Bookingtable extends BaseTable {

    /**
     * IF EXISTS makes the statement harmless when the table was never created, so it can run
     * before createTable when the schema is rebuilt.
     */
    public static String dropTable() {
        return "DROP TABLE IF EXISTS " + BookingEntry.TABLE_NAME;
    }

    /**
     * Concatenates one definition per BookingEntry name, each followed by COMMA_SEP except the
     * last, which closes with CREATE_TABLE_END. The booking id is the TEXT primary key, so two
     * rows with the same booking id cannot coexist, and the table has no _id column even though
     * BookingEntry inherits _ID. Fares, coordinates and distances are all TEXT; only paysuccess
     * and status are INTEGER. A new column needs its name in BookingEntry and a line here, with no
     * COMMA_SEP left before CREATE_TABLE_END.
     */
    public static String createTable() {
        String createtable = BaseTable.CREATE_TABLE + BookingEntry.TABLE_NAME + BaseTable.CREATE_TABLE_START +
                BookingEntry.COLUMN_NAME_BOOKING_ID + BaseTable.TEXT_TYPE + " PRIMARY KEY NOT NULL" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_BOOKING_TYPE + BaseTable.TEXT_TYPE + " NOT NULL" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CITYID + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_COUNTRYID + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_COUNTRYCODE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PICKUP_LAT + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PICKUP_LNG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_DROP_LAT + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_DROP_LNG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PIKCUP_ADDRESS + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_DROP_ADDRESS + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PROMOCODE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CANCELTIMEDUR + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_BOOKINGDATE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_ACTUALFARE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_MINIMUMFARE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_FINALFARE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_SUBTOTAL + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_NIGHTCHARG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PEAKCHARG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TOTALTIME + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TOTALDISTANCE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PROMOCODEVALUE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TIMEFARE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_KMCHRG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_ADMINCHRG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CANCELCHRG + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_BASEFARE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_NIGHTCHARG_PER + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PEAKCHARG_PER + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TOLL_CHARGES + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TOLL_SURCHARGES + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_TIP_SURCHARGES + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_SURCHARGE_VALUE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_FREERIDE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_WALLETPAY + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PAYEDSUCCESS + BaseTable.INTEGER_TYPE + " DEFAULT 0" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_PAYMENT_METHOD + BaseTable.TEXT_TYPE + " DEFAULT WALLET" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CC_ID + BaseTable.TEXT_TYPE + " DEFAULT 0" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CC_NUMBER + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CC_NAME + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CC_EXPIRY + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CC_TYPE + BaseTable.TEXT_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_CANCELLATION_CHARGE_APPLIED + BaseTable.TEXT_TYPE + " DEFAULT N" + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_STATUS + BaseTable.INTEGER_TYPE + BaseTable.COMMA_SEP +
                BookingEntry.COLUMN_NAME_STOPS + BaseTable.TEXT_TYPE + CREATE_TABLE_END;


        return createtable;
    }

    /**
     * These names serve as both the DDL columns and the ContentValues keys, so renaming one
     * changes both at once. The booking id name must stay equal to the drivers table's booking id
     * name, because the delete trigger in Drivertable reads old.bookingid using the drivers
     * constant.
     */
    public static class BookingEntry implements BaseColumns {

        public static final String TABLE_NAME = "bookings";
        public static final String COLUMN_NAME_BOOKING_ID = "bookingid";
        public static final String COLUMN_NAME_BOOKING_TYPE = "bookingtype";
        public static final String COLUMN_NAME_CITYID = "cityid";
        public static final String COLUMN_NAME_COUNTRYID = "countryid";
        public static final String COLUMN_NAME_COUNTRYCODE = "countrycode";
        public static final String COLUMN_NAME_PICKUP_LAT = "pickuplat";
        public static final String COLUMN_NAME_PICKUP_LNG = "pickuplng";
        public static final String COLUMN_NAME_DROP_LAT = "droplat";
        public static final String COLUMN_NAME_DROP_LNG = "droplng";
        public static final String COLUMN_NAME_PIKCUP_ADDRESS = "pickupaddress";
        public static final String COLUMN_NAME_DROP_ADDRESS = "dropaddress";
        public static final String COLUMN_NAME_PROMOCODE = "promocode";
        public static final String COLUMN_NAME_CANCELTIMEDUR = "canceltimeduration";
        public static final String COLUMN_NAME_BOOKINGDATE = "bookingdate";
        public static final String COLUMN_NAME_ACTUALFARE = "actualfare";
        public static final String COLUMN_NAME_MINIMUMFARE = "minimumfare";
        public static final String COLUMN_NAME_FINALFARE = "finalfare";
        public static final String COLUMN_NAME_SUBTOTAL = "subtotal";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_PEAKCHARG = "peakcharg";
        public static final String COLUMN_NAME_NIGHTCHARG = "nightcharg";
        public static final String COLUMN_NAME_TOTALTIME = "totaltime";
        public static final String COLUMN_NAME_TOTALDISTANCE = "totaldistance";
        public static final String COLUMN_NAME_PROMOCODEVALUE = "promocodevalue";
        public static final String COLUMN_NAME_TIMEFARE = "timefare";
        public static final String COLUMN_NAME_KMCHRG = "kmcharge";
        public static final String COLUMN_NAME_ADMINCHRG = "admincharge";
        public static final String COLUMN_NAME_CANCELCHRG = "cancelcharge";
        public static final String COLUMN_NAME_BASEFARE = "basefare";
        public static final String COLUMN_NAME_NIGHTCHARG_PER = "nightcharg_per";
        public static final String COLUMN_NAME_PEAKCHARG_PER = "peakcharg_per";
        public static final String COLUMN_NAME_TOLL_CHARGES = "toll_charges";
        public static final String COLUMN_NAME_TOLL_CHARGES_DETAIL = "toll_charges_detail";
        public static final String COLUMN_NAME_TOLL_SURCHARGES = "toll_surcharges";
        public static final String COLUMN_NAME_TIP_SURCHARGES = "tip_surcharges";
        public static final String COLUMN_NAME_SURCHARGE_VALUE = "surcharge_value";
        public static final String COLUMN_NAME_FREERIDE = "free_ride";
        public static final String COLUMN_NAME_WALLETPAY = "wallet_pay";
        public static final String COLUMN_NAME_PAYEDSUCCESS = "paysuccess";
        public static final String COLUMN_NAME_PAYMENT_METHOD = "payment_method";
        public static final String COLUMN_NAME_CC_ID = "cc_id";
        public static final String COLUMN_NAME_CC_NUMBER = "cc_number";
        public static final String COLUMN_NAME_CC_NAME = "cc_name";
        public static final String COLUMN_NAME_CC_EXPIRY = "cc_expiry";
        public static final String COLUMN_NAME_CC_TYPE = "cc_type";
        public static final String COLUMN_NAME_CANCELLATION_CHARGE_APPLIED = "cancellation_charges_applied";
        public static final String COLUMN_NAME_STOPS = "stops";

    }

    /**
     * Builds the first row for a booking just made in the app, joining the booking response with
     * the fare check data. Status and paysuccess start at 0, every fare, charge, time and distance
     * column starts at the text "0", toll detail at an empty JSON array and the cancellation flag
     * at "N", so readers can parse them before any fare arrives. City id is not put here. Both
     * arguments must be non-null because their getters are called directly.
     */
    public static ContentValues getContentValuesforInsert(CabbookModalRest.CabbookModal nbm, CheckFareModalRest.CheckFareData cfm) {
        ContentValues values = new ContentValues();
        values.put(BookingEntry.COLUMN_NAME_BOOKING_ID, nbm.getBooking_id());
        values.put(BookingEntry.COLUMN_NAME_BOOKING_TYPE, nbm.getBooking_type());
        values.put(BookingEntry.COLUMN_NAME_PICKUP_LAT, nbm.getLatitude_from());
        values.put(BookingEntry.COLUMN_NAME_PICKUP_LNG, nbm.getLongitude_from());
        values.put(BookingEntry.COLUMN_NAME_DROP_LAT, nbm.getLatitude_to());
        values.put(BookingEntry.COLUMN_NAME_DROP_LNG, nbm.getLongitude_to());
        values.put(BookingEntry.COLUMN_NAME_PIKCUP_ADDRESS, nbm.getPickupaddress());
        values.put(BookingEntry.COLUMN_NAME_DROP_ADDRESS, nbm.getDropaddress());
        values.put(BookingEntry.COLUMN_NAME_PAYMENT_METHOD, nbm.getPayment_method());
        values.put(BookingEntry.COLUMN_NAME_CC_ID, nbm.getCc_id());
        values.put(BookingEntry.COLUMN_NAME_CC_NUMBER, nbm.getCard_number());
        values.put(BookingEntry.COLUMN_NAME_CC_NAME, nbm.getCard_name());
        values.put(BookingEntry.COLUMN_NAME_CC_EXPIRY, nbm.getCard_expiry());
        values.put(BookingEntry.COLUMN_NAME_CC_TYPE, nbm.getCard_type());
        // Gson turns the stops list into JSON text so it fits one TEXT column;
        // getContentvaluesforUpdate rewrites the column the same way.
        values.put(BookingEntry.COLUMN_NAME_STOPS, new Gson().toJson(nbm.getStops()));
        // Country id and code are left out of the map when null instead of being put as null
        // values.
        if (cfm.getCountry_id() != null) {
            values.put(BookingEntry.COLUMN_NAME_COUNTRYID, cfm.getCountry_id());
        }
        if (cfm.getCountry_code() != null) {
            values.put(BookingEntry.COLUMN_NAME_COUNTRYCODE, cfm.getCountry_code());
        }
        values.put(BookingEntry.COLUMN_NAME_PROMOCODE, cfm.getPromocode());
        values.put(BookingEntry.COLUMN_NAME_CANCELTIMEDUR, cfm.getBooking_cancel_time_duration());
        values.put(BookingEntry.COLUMN_NAME_BOOKINGDATE, cfm.getDate());
        // Status starts at 0; the update builders below raise it to 1, 4, 5 or 7.
        values.put(BookingEntry.COLUMN_NAME_STATUS, 0);
        values.put(BookingEntry.COLUMN_NAME_PAYEDSUCCESS, 0);
        values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG, "0");
        values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG_PER, "0");
        values.put(BookingEntry.COLUMN_NAME_PEAKCHARG, "0");
        values.put(BookingEntry.COLUMN_NAME_PEAKCHARG_PER, "0");
        values.put(BookingEntry.COLUMN_NAME_BASEFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_KMCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_CANCELCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_TIMEFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, "[]");
        values.put(BookingEntry.COLUMN_NAME_TOLL_SURCHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_TIP_SURCHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_SURCHARGE_VALUE, "0");
        values.put(BookingEntry.COLUMN_NAME_PROMOCODEVALUE, "0");
        values.put(BookingEntry.COLUMN_NAME_FREERIDE, "0");
        values.put(BookingEntry.COLUMN_NAME_WALLETPAY, "0");
        values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_FINALFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, "0");
        values.put(BookingEntry.COLUMN_NAME_TOTALTIME, "0");
        values.put(BookingEntry.COLUMN_NAME_TOTALDISTANCE, "0");
        values.put(BookingEntry.COLUMN_NAME_CANCELLATION_CHARGE_APPLIED, "N");
        return values;
    }

    /**
     * Builds a complete row from a booking detail returned by the server. Here status and
     * paysuccess come from the server instead of starting at 0, and stops are put as the server's
     * value without Gson. Fare columns are first set to "0" and then overwritten from the fare
     * details only for status 5 or 7; any other status, or absent fare details, keeps the zeros.
     * The cancellation flag is not put, so on insert it takes the column default.
     */
    public static ContentValues getContentValuesforInsertServerbooking(RunningbookingmodalRest.BookingDetail nbm) {
        ContentValues values = new ContentValues();
        values.put(BookingEntry.COLUMN_NAME_BOOKING_ID, nbm.getBookingid());
        values.put(BookingEntry.COLUMN_NAME_BOOKING_TYPE, nbm.getBookingtype());
        values.put(BookingEntry.COLUMN_NAME_PICKUP_LAT, nbm.getPickuplat());
        values.put(BookingEntry.COLUMN_NAME_PICKUP_LNG, nbm.getPickuplng());
        values.put(BookingEntry.COLUMN_NAME_DROP_LAT, nbm.getDroplat());
        values.put(BookingEntry.COLUMN_NAME_DROP_LNG, nbm.getDroplng());
        values.put(BookingEntry.COLUMN_NAME_PIKCUP_ADDRESS, nbm.getPickupaddress());
        values.put(BookingEntry.COLUMN_NAME_DROP_ADDRESS, nbm.getDropaddress());
        values.put(BookingEntry.COLUMN_NAME_CITYID, nbm.getCityid());
        values.put(BookingEntry.COLUMN_NAME_PROMOCODE, nbm.getPromocode());
        values.put(BookingEntry.COLUMN_NAME_CANCELTIMEDUR, nbm.getCanceltimeduration());
        values.put(BookingEntry.COLUMN_NAME_BOOKINGDATE, nbm.getBookingdate());
        values.put(BookingEntry.COLUMN_NAME_STATUS, nbm.getStatus());
        values.put(BookingEntry.COLUMN_NAME_PAYEDSUCCESS, nbm.getPayedSuccess());
        values.put(BookingEntry.COLUMN_NAME_PAYMENT_METHOD, nbm.getPayment_method());
        values.put(BookingEntry.COLUMN_NAME_CC_ID, nbm.getCc_id());
        values.put(BookingEntry.COLUMN_NAME_CC_NUMBER, nbm.getCard_number());
        values.put(BookingEntry.COLUMN_NAME_CC_NAME, nbm.getCard_name());
        values.put(BookingEntry.COLUMN_NAME_CC_EXPIRY, nbm.getCard_expiry());
        values.put(BookingEntry.COLUMN_NAME_CC_TYPE, nbm.getCard_type());
        values.put(BookingEntry.COLUMN_NAME_STOPS, nbm.getStops());
        values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG, "0");
        values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG_PER, "0");
        values.put(BookingEntry.COLUMN_NAME_PEAKCHARG, "0");
        values.put(BookingEntry.COLUMN_NAME_PEAKCHARG_PER, "0");
        values.put(BookingEntry.COLUMN_NAME_BASEFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_KMCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_CANCELCHRG, "0");
        values.put(BookingEntry.COLUMN_NAME_TIMEFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, "[]");
        values.put(BookingEntry.COLUMN_NAME_TOLL_SURCHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_TIP_SURCHARGES, "0");
        values.put(BookingEntry.COLUMN_NAME_SURCHARGE_VALUE, "0");
        values.put(BookingEntry.COLUMN_NAME_PROMOCODEVALUE, "0");
        values.put(BookingEntry.COLUMN_NAME_FREERIDE, "0");
        values.put(BookingEntry.COLUMN_NAME_WALLETPAY, "0");
        values.put(BookingEntry.COLUMN_NAME_FINALFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, "0");
        values.put(BookingEntry.COLUMN_NAME_TOTALTIME, "0");
        values.put(BookingEntry.COLUMN_NAME_TOTALDISTANCE, "0");
        // ContentValues keeps only the last value put for a key, so the fare detail values below
        // replace the zero defaults and, for status 5, also the drop address and coordinates put
        // from the booking itself.
        RunningbookingmodalRest.FareDetail fdm = nbm.getFare_details();
        if (fdm != null) {
            // Status 5 rows receive the full fare breakdown and the final drop point, the same
            // columns getContentvaluesforUpdate fills for a completed notification.
            if (nbm.getStatus() == 5) {
                values.put(BookingEntry.COLUMN_NAME_DROP_ADDRESS, fdm.getDrop_address());
                values.put(BookingEntry.COLUMN_NAME_DROP_LAT, fdm.getLat_to());
                values.put(BookingEntry.COLUMN_NAME_DROP_LNG, fdm.getLng_to());
                values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, fdm.getActual_fare());
                values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, fdm.getMinimum_charge());
                values.put(BookingEntry.COLUMN_NAME_FINALFARE, fdm.getTotal_fare());
                values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, fdm.getSubtotal());
                values.put(BookingEntry.COLUMN_NAME_TOTALTIME, fdm.getTotal_journey_time());
                values.put(BookingEntry.COLUMN_NAME_TOTALDISTANCE, fdm.getTotal_distance());
                values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG, fdm.getNight_charge());
                values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG_PER, fdm.getNightcharge_percent());
                values.put(BookingEntry.COLUMN_NAME_PEAKCHARG, fdm.getPeak_hour_charge());
                values.put(BookingEntry.COLUMN_NAME_PEAKCHARG_PER, fdm.getPeakcharge_percent());
                values.put(BookingEntry.COLUMN_NAME_BASEFARE, fdm.getPick_up_charge());
                values.put(BookingEntry.COLUMN_NAME_KMCHRG, fdm.getMetered_charge());
                values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, fdm.getAdmin_charge());
                values.put(BookingEntry.COLUMN_NAME_TIMEFARE, fdm.getTime_charge());
                values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES, fdm.getToll_charges());
                values.put(BookingEntry.COLUMN_NAME_TOLL_SURCHARGES, fdm.getToll_surcharge());
                values.put(BookingEntry.COLUMN_NAME_TIP_SURCHARGES, fdm.getTip_surcharge());
                values.put(BookingEntry.COLUMN_NAME_SURCHARGE_VALUE, fdm.getSurcharge_value());
                // Toll details are stored as a JSON array; a null or empty list becomes "[]",
                // matching the default put above, so readers always find a parseable array.
                if (fdm.getTolls() != null && fdm.getTolls().size() > 0) {
                    values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, new Gson().toJson(fdm.getTolls()));
                } else {
                    values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, "[]");
                }
                values.put(BookingEntry.COLUMN_NAME_PROMOCODEVALUE, fdm.getPromocode_amount());
                values.put(BookingEntry.COLUMN_NAME_FREERIDE, fdm.getFree_ride());
                values.put(BookingEntry.COLUMN_NAME_WALLETPAY, fdm.getWallet_pay());
            } else if (nbm.getStatus() == 7) {
                values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, fdm.getAdmin_charge());
                values.put(BookingEntry.COLUMN_NAME_CANCELCHRG, fdm.getCancellation_charge());
                values.put(BookingEntry.COLUMN_NAME_FINALFARE, fdm.getTotal_fare());
                values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, fdm.getSubtotal());
                values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, "0");
                values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, "0");
            }
        }
        return values;
    }

    /**
     * Maps a push notification onto an update for an existing booking row, choosing columns by
     * notification type. accept sets status 1 and the booking date, trip_started sets status 4 and
     * the stops, completed and driver_accepted_cancel set status 5 with the full fare breakdown,
     * and stop_reached changes stops, drop point and subtotal only. Any other type returns null,
     * so callers must check before updating. The notification type must be non-null, since equals
     * is called on it.
     */
    public static ContentValues getContentvaluesforUpdate(NotificationModal.NotificationModalDetail notiData) {
        ContentValues values = new ContentValues();
        String nType = notiData.getNotification_type();
        if (nType.equals("accept")) {
            values.put(Bookingtable.BookingEntry.COLUMN_NAME_STATUS, 1);
            values.put(Bookingtable.BookingEntry.COLUMN_NAME_BOOKINGDATE, notiData.getBooking_date_timestamp());
        } else if (nType.equals("trip_started")) {
            values.put(Bookingtable.BookingEntry.COLUMN_NAME_STATUS, 4);
            values.put(Bookingtable.BookingEntry.COLUMN_NAME_STOPS, new Gson().toJson(notiData.getStops()));
        } else if (nType.equals("completed") | nType.equals("driver_accepted_cancel")) {
            // A paysuccess of -1 is replaced by a value derived from the final fare: "12.50"
            // parses above zero and gives 0, "0" or a negative fare gives 1, and non-numeric text
            // throws NumberFormatException and also gives 1. The result is written back into
            // notiData, so the caller sees it after this call returns.
            if (notiData.getPayedSuccess() == -1) {
                try {
                    double finalfare = Double.parseDouble(notiData.getFinalfare());
                    if (finalfare <= 0) {
                        notiData.setPayedSuccess(1);
                    } else {
                        notiData.setPayedSuccess(0);
                    }
                } catch (NumberFormatException e) {
                    notiData.setPayedSuccess(1);
                }
            }
            values.put(BookingEntry.COLUMN_NAME_STATUS, 5);
            values.put(BookingEntry.COLUMN_NAME_DROP_ADDRESS, notiData.getDropaddress());
            values.put(BookingEntry.COLUMN_NAME_DROP_LAT, notiData.getTo_latitude());
            values.put(BookingEntry.COLUMN_NAME_DROP_LNG, notiData.getTo_longitude());
            values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, notiData.getActual_fare());
            values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, notiData.getMinimum_charge());
            values.put(BookingEntry.COLUMN_NAME_FINALFARE, notiData.getFinalfare());
            values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, notiData.getSubtotal());
            values.put(BookingEntry.COLUMN_NAME_TOTALTIME, notiData.getTotal_time());
            values.put(BookingEntry.COLUMN_NAME_TOTALDISTANCE, notiData.getTotal_distance());
            values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG, notiData.getNight_charge());
            values.put(BookingEntry.COLUMN_NAME_NIGHTCHARG_PER, notiData.getNightcharge_percent());
            values.put(BookingEntry.COLUMN_NAME_PEAKCHARG, notiData.getPeak_hour_charge());
            values.put(BookingEntry.COLUMN_NAME_PEAKCHARG_PER, notiData.getPeakcharge_percent());
            values.put(BookingEntry.COLUMN_NAME_BASEFARE, notiData.getBasefare());
            values.put(BookingEntry.COLUMN_NAME_KMCHRG, notiData.getKmcharges());
            values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, notiData.getAdmin_charge());
            values.put(BookingEntry.COLUMN_NAME_TIMEFARE, notiData.getTimefare());
            values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES, notiData.getToll_charges());
            values.put(BookingEntry.COLUMN_NAME_TOLL_SURCHARGES, notiData.getToll_surcharge());
            values.put(BookingEntry.COLUMN_NAME_TIP_SURCHARGES, notiData.getTip_surcharge());
            values.put(BookingEntry.COLUMN_NAME_SURCHARGE_VALUE, notiData.getSurcharge_value());
            // As in the server builder, a null or empty toll list is stored as "[]".
            if (notiData.getTolls() != null && notiData.getTolls().size() > 0) {
                values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, new Gson().toJson(notiData.getTolls()));
            } else {
                values.put(BookingEntry.COLUMN_NAME_TOLL_CHARGES_DETAIL, "[]");
            }
            values.put(BookingEntry.COLUMN_NAME_PROMOCODEVALUE, notiData.getPromocodeval());
            values.put(BookingEntry.COLUMN_NAME_FREERIDE, notiData.getFree_ride());
            values.put(BookingEntry.COLUMN_NAME_WALLETPAY, notiData.getWallet_pay());
            // Puts the paysuccess derived above, so the derivation has to stay ahead of this line.
            values.put(BookingEntry.COLUMN_NAME_PAYEDSUCCESS, notiData.getPayedSuccess());
            values.put(BookingEntry.COLUMN_NAME_CANCELLATION_CHARGE_APPLIED, notiData.getCancellation_charges_applied());
            values.put(BookingEntry.COLUMN_NAME_STOPS, new Gson().toJson(notiData.getStops()));
        } else if (nType.equals("stop_reached")) {
            values.put(BookingEntry.COLUMN_NAME_STOPS, new Gson().toJson(notiData.getStops()));
            values.put(BookingEntry.COLUMN_NAME_DROP_ADDRESS, notiData.getDropaddress());
            values.put(BookingEntry.COLUMN_NAME_DROP_LAT, notiData.getTo_latitude());
            values.put(BookingEntry.COLUMN_NAME_DROP_LNG, notiData.getTo_longitude());
            values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, notiData.getSubtotal());
        } else {
            return null;
        }
        return values;
    }

    /**
     * Builds the update for a cancelled booking from the charges returned by the cancel call,
     * setting status 7. Final fare and subtotal both take the total fare, so a total of 5.00 shows
     * 5.00 in each, while actual and minimum fare are reset to "0". Columns not put here keep
     * whatever the row already held.
     */
    public static ContentValues getContentValuesForCancelledBooking(CancelTripModelRest.CancelCharges charges) {
        ContentValues values = new ContentValues();
        values.put(BookingEntry.COLUMN_NAME_STATUS, 7);
        values.put(BookingEntry.COLUMN_NAME_ADMINCHRG, charges.getAdmin_charge());
        values.put(BookingEntry.COLUMN_NAME_CANCELCHRG, charges.getCancellation_charge());
        values.put(BookingEntry.COLUMN_NAME_FINALFARE, charges.getTotal_fare());
        values.put(BookingEntry.COLUMN_NAME_SUBTOTAL, charges.getTotal_fare());
        values.put(BookingEntry.COLUMN_NAME_ACTUALFARE, "0");
        values.put(BookingEntry.COLUMN_NAME_MINIMUMFARE, "0");
        return values;
    }
}
