/*
 * Collects a social sign-in profile one field at a time through setters; it is a plain holder that
 * parses and checks nothing. All six fields start null and each setter replaces its value as
 * given, so unset fields reach later code as null.
 */
package com.renbevo.muve.modals;

/**
 * Profile from a social sign-in, built by the login handlers. loginfrom names the service ("T" =
 * Twitter).
 */
public class SocilaData {
    String id;
    String email;
    String firstname;
    String lastname;
    String loginfrom;
    /**
     * Kept under the name socialImage, apart from the image field of Ridermodal.UserDetail;
     * nothing in this class copies one into the other.
     */
    String socialImage;

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLoginfrom() {
        return loginfrom;
    }

    public void setLoginfrom(String loginfrom) {
        this.loginfrom = loginfrom;
    }

    public String getSocialImage() {
        return socialImage;
    }

    public void setSocialImage(String socialImage) {
        this.socialImage = socialImage;
    }
}
