/*
 * Holds the two booking-type strings, "Fixed" and "Variable".
 */
package com.renbevo.muve.utilities;

public class BookingTypes {
    public static final String BOOKING_TYPE_FIX = "Fixed";
    public static final String BOOKING_TYPE_VARIABLE = "Variable";
}
