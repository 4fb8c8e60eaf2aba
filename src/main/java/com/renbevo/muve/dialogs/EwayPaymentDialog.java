/*
 * An empty class with no fields, methods or declared superclass.
 */
package com.renbevo.muve.dialogs;

public class EwayPaymentDialog {

}
