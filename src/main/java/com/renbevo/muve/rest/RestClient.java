/*
 * Turns each app action into one HTTP request and passes it to the base client's sendRequest with
 * the numeric id the listener later gets as requestCode. Most methods go through request(), which
 * resolves the address, applies the timeout and places name/value pairs in the query or the form
 * body. They then go through sendPublic or sendBearer, which set the auth header on the shared
 * base client just before sending. The fare request is flattened once by fareParams and reused by
 * check_fare, book_cab and change_stops, while the profile upload builds its own multipart
 * request.
 */
package com.renbevo.muve.rest;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.CabbookModalRest;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.Ridermodal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's API calls. Each method sends one request to server_url + path (GET parameters in the
 * query, POST parameters as a url-encoded form) and reports the body to the listener under the
 * apiId the handlers test. Calls made before login use the app's client credentials (basic auth);
 * the others use the stored Bearer token. Third-party calls go to the absolute URL without app
 * headers.
 */
public class RestClient extends BaseRestClient {

    /**
     * Paired with CLIENT_SECRET in every setBasicAuthHeader call below, in both the public and the
     * bearer variant.
     */
    private static final String CLIENT_ID = "rider-app";

    private static final String CLIENT_SECRET = "rider-secret";

    /**
     * Any non-empty header token makes BaseRestClient send the Bearer header.
     */
    private static final String BEARER = "bearer";

    public RestClient(Context context) {
        super(context);
    }

    /**
     * The listener given here receives every reply, keyed by the apiId that each method below
     * passes to sendRequest.
     */
    public RestClient(Context context, ApiHitListener apiHitListener) {
        super(context, apiHitListener);
    }

    /**
     * Builds a request; params are name/value pairs. A path that is not an absolute URL is taken
     * relative to server_url. Null values are sent as "".
     */
    private Builders.Any.B request(String method, String path, String... params) {
        // absolute URLs (map web services) carry "|" between points: send it encoded
        String url = path.startsWith("http://") || path.startsWith("https://") ? path.replace("|", "%7C") : _context.getString(R.string.server_url) + path;
        // timeout comes from BaseRestClient and applies to every call built here, including
        // absolute third-party URLs.
        Builders.Any.B builder = Ion.with(_context).load(method, url).setTimeout(timeout);
        // Walks the arguments two at a time; the i + 1 < params.length test drops a trailing name
        // with no value, so five strings send two pairs instead of throwing.
        for (int i = 0; i + 1 < params.length; i += 2) {
            String value = params[i + 1] == null ? "" : params[i + 1];
            // Any method other than GET_REQ puts the pair in the url-encoded body, so POST
            // parameters never appear in the URL.
            if (GET_REQ.equals(method)) {
                builder.addQuery(params[i], value);
            } else {
                builder.setBodyParameter(params[i], value);
            }
        }
        return builder;
    }

    /**
     * An empty token keeps BaseRestClient from sending the Bearer header, so the call carries the
     * client credentials; the header is set before sendRequest is called.
     */
    private void sendPublic(Builders.Any.B builder, int apiId) {
        setBasicAuthHeader(CLIENT_ID, CLIENT_SECRET, "");
        sendRequest(builder, true, apiId);
    }

    /**
     * The non-empty BEARER marker switches the base client to the stored access token for this
     * call.
     */
    private void sendBearer(Builders.Any.B builder, int apiId) {
        setBasicAuthHeader(CLIENT_ID, CLIENT_SECRET, BEARER);
        sendRequest(builder, true, apiId);
    }

    /**
     * Scheduled bookings send the booking time as Unix seconds, so 1,500,000 ms becomes "1500";
     * immediate rides, and scheduled ones with no date, send an empty string.
     */
    private static String epochSeconds(CheckFareModal m) {
        return m.isscheduled() && m.getBookingdate() != null ? String.valueOf(m.getBookingdate().getTimeInMillis() / 1000) : "";
    }

    /**
     * Returns a fresh ArrayList because cabBook and changeStops append more pairs, and the
     * fixed-size list from Arrays.asList would throw UnsupportedOperationException on addAll.
     * Stops are sent as a JSON string, and a null stops list as "".
     */
    private static List<String> fareParams(CheckFareModal m) {
        return new ArrayList<>(Arrays.asList(
                "booking_type", m.getBooking_type(),
                "state_code", m.getState_code(),
                "state_name", m.getState_name(),
                "country_code", m.getCountry_code(),
                "utc_offset", String.valueOf(m.getUtc_offset()),
                "latitude_from", m.getLatitude_from(),
                "longitude_from", m.getLongitude_from(),
                "pickupaddress", m.getPickupaddress(),
                "latitude_to", m.getLatitude_to(),
                "longitude_to", m.getLongitude_to(),
                "cab_type", m.getCab_type(),
                "dropaddress", m.getDropaddress(),
                "promocode", m.getPromocode(),
                "language_id", m.getLanguage_id(),
                "bookingdate", epochSeconds(m),
                "isscheduled", String.valueOf(m.isscheduled()),
                "stops", m.getStops() == null ? "" : new Gson().toJson(m.getStops())));
    }

    /**
     * Payment type sent with a booking: WALLET, CASH, CORPORATE, MCASH or CC (a card).
     */
    private static String paymentType(CreditCardModal c) {
        // No payment method chosen counts as cash.
        if (c == null) {
            return "CASH";
        }
        // The checks run in this order, so a method flagged as both wallet and cash reports
        // WALLET, and one matching none of the flags is treated as a card.
        if (c.isWallet()) {
            return "WALLET";
        }
        if (c.isCash()) {
            return "CASH";
        }
        if (c.isPaymentMethodCorporate()) {
            return "CORPORATE";
        }
        if (c.isPaymentMethodMCash()) {
            return "MCASH";
        }
        return "CC";
    }

    /**
     * Converts the pair lists built for bookings into the varargs form that request() takes.
     */
    private static String[] array(List<String> params) {
        return params.toArray(new String[0]);
    }

    // ---------------- Auth / registration / OTP (public) ----------------

    public void sendOtp(String mobileNumber, String countryCode) {
        sendPublic(request(POST_REQ, "send_otp", "phone", mobileNumber, "country_mobile_code", countryCode), 37);
    }

    public void reSendOtp(String countryMobileCode, String phone, String type) {
        sendPublic(request(POST_REQ, "resend_otp", "country_mobile_code", countryMobileCode, "phone", phone, "type", type), 38);
    }

    /**
     * type: V = verify a new number, F = forgot password (with the new password), T = two-factor
     * login.
     */
    public void verifyOtp(String otp, String type, String countryMobileCode, String phone, String newPassword, boolean doTwoFactor) {
        // newPassword is sent for every type; request() turns a null value into "", so callers of
        // types V and T can pass null.
        sendPublic(request(POST_REQ, "verify_otp", "otp", otp, "type", type, "country_mobile_code", countryMobileCode,
                "phone", phone, "password", newPassword, "do_twofactor", String.valueOf(doTwoFactor)), 39);
    }

    public void sendForgotPassword(String countryCode, String mobile) {
        sendPublic(request(POST_REQ, "forgot_password", "country_mobile_code", countryCode, "phone", mobile), 43);
    }

    /**
     * The email field holds either an e-mail address or a formatted phone number. The int is
     * always 1 and is not sent.
     */
    public void userLogin2(Ridermodal.UserDetail u, int type) {
        sendPublic(request(POST_REQ, "login", "email", u.getEmail(), "password", u.getPassword(),
                "device_id", u.getDevice_id(), "device_token", u.getDevice_token(),
                "loginfrom", u.getLoginfrom(), "language", u.getLanguage()), 41);
    }

    public void socialLogin(Ridermodal.UserDetail u, int type) {
        sendPublic(request(POST_REQ, "social_login", "email", u.getEmail(), "password", u.getPassword(),
                "loginfrom", u.getLoginfrom(), "firstname", u.getFirstname(), "lastname", u.getLastname(),
                "image", u.getImage(), "device_id", u.getDevice_id(), "device_token", u.getDevice_token(),
                "language", u.getLanguage()), 42);
    }

    public void finalRegister(Ridermodal.UserDetail u) {
        sendPublic(request(POST_REQ, "register", "email", u.getEmail(), "password", u.getPassword(),
                "firstname", u.getFirstname(), "lastname", u.getLastname(), "phone", u.getPhone(),
                "country_mobile_code", u.getCountry_mobile_code(), "country", u.getCountry(),
                "country_code", u.getCountry_code(), "suburb", u.getSuburb(), "referal_code", u.getReferal_code(),
                "image", u.getImage(), "loginfrom", u.getLoginfrom(), "device_id", u.getDevice_id(),
                "device_token", u.getDevice_token(), "language", u.getLanguage()), 40);
    }

    public void logoutRider() {
        // No parameters are sent; the session is identified only by the bearer header.
        sendBearer(request(POST_REQ, "logout"), 7);
    }

    // ---------------- Lookups (public) ----------------

    public void getCountries() {
        sendPublic(request(GET_REQ, "countries"), 53);
    }

    public void getStates(String countryId) {
        sendPublic(request(GET_REQ, "states", "country_id", countryId), 45);
    }

    /**
     * Public, because it is also asked for before login (registration screen).
     */
    public void getHelpCategories() {
        sendPublic(request(GET_REQ, "help_categories"), 46);
    }

    /**
     * No handler tests the id; 84 is not used by anything else.
     */
    public void checkAppVersion() {
        sendPublic(request(GET_REQ, "check_app_version"), 84);
    }

    // ---------------- Profile / account ----------------

    /**
     * Multipart: the picture chosen on the device (newprofilepicpath) goes as the file part
     * "image" when it exists.
     */
    public void updateProfile2(Ridermodal.UserDetail u) {
        // Built here instead of through request() because request() would send url-encoded fields,
        // while this call needs multipart fields next to an optional file; the path is always
        // joined to server_url.
        Builders.Any.B builder = Ion.with(_context).load(POST_REQ, _context.getString(R.string.server_url) + "update_profile").setTimeout(timeout);
        String[] params = {"email", u.getEmail(), "firstname", u.getFirstname(), "lastname", u.getLastname(),
                "phone", u.getPhone(), "suburb", u.getSuburb(), "country", u.getCountry(),
                "country_mobile_code", u.getCountry_mobile_code(), "country_code", u.getCountry_code(),
                "language", u.getLanguage(), "city", u.getCity()};
        // Same pair walk as request(), with null values sent as empty multipart fields.
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.setMultipartParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        String path = u.getNewprofilepicpath();
        // A null path or a path to a missing file sends the profile fields without an image part.
        if (path != null && new File(path).exists()) {
            builder.setMultipartFile("image", new File(path));
        }
        sendBearer(builder, 8);
    }

    public void changePassword(String oldPassword, String newPassword) {
        sendBearer(request(POST_REQ, "change_password", "old_password", oldPassword, "new_password", newPassword), 6);
    }

    public void callAVgRating() {
        sendBearer(request(GET_REQ, "avg_rating"), 23);
    }

    public void callEndRidemessageFlag(int flag) {
        sendBearer(request(POST_REQ, "end_ride_message_flag", "end_ride_flag", String.valueOf(flag)), 24);
    }

    public void getCorporateSelfBookingStatus() {
        sendBearer(request(GET_REQ, "self_booking_status"), 78);
    }

    public void getconfigurations() {
        sendBearer(request(GET_REQ, "configurations"), 83);
    }

    // ---------------- Booking ----------------

    public void getVehicles2(String languageId, String countryCode) {
        sendBearer(request(GET_REQ, "vehicles", "language_id", languageId, "country_code", countryCode), 10);
    }

    public void viewDrivers2(double lat, double lng) {
        sendBearer(request(GET_REQ, "nearby_drivers", "latitude", String.valueOf(lat), "longitude", String.valueOf(lng)), 44);
    }

    public void getPeakHOurCharges2(String countryCode) {
        sendBearer(request(GET_REQ, "peak_hour_charges", "country_code", countryCode), 25);
    }

    public void checkFare(CheckFareModal m) {
        // Uses the fields that fareParams flattens, the same first part that cabBook and
        // changeStops send.
        sendBearer(request(POST_REQ, "check_fare", array(fareParams(m))), 11);
    }

    /**
     * The fare request's fields, the fare's totals, the contact, the payment method (type + card
     * id), the amount to hold, the drivers already tried (comma separated), the client IP and the
     * booking PIN (empty unless the server asked for one with code 103).
     */
    public void cabBook(CheckFareModalRest.CheckFareData fare, CheckFareModal req, Ridermodal.UserDetail contact,
                        CreditCardModal payment, double holdAmount, String previousDriverIds, String ip, String pin) {
        // Starts from the fare request's pairs; a null fare or contact leaves those blocks out
        // entirely instead of sending empty values.
        List<String> p = fareParams(req);
        if (fare != null) {
            p.addAll(Arrays.asList("total_fare", fare.getTotal_fare(), "total_distance", fare.getTotal_distance(),
                    "total_travel_time", fare.getTotal_travel_time(), "country_id", fare.getCountry_id()));
        }
        if (contact != null) {
            p.addAll(Arrays.asList("firstname", contact.getFirstname(), "lastname", contact.getLastname(),
                    "email", contact.getEmail(), "phone", contact.getPhone()));
        }
        // With no payment method, cash is sent with card id "0"; hold_amount goes through
        // String.valueOf, so 250 is sent as "250.0".
        p.addAll(Arrays.asList("payment_method", paymentType(payment),
                "cc_id", payment == null ? "0" : payment.getId(),
                "hold_amount", String.valueOf(holdAmount), "previous_driver_ids", previousDriverIds,
                "ip", ip, "pin", pin));
        // A null previousDriverIds, ip or pin is sent as "" by request().
        sendBearer(request(POST_REQ, "book_cab", array(p)), 13);
    }

    /**
     * OSRM-style table between the two points, at maps_url + "table/v1/driving/...".
     */
    public void fetchDistanceMatrixOsmData(LatLng pickup, LatLng drop) {
        // Coordinates go longitude first: pickup (1.5, 2.5) and drop (3.5, 4.5) give
        // .../driving/2.5,1.5;4.5,3.5. Both points must be non-null.
        String url = _context.getString(R.string.maps_url) + "table/v1/driving/"
                + pickup.longitude + "," + pickup.latitude + ";" + drop.longitude + "," + drop.latitude
                + "?annotations=distance,duration";
        sendRequest(request(GET_REQ, url), 68);
    }

    /**
     * GET of a directions or distance-matrix URL built by the caller. Its callers ignore the id.
     */
    public void fetchRoute(String url) {
        // Any "|" between waypoints in url is sent as %7C by request().
        sendRequest(request(GET_REQ, url), 56);
    }

    // ---------------- Running booking ----------------

    public void getRunningBooking(String language) {
        sendBearer(request(GET_REQ, "running_bookings", "language", language), 27);
    }

    public void singlebookingDeatil(String bookingId, String language) {
        sendBearer(request(GET_REQ, "booking_detail", "booking_id", bookingId, "language", language), 30);
    }

    public void bookingDeatil(String bookingId, String language) {
        sendBearer(request(GET_REQ, "track_booking", "booking_id", bookingId, "language", language), 29);
    }

    /**
     * cancelBy is always 1 (the rider); skip asks the server to try the next driver.
     */
    public void cancelRideRequest(CabbookModalRest.CabbookModal booking, int cancelBy, boolean skip) {
        // A null booking throws NullPointerException here, before any request is built.
        sendBearer(request(POST_REQ, "cancel_ride_request", "booking_id", booking.getBooking_id(),
                "cancel_by", String.valueOf(cancelBy), "is_skip", String.valueOf(skip)), 67);
    }

    public void cancelPendingride(String bookingId, String language) {
        sendBearer(request(POST_REQ, "cancel_pending_ride", "booking_id", bookingId, "language", language), 28);
    }

    public void cancelTrip(String bookingId, String reason, boolean isPayable, String lat, String lng, String language) {
        sendBearer(request(POST_REQ, "cancel_trip", "booking_id", bookingId, "reason", reason,
                "is_payable", String.valueOf(isPayable), "latitude", lat, "longitude", lng, "language", language), 19);
    }

    public void callSos(String bookingId) {
        sendBearer(request(POST_REQ, "sos", "booking_id", bookingId), 22);
    }

    public void generateMaskNumber(String customerNo, String driverNo) {
        sendBearer(request(POST_REQ, "mask_number", "customer_number", customerNo, "driver_number", driverNo), 65);
    }

    public void changeStops(CheckFareModal m, String bookingId) {
        // Appends booking_id to the full fare field set, so the server receives the new stops
        // together with pickup, drop and cab type.
        List<String> p = fareParams(m);
        p.addAll(Arrays.asList("booking_id", bookingId));
        sendBearer(request(POST_REQ, "change_stops", array(p)), 72);
    }

    /**
     * No handler tests the id; 73 is not used by anything else.
     */
    public void updateStops(String bookingId, String stopsJson) {
        sendBearer(request(POST_REQ, "update_stops", "booking_id", bookingId, "stops", stopsJson), 73);
    }

    /**
     * No booking id: the server changes the rider's running booking.
     */
    public void changePaymentMethod(String type, String cardId) {
        sendBearer(request(POST_REQ, "change_payment_method", "type", type, "card_id", cardId), 71);
    }

    public void rateBooking(String bookingId, String rating, String feedback) {
        sendBearer(request(POST_REQ, "rate_booking", "booking_id", bookingId, "rating", rating, "feedback", feedback), 14);
    }

    public void addFavDriver(String driverId) {
        sendBearer(request(POST_REQ, "add_fav_driver", "driver_id", driverId), 34);
    }

    /**
     * The rider's favourite drivers (FavDriverModalRest).
     */
    public void getFavDrivers() {
        sendBearer(request(GET_REQ, "fav_drivers"), 35);
    }

    public void removeFavDriver(String driverId) {
        sendBearer(request(POST_REQ, "remove_fav_driver", "driver_id", driverId), 36);
    }

    // ---------------- Payments ----------------

    public void getMyCardList() {
        sendBearer(request(GET_REQ, "cards"), 48);
    }

    public void getCombankSessionId() {
        sendBearer(request(POST_REQ, "card_gateway_session"), 82);
    }

    public void addNewCard(CreditCardModal c) {
        // isdefault and card_type are sent exactly as the card holds them; a null value becomes
        // "".
        sendBearer(request(POST_REQ, "add_card", "isdefault", c.getIsdefault(), "TokenCustomerID", c.getTokenCustomerID(),
                "card_type", c.getCard_type()), 47);
    }

    public void verifyCard(CreditCardModal c, String pin) {
        sendBearer(request(POST_REQ, "verify_card", "card_id", c.getId(), "pin", pin), 70);
    }

    public void UpdateCard(CreditCardModal c, boolean isPaypalTokenSame, String ipAddress) {
        // used_type is sent by its name field, and a null used_type sends "" instead of failing.
        sendBearer(request(POST_REQ, "update_card", "id", c.getId(), "isdefault", c.getIsdefault(),
                "FirstName", c.getFirstName(), "LastName", c.getLastName(), "Name", c.getName(),
                "ExpiryMonth", c.getExpiryMonth(), "ExpiryYear", c.getExpiryYear(),
                "used_type", c.getUsed_type() == null ? "" : c.getUsed_type().name,
                "address_line1", c.getAddress_line1(), "address_city", c.getAddress_city(),
                "address_state", c.getAddress_state(), "address_country", c.getAddress_country(),
                "address_postcode", c.getAddress_postcode(), "CVN", c.getCVN(),
                "is_token_same", String.valueOf(isPaypalTokenSame), "ip", ipAddress), 54);
    }

    /**
     * Plain GET of an absolute URL (the client IP echo); the reply comes back under the given code.
     */
    public void fetchDataFromUrl(String url, int type) {
        // type is passed through as the requestCode, so the caller chooses which handler branch
        // sees the reply.
        sendRequest(request(GET_REQ, url), type);
    }

    public void deleteCard(CreditCardModal c) {
        sendBearer(request(POST_REQ, "delete_card", "card_id", c.getId()), 55);
    }

    public void deletePendingCard(CreditCardModal c) {
        // Reports under 55, the same id as deleteCard, so one handler for 55 serves both removals.
        sendBearer(request(POST_REQ, "delete_pending_card", "card_id", c.getId()), 55);
    }

    public void getPendingPayments() {
        sendBearer(request(GET_REQ, "pending_payments"), 61);
    }

    public void tripPay(String bookingId, String tipAmount, String cardId) {
        sendBearer(request(POST_REQ, "trip_pay", "booking_id", bookingId, "tip_amount", tipAmount, "card_id", cardId), 50);
    }

    public void rechargeWallet(String amount, String cardId) {
        sendBearer(request(POST_REQ, "wallet_recharge", "amount", amount, "card_id", cardId), 49);
    }

    public void getWalletHistory() {
        sendBearer(request(GET_REQ, "wallet_history"), 60);
    }

    /**
     * Mobile-cash page address; GET of the absolute URL the caller built.
     */
    public void getIFrameUrlFromMobitel(String url) {
        // Goes out through the two-argument sendRequest without either auth helper.
        sendRequest(request(GET_REQ, url), 79);
    }

    // ---------------- Promotions, referral, charity ----------------

    public void getRooozPromotions() {
        sendBearer(request(GET_REQ, "promotions"), 57);
    }

    public void getOtherPromotions() {
        sendBearer(request(GET_REQ, "other_promotions"), 58);
    }

    public void callReferallDetail() {
        sendBearer(request(GET_REQ, "referral_detail"), 31);
    }

    public void getReferralEarningSummary() {
        sendBearer(request(GET_REQ, "referral_summary"), 81);
    }

    /**
     * Dates as yyyy-MM-dd.
     */
    public void onRequestReferralEarningBreakdown(String fromDate, String toDate) {
        sendBearer(request(GET_REQ, "referral_breakdown", "from_date", fromDate, "to_date", toDate), 80);
    }

    public void getCharitiesAndCauses() {
        sendBearer(request(GET_REQ, "charities"), 63);
    }

    /**
     * causes is a JSON array like [{"cause_id":7,"charity_id":12}], or [] to deselect.
     */
    public void updateCharitiesAndCauses(String causes) {
        sendBearer(request(POST_REQ, "update_charities", "causes", causes), 66);
    }

    // ---------------- History, notifications, help ----------------

    public void upcomingBooking(String language) {
        // The three history lists differ only in path and id (16 upcoming, 17 completed, 18
        // cancelled), and each sends the language parameter.
        sendBearer(request(GET_REQ, "bookings/upcoming", "language", language), 16);
    }

    public void completedBooking(String language) {
        sendBearer(request(GET_REQ, "bookings/completed", "language", language), 17);
    }

    public void cancledBooking(String language) {
        sendBearer(request(GET_REQ, "bookings/cancelled", "language", language), 18);
    }

    public void getNotifications() {
        sendBearer(request(GET_REQ, "notifications"), 52);
    }

    public void gethelpTitleDetail(String titleId) {
        sendBearer(request(GET_REQ, "help_detail", "titleid", titleId), 51);
    }

    public void submitContactUs(String subject, String comment, String email, String userId) {
        sendBearer(request(POST_REQ, "contact_us", "subject", subject, "comment", comment, "email", email, "userid", userId), 64);
    }

    public void callAbout() {
        sendBearer(request(GET_REQ, "about"), 15);
    }

    /**
     * About_Frag treats every id but 15 as the terms; 26 is not used by anything else.
     */
    public void callTermsConditions() {
        sendBearer(request(GET_REQ, "terms"), 26);
    }

    // ---------------- Emergency ambulance (outside service, at web_url + "ambulance/...") ----------------

    /**
     * extra is always "" and is not sent.
     */
    public void callSuwaseriyaRegistration(String name, String phone, String extra) {
        // Only name and phone are sent, with no auth helper; the reply carries the app_id that
        // callForSuwaseriyaAmbulance sends.
        sendRequest(request(POST_REQ, _context.getString(R.string.web_url) + "ambulance/register", "firstname", name, "phone", phone), 76);
    }

    public void callForSuwaseriyaAmbulance(String appId, String longitude, String latitude) {
        // The order of the longitude and latitude arguments matches the parameter names, so
        // callers must pass longitude first.
        sendRequest(request(POST_REQ, _context.getString(R.string.web_url) + "ambulance/request",
                "app_id", appId, "longitude", longitude, "latitude", latitude), 77);
    }
}
