/*
 * Carries the rider reply of login, registration and profile calls: the BaseApiModal envelope plus
 * a UserDetail in data, referral details and an OAuth access token, each read from its own
 * top-level key, so any of them can be null. UserDetail also serves as the request body, so most
 * of its fields have setters; userid, is_self_book, do_twofactor and homeLocation have getters
 * only. The home location type comes from LocationSeletionFragment, so this model depends on that
 * fragment class.
 */
package com.renbevo.muve.modals;

import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;

/**
 * Login / register / profile reply. data is read even when error is true: code 1 = social user not
 * registered yet, 3 = mobile not verified, 2 = wrong password, 9 = credentials to clear.
 */
public class Ridermodal extends BaseApiModal {
    UserDetail data;
    ReferralmodalRest.Referralmodal referaldetails;
    OauthTokenDetails oauth;

    public UserDetail getData() {
        return data;
    }

    public ReferralmodalRest.Referralmodal getReferaldetails() {
        return referaldetails;
    }

    public OauthTokenDetails getOauth() {
        return oauth;
    }

    public static class OauthTokenDetails {
        /**
         * Only the access token is kept; other keys inside oauth are ignored when parsing.
         */
        String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }

    /**
     * The rider profile, also the request object of login, register and profile update. city,
     * country and suburb hold ids; countryname and suburb_name the display names. device_id,
     * device_token and newprofilepicpath are filled by the app.
     */
    public static class UserDetail {
        String userid;
        String firstname;
        String lastname;
        String email;
        String phone;
        String password;
        String image;
        String language;
        String city;
        String country;
        String countryname;
        String country_code;
        String country_mobile_code;
        String suburb;
        String suburb_name;
        String device_id;
        String device_token;
        String loginfrom;
        String referal_code;
        /**
         * This and the three strings after it stay text; nothing converts them, so code reading
         * them compares exact strings.
         */
        String can_change_password;
        String chapchapmoney;
        String chapchapride;
        String is_self_book;
        /**
         * This and outstanding_balance are floats, so a missing key reads as 0.0.
         */
        float avg_rating;
        float outstanding_balance;
        /**
         * An int with no range check in its setter; a missing key reads as 0.
         */
        int end_ride_flag;
        /**
         * A missing key reads as false.
         */
        boolean do_twofactor;
        /**
         * A nested type of a UI fragment; stays null when the reply has no homeLocation key.
         */
        LocationSeletionFragment.LocationmodalFull.Locationmodal homeLocation;
        String newprofilepicpath;

        public String getFullName() {
            // Joins with one space; a null part prints as the word null, so a missing lastname
            // gives "<firstname> null".
            return firstname + " " + lastname;
        }

        public String getUserid() {
            return userid;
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

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getCity() {
            return city;
        }

        /**
         * Stores an id as given; unlike country and suburb, the city has no matching name field.
         */
        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        /**
         * Changes only the id; countryname is a separate field, so setCountryname is needed for
         * the shown name to match, since nothing links the two.
         */
        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountryname() {
            return countryname;
        }

        public void setCountryname(String countryname) {
            this.countryname = countryname;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry_mobile_code() {
            return country_mobile_code;
        }

        public void setCountry_mobile_code(String country_mobile_code) {
            this.country_mobile_code = country_mobile_code;
        }

        public String getSuburb() {
            return suburb;
        }

        /**
         * As with country, the id and suburb_name are set apart and nothing keeps them in step.
         */
        public void setSuburb(String suburb) {
            this.suburb = suburb;
        }

        public String getSuburb_name() {
            return suburb_name;
        }

        public void setSuburb_name(String suburb_name) {
            this.suburb_name = suburb_name;
        }

        public String getDevice_id() {
            return device_id;
        }

        /**
         * device_id and device_token are plain strings stored as given; a reply that lacks them
         * leaves them null until these setters run.
         */
        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public String getDevice_token() {
            return device_token;
        }

        public void setDevice_token(String device_token) {
            this.device_token = device_token;
        }

        public String getLoginfrom() {
            return loginfrom;
        }

        public void setLoginfrom(String loginfrom) {
            this.loginfrom = loginfrom;
        }

        public String getReferal_code() {
            return referal_code;
        }

        /**
         * Stored as given; nothing here checks the code's form.
         */
        public void setReferal_code(String referal_code) {
            this.referal_code = referal_code;
        }

        public String getCan_change_password() {
            return can_change_password;
        }

        public void setCan_change_password(String can_change_password) {
            this.can_change_password = can_change_password;
        }

        public String getChapchapmoney() {
            return chapchapmoney;
        }

        public void setChapchapmoney(String chapchapmoney) {
            this.chapchapmoney = chapchapmoney;
        }

        public String getChapchapride() {
            return chapchapride;
        }

        public void setChapchapride(String chapchapride) {
            this.chapchapride = chapchapride;
        }

        public String getIs_self_book() {
            return is_self_book;
        }

        /**
         * Returns the parsed or set value; a reply without avg_rating gives 0.0, which cannot be
         * told apart from a real zero rating.
         */
        public float getAvg_rating() {
            return avg_rating;
        }

        public void setAvg_rating(float avg_rating) {
            this.avg_rating = avg_rating;
        }

        /**
         * Same default rule: no outstanding_balance key gives 0.0.
         */
        public float getOutstanding_balance() {
            return outstanding_balance;
        }

        public void setOutstanding_balance(float outstanding_balance) {
            this.outstanding_balance = outstanding_balance;
        }

        public int getEnd_ride_flag() {
            return end_ride_flag;
        }

        public void setEnd_ride_flag(int end_ride_flag) {
            this.end_ride_flag = end_ride_flag;
        }

        public boolean getDo_twofactor() {
            return do_twofactor;
        }

        /**
         * Returns the stored object itself, not a copy, so changes made to it show up in this
         * UserDetail.
         */
        public LocationSeletionFragment.LocationmodalFull.Locationmodal getHomeLocation() {
            return homeLocation;
        }

        public String getNewprofilepicpath() {
            return newprofilepicpath;
        }

        /**
         * Stores the path text only; nothing here checks that a file exists at it.
         */
        public void setNewprofilepicpath(String newprofilepicpath) {
            this.newprofilepicpath = newprofilepicpath;
        }
    }
}
