/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.renbevo.muve.fcm;

public class MyFirebaseInstanceIDService {
}
