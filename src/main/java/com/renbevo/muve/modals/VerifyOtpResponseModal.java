/*
 * Declares no members; all of its state and methods come from BaseApiModal.
 */
package com.renbevo.muve.modals;

public class VerifyOtpResponseModal extends BaseApiModal{

}
