/*
 * Declares a public class in the utilities package that has no members.
 */
package com.renbevo.muve.utilities;

public class TwiloCallRouter {

}
