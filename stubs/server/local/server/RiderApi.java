// Local replacement of the backend's rider API (server_url = /rider/v2/): accounts, bookings, payments and
// the rest, kept in memory and computed from the requests; also the driver side played by the control methods.
package local.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static local.server.MapsApi.meters;
import static local.server.RiderServer.GSON;
import static local.server.RiderServer.Req;
import static local.server.RiderServer.Resp;
import static local.server.RiderServer.m;

/**
 * Serves the rider app's API from memory. handle admits a request that has a known Bearer token
 * or, for names in PUBLIC, the client's Basic header. route then dispatches on the endpoint name,
 * wraps each map it returns in the ok/err envelope (code 0 on success) and answers 404 when no
 * case matches. Users, tokens, OTPs, bookings and the seeded drivers live in this object's fields.
 * The synchronized control methods play the driver: they move a booking through statuses 0
 * pinging, 1 accepted, 3 arrived, 4 started and 5 completed (7 rider-cancelled, 10 dropped or
 * driver-cancelled), queue pushes that takePushes hands out per device token, and publish driver
 * events through PusherServer.
 */
class RiderApi {

    static final String IMG = RiderServer.WEB_URL + "img/";
    static final String CURRENCY = "LKR";
    /** Server time zone (minutes east of UTC), used when a request carries no utc_offset. */
    static final int SERVER_OFFSET = 330;
    static final String CLIENT_BASIC = "Basic " + Base64.getEncoder().encodeToString("rider-app:rider-secret".getBytes(StandardCharsets.UTF_8));
    static final Set<String> PUBLIC = Set.of("send_otp", "resend_otp", "verify_otp", "forgot_password", "login", "social_login",
            "register", "countries", "states", "help_categories", "check_app_version");
    static final int LATEST_VERSION_CODE = 1;
    static final String LATEST_VERSION_NAME = "1.0";
    static final int FREE_CANCEL_MINUTES = 5;
    /** How many drivers one ride request may be offered to in turn (the app re-books until then). */
    static final int MAX_ATTEMPTS = 3;
    /** Seconds a pinged driver has to answer (the app's pinging countdown); an unanswered ping then drops out. */
    static final int PING_SECONDS = 40;
    static final double STOP_CHARGE = 20, NIGHT_PERCENT = 10, REFERRAL_PERCENT = 5, CHARITY_PERCENT = 1, FREE_RIDE_MAX = 200;
    /** Peak periods, local time of the ride: start minute, end minute, percent. Night: 22:00 to 05:00. */
    static int[][] PEAKS = {{7 * 60, 9 * 60 + 30, 20}, {17 * 60, 19 * 60 + 30, 25}};
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final List<CabType> CABS = List.of(
            new CabType("1", "Tuk", "3", 50, 40, 100, 5, 2, 2),
            new CabType("2", "Mini", "4", 100, 55, 200, 8, 3, 3),
            new CabType("3", "Sedan", "4", 150, 70, 300, 10, 3, 4),
            new CabType("4", "Van", "8", 250, 100, 500, 15, 5, 5));
    /** Promo code → {0 = percent / 1 = flat amount, value}. */
    static final Map<String, double[]> PROMOS = new LinkedHashMap<>();
    static final Object[][] OTHER_PROMOS = {{"Coffee on us", "Show your trip receipt at partner cafes for a free coffee."},
            {"Weekend movies", "Ride to any partner cinema on weekends and get 2 tickets for 1."}};
    static final Object[][] CAUSES = {{1, "Education", "School supplies and meals for children", new Object[][]{{1, "Books for Children"}, {2, "School Meals Fund"}}},
            {2, "Health", "Care for rural communities", new Object[][]{{3, "Rural Clinics"}, {4, "Blood Bank Support"}}},
            {3, "Environment", "Greener cities and cleaner beaches", new Object[][]{{5, "Tree Planting"}, {6, "Beach Cleanup"}}}};
    static final String[][] HELP = {
            {"1", "Payments", "How is my fare calculated?"}, {"2", "Payments", "How do I add a card?"},
            {"3", "Rides", "How do I cancel a ride?"}, {"4", "Rides", "Can I add stops?"},
            {"5", "Account", "How do I change my password?"}, {"6", "Account", "How do referral rewards work?"}};
    static final List<Map<String, Object>> COUNTRIES = GSON.fromJson(
            new InputStreamReader(RiderApi.class.getResourceAsStream("/local/server/countries.json"), StandardCharsets.UTF_8),
            new TypeToken<List<Map<String, Object>>>() { }.getType());

    static {
        PROMOS.put("WELCOME10", new double[]{0, 10});
        PROMOS.put("FLAT50", new double[]{1, 50});
    }

    private final PusherServer pusher;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Booking> bookingList = new ArrayList<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, String> ambulanceIds = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private int nextUser = 1, nextBooking = 1001, nextCard = 1;

    RiderApi(PusherServer pusher) {
        this.pusher = pusher;
        String[][] d = {{"Kasun", "Perera", "Bajaj RE", "Bajaj", "WP QA-1201", "Green"}, {"Nimal", "Silva", "TVS King", "TVS", "WP QB-3344", "Yellow"},
                {"Ruwan", "Fernando", "Suzuki Alto", "Suzuki", "WP CAA-4521", "White"}, {"Saman", "Jayasinghe", "Suzuki Wagon R", "Suzuki", "WP CAB-7788", "Silver"},
                {"Chamara", "Dias", "Toyota Axio", "Toyota", "WP CAD-1010", "Black"}, {"Pradeep", "Kumara", "Toyota Prius", "Toyota", "WP CAE-2323", "Blue"},
                {"Asanka", "Wijesinghe", "Toyota KDH", "Toyota", "WP PH-5566", "White"}, {"Lahiru", "Bandara", "Nissan Caravan", "Nissan", "WP PJ-9090", "Grey"}};
        for (int i = 0; i < d.length; i++) {
            Driver dr = new Driver();
            dr.id = String.valueOf(501 + i);
            dr.firstname = d[i][0];
            dr.lastname = d[i][1];
            dr.model = d[i][2];
            dr.make = d[i][3];
            dr.plate = d[i][4];
            dr.color = d[i][5];
            dr.cab = CABS.get(i / 2);
            dr.phone = "07" + (71000000 + 1111 * (i + 1));
            dr.ratings.add(4.0 + (i % 10) / 10.0);
            drivers.add(dr);
        }
    }

    // ---------------- model ----------------

    static class CabType {
        final String id, name, seating;
        final double base, perKm, minimum, waiting, addWaitingMin, perMin;

        CabType(String id, String name, String seating, double base, double perKm, double minimum, double waiting, double addWaitingMin, double perMin) {
            this.id = id; this.name = name; this.seating = seating; this.base = base; this.perKm = perKm;
            this.minimum = minimum; this.waiting = waiting; this.addWaitingMin = addWaitingMin; this.perMin = perMin;
        }
    }

    static class User {
        String userid, firstname = "", lastname = "", email = "", phone = "", country_mobile_code = "", password = "", country = "",
                country_code = "", countryname = "", suburb = "", suburb_name = "", city = "", image = "", language = "1", loginfrom = "",
                referal_code = "", referred_by = "", device_id = "", device_token = "", is_self_book = "0";
        boolean do_twofactor, unverified;
        int end_ride_flag, free_rides, imageVersion;
        double wallet;
        final List<Double> ratings = new ArrayList<>();
        final Set<String> favDrivers = new HashSet<>(), sessions = new HashSet<>();
        final Map<Integer, Integer> charities = new LinkedHashMap<>();
        final List<Card> cards = new ArrayList<>();
        final List<Map<String, Object>> notifications = new ArrayList<>(), walletTx = new ArrayList<>();
    }

    static class Card {
        String id, created, first, last, number, month, year, isdefault = "NO", token, cardType, status = "PENDING", useType = "P",
                line1 = "", city = "", state = "", country = "", postcode = "";
        int code, attempts;
    }

    static class Driver {
        String id, firstname, lastname, phone, model, make, plate, color;
        CabType cab;
        double lat, lng;
        Booking busy;
        final List<Double> ratings = new ArrayList<>();
    }

    static class Booking {
        int id, status, payedSuccess = -1;
        User user;
        CabType cab;
        String bookingType = "V", pickup = "", drop = "", promo = "", payment = "CASH", ccId = "0", holding = "P", previous = "",
                stateCode = "", countryCode = "", reason = "";
        double[] from, to, last;
        List<Map<String, String>> stops = new ArrayList<>();
        long date, utcOffset = -1, acceptedAt, startedAt, pingedAt;
        boolean scheduled, paid, rated;
        String feedback = "";
        double traveledKm, tip;
        Driver driver, pinged;
        Map<String, Object> estimate, fare;
    }

    // ---------------- entry ----------------

    synchronized Resp handle(String name, Req r) {
        User u = bearer(r);
        boolean allowed = PUBLIC.contains(name) ? u != null || CLIENT_BASIC.equals(r.header("Authorization")) : u != null;
        if (!allowed) {
            return Resp.json(401, err(401, "Unauthorized: sign in again"));
        }
        Object reply = route(name, r, u);
        return reply == null ? Resp.json(404, err(404, "Unknown endpoint " + name)) : reply instanceof Resp ? (Resp) reply : Resp.json(reply);
    }

    private Object route(String name, Req r, User u) {
        switch (name) {
            case "send_otp": return sendOtp(r);
            case "resend_otp": return resendOtp(r);
            case "verify_otp": return verifyOtp(r);
            case "forgot_password": return forgotPassword(r);
            case "login": return login(r);
            case "social_login": return socialLogin(r);
            case "register": return register(r);
            case "logout":
                tokens.values().removeIf(x -> x == u);
                u.device_token = "";
                return ok("Logged out", null);
            case "countries": return ok("Countries", countries());
            case "states": return states(r.get("country_id"));
            case "help_categories": return helpCategories();
            case "help_detail": return helpDetail(r.get("titleid"));
            case "about": return ok("About", m("body", "<h2>Rider app " + LATEST_VERSION_NAME + "</h2><p>Book cabs in " + CABS.size()
                    + " classes, pay by card, wallet or cash, and track your driver live.</p>"));
            case "terms": return ok("Terms", m("body", "<h2>Terms and conditions</h2><p>Fares are estimates until the trip ends. Cancelling more than "
                    + FREE_CANCEL_MINUTES + " minutes after a driver accepts may be charged.</p>"));
            case "check_app_version": return m("code", 0, "error", false, "message", "Latest version", "data", m("version_name", LATEST_VERSION_NAME,
                    "version_code", String.valueOf(LATEST_VERSION_CODE), "version_desc", "Version " + LATEST_VERSION_NAME, "update_type", "OPTIONAL"));
            case "configurations": return ok("Configuration", m("pusher_key", PusherServer.KEY, "pusher_auth_url", RiderServer.WEB_URL + "pusher/auth",
                    "pusher_host", RiderServer.HOST, "pusher_port", RiderServer.PUSHER_PORT, "pusher_encrypted", false, "currency", CURRENCY,
                    "free_cancel_minutes", FREE_CANCEL_MINUTES, "server_time", Instant.now().getEpochSecond()));
            case "update_profile": return updateProfile(u, r);
            case "change_password":
                if (!u.password.equals(r.get("old_password"))) return err(2, "Your old password is incorrect");
                if (r.get("new_password").length() < 6) return err(3, "The new password needs at least 6 characters");
                u.password = r.get("new_password");
                return ok("Password changed", null);
            case "avg_rating": return m("code", 0, "error", false, "message", "Rating", "data", (float) avg(u.ratings),
                    "outstanding_balance", (float) outstanding(u), "refdata", refdata(u));
            case "end_ride_message_flag":
                u.end_ride_flag = "1".equals(r.get("end_ride_flag")) ? 1 : 0;
                return ok(u.end_ride_flag == 1 ? "End ride message on" : "End ride message off", null);
            case "self_booking_status": return ok("Self booking", m("is_self_book", u.is_self_book));
            case "vehicles":
                if (!"LK".equalsIgnoreCase(r.get("country_code"))) return err(2, "No cab service in country " + r.get("country_code"));
                List<Object> cabs = new ArrayList<>();
                CABS.forEach(c -> cabs.add(cabJson(c)));
                return ok("Cab types", cabs);
            case "nearby_drivers": return nearbyDrivers(MapsApi.point(r.get("latitude") + "," + r.get("longitude")));
            case "peak_hour_charges": return peakHours();
            case "check_fare": {
                Object est = estimate(u, r, null);
                return est instanceof Map && ((Map<?, ?>) est).containsKey("error") ? est : ok("Fare estimate", est);
            }
            case "book_cab": return bookCab(u, r);
            case "running_bookings": {
                List<Object> list = new ArrayList<>();
                for (Booking b : mine(u)) {
                    if (b.status == 0 && b.pinged != null && System.currentTimeMillis() - b.pingedAt > PING_SECONDS * 1000L) {
                        b.status = 10;
                        free(b);
                    }
                    if (!b.scheduled && (b.status == 0 || b.status == 1 || b.status == 3 || b.status == 4)) list.add(detail(b));
                }
                return m("code", 0, "error", false, "message", "Running bookings", "data", list);
            }
            case "booking_detail":
            case "track_booking": {
                // A shared tracking link lets any signed-in rider follow the booking.
                Booking b = name.equals("track_booking") ? booking(r.get("booking_id")) : own(u, r.get("booking_id"));
                return b == null ? err(2, "Booking not found") : m("code", 0, "error", false, "message", "Booking", "data", List.of(detail(b)));
            }
            case "cancel_ride_request": return cancelRideRequest(u, r);
            case "cancel_pending_ride": {
                Booking b = own(u, r.get("booking_id"));
                if (b == null || b.status == 7 || b.status == 10) return err(2, "This ride is already cancelled");
                if (b.status != 0) return err(3, "A driver has already accepted this ride");
                cancelByRider(b);
                return ok("Your ride request was cancelled", null);
            }
            case "cancel_trip": return cancelTrip(u, r);
            case "sos": {
                Booking b = own(u, r.get("booking_id"));
                if (b == null) return err(2, "Booking not found");
                messages.add(m("type", "SOS", "booking_id", b.id, "userid", u.userid, "at", now()));
                return ok("Emergency alert sent for booking #" + b.id + (b.driver == null ? "" : " (vehicle " + b.driver.plate + ")"), null);
            }
            case "mask_number": {
                long n = Math.abs((long) (r.get("customer_number") + "|" + r.get("driver_number")).hashCode()) % 10000000L;
                return ok("Masked number", m("twilio_number", "+9411" + String.format("%07d", n)));
            }
            case "change_stops": return changeStops(u, r);
            case "update_stops": {
                Booking b = own(u, r.get("booking_id"));
                if (b == null) return err(2, "Booking not found");
                b.stops = stops(r.get("stops"));
                return ok("Stops updated", null);
            }
            case "change_payment_method": return changePayment(u, r);
            case "rate_booking": {
                Booking b = own(u, r.get("booking_id"));
                if (b == null || b.status != 5) return err(3, "Only completed trips can be rated");
                if (b.rated) return err(2, "You already rated this trip");
                b.rated = true;
                b.feedback = r.get("feedback");
                b.driver.ratings.add(num(r.get("rating")));
                return ok("Thanks for rating your trip", null);
            }
            case "add_fav_driver": {
                Driver d = driver(r.get("driver_id"));
                if (d == null) return err(3, "Driver not found");
                if (!u.favDrivers.add(d.id)) return err(1, d.firstname + " is already a favourite driver");
                return ok(d.firstname + " added to favourite drivers", null);
            }
            case "remove_fav_driver":
                u.favDrivers.remove(r.get("driver_id"));
                return ok("Removed from favourite drivers", null);
            case "fav_drivers": {
                List<Object> list = new ArrayList<>();
                for (String id : u.favDrivers) {
                    Driver d = driver(id);
                    list.add(m("id", d.id, "driver_id", d.id, "firstname", d.firstname, "lastname", d.lastname, "phone_number", d.phone,
                            "image", IMG + "driver_" + d.id + ".png", "rating", String.format(Locale.ROOT, "%.1f", avg(d.ratings))));
                }
                return ok("Favourite drivers", list);
            }
            case "cards": return m("code", 0, "error", false, "message", "Cards", "refdata", refdata(u), "data", cardList(u));
            case "card_gateway_session": {
                String id = "SESSION" + hex(8);
                u.sessions.add(id);
                return m("result", "SUCCESS", "session", m("id", id));
            }
            case "add_card": return addCard(u, r);
            case "verify_card": return verifyCard(u, r);
            case "update_card": return updateCard(u, r);
            case "delete_card":
            case "delete_pending_card": {
                Card c = card(u, r.get("card_id"));
                if (c == null) return err(2, "Card not found");
                u.cards.remove(c);
                if ("YES".equals(c.isdefault) && !u.cards.isEmpty()) u.cards.get(0).isdefault = "YES";
                return ok("Card removed", null);
            }
            case "pending_payments": {
                List<Object> list = new ArrayList<>();
                pending(u).forEach(b -> list.add(pendingJson(b)));
                return m("code", 0, "error", false, "message", "Pending payments", "outstanding_balance", (float) outstanding(u), "data", list);
            }
            case "trip_pay": return tripPay(u, r);
            case "wallet_recharge": {
                double amount = num(r.get("amount"));
                Card c = card(u, r.get("card_id"));
                if (amount <= 0) return err(2, "Enter an amount to recharge");
                if (c == null || !"VERIFIED".equals(c.status)) return err(3, "Select a verified card");
                u.wallet += amount;
                tx(u, "RECHARGE", amount, c.id, "Recharge from card " + c.number);
                return m("code", 0, "error", false, "message", money(amount) + " added to your wallet", "data", f2(amount),
                        "outstanding_balance", (float) outstanding(u));
            }
            case "wallet_history": {
                List<Object> list = new ArrayList<>(u.walletTx);
                java.util.Collections.reverse(list);
                return m("code", 0, "error", false, "message", "Wallet history", "total_pages", 1, "data", list);
            }
            case "promotions": {
                List<Object> list = new ArrayList<>();
                PROMOS.forEach((code, p) -> list.add(m("title", code + ": " + (p[0] == 0 ? (int) p[1] + "% off" : money(p[1]) + " off"),
                        "description", "Enter " + code + " as promo code when you book.", "image", IMG + "promo_" + code + ".png",
                        "large_image", IMG + "promo_" + code + "_large.png", "created", LocalDate.now().toString())));
                return ok("Promotions", list);
            }
            case "other_promotions": {
                List<Object> list = new ArrayList<>();
                for (Object[] p : OTHER_PROMOS) {
                    list.add(m("title", p[0], "description", p[1], "image", IMG + "offer_" + list.size() + ".png",
                            "large_image", IMG + "offer_" + list.size() + "_large.png", "created", LocalDate.now().toString()));
                }
                return ok("Other promotions", list);
            }
            case "referral_detail": return m("code", 0, "error", false, "message", "Referral", "referaldetails", referral(u));
            case "referral_summary": return referralSummary(u);
            case "referral_breakdown": return referralBreakdown(u, r);
            case "charities": return ok("Causes", causes(u));
            case "update_charities": {
                Map<Integer, Integer> chosen = new LinkedHashMap<>();
                for (JsonElement e : GSON.fromJson(r.get("causes").isEmpty() ? "[]" : r.get("causes"), JsonArray.class)) {
                    int cause = e.getAsJsonObject().get("cause_id").getAsInt(), charity = e.getAsJsonObject().get("charity_id").getAsInt();
                    if (!charityIn(cause, charity)) return err(2, "Unknown charity " + charity + " for cause " + cause);
                    chosen.put(cause, charity);
                }
                u.charities.clear();
                u.charities.putAll(chosen);
                return ok(chosen.isEmpty() ? "You no longer support a charity" : "Your charity was updated", causes(u));
            }
            case "bookings/upcoming":
            case "bookings/completed":
            case "bookings/cancelled": {
                List<Object> list = new ArrayList<>();
                for (Booking b : mine(u)) {
                    boolean in = name.endsWith("upcoming") ? b.scheduled && b.status == 0
                            : name.endsWith("completed") ? b.status == 5 : b.status >= 7;
                    if (in) list.add(history(b));
                }
                java.util.Collections.reverse(list);
                return m("code", 0, "error", false, "message", "Bookings", "data", list);
            }
            case "notifications": {
                List<Object> list = new ArrayList<>(u.notifications);
                java.util.Collections.reverse(list);
                return ok("Notifications", list);
            }
            case "contact_us":
                if (r.get("subject").isEmpty() || r.get("comment").isEmpty()) return err(2, "Please enter a subject and a message");
                messages.add(m("type", "CONTACT", "userid", u.userid, "email", r.get("email"), "subject", r.get("subject"), "comment", r.get("comment"), "at", now()));
                return ok("Thanks, we received your message (ticket #" + messages.size() + ")", null);
            default: return null;
        }
    }

    // ---------------- envelopes and helpers ----------------

    static Map<String, Object> ok(String message, Object data) {
        return m("code", 0, "error", false, "message", message, "data", data);
    }

    static Map<String, Object> err(int code, String message) {
        return m("code", code, "error", true, "message", message);
    }

    private User bearer(Req r) {
        String a = r.header("Authorization");
        return a.startsWith("Bearer ") ? tokens.get(a.substring(7).trim()) : null;
    }

    static String f2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String money(double v) {
        return CURRENCY + " " + f2(v);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double avg(List<Double> l) {
        return l.stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.ofTotalSeconds(SERVER_OFFSET * 60)).format(DATE_TIME);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes(n)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private String otp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.startsWith("0") ? d.substring(1) : d;
    }

    Map<String, Object> setAccount(String login, boolean verified, boolean twoFactor) {
        User u = known(login);
        u.unverified = !verified;
        u.do_twofactor = twoFactor;
        return userJson(u);
    }

    Map<String, Object> account(String login) {
        User u = known(login);
        List<Object> cards = new ArrayList<>();
        for (Card c : u.cards) {
            cards.add(m("number", c.number, "cardType", c.cardType, "code", c.code, "status", c.status, "first", c.first, "city", c.city, "useType", c.useType));
        }
        return m("firstname", u.firstname, "email", u.email, "password", u.password, "wallet", u.wallet, "free_rides", u.free_rides,
                "cards", cards, "sessions", u.sessions.size());
    }

    void setBalance(String login, double wallet, int freeRides) {
        User u = known(login);
        u.wallet = wallet;
        u.free_rides = freeRides;
    }

    int[][] setPeaks(int[]... periods) {
        int[][] old = PEAKS;
        PEAKS = periods;
        return old;
    }

    private User known(String login) {
        User u = findUser(login);
        if (u == null) throw new IllegalArgumentException("No account " + login);
        return u;
    }

    /** Matches a login name: e-mail, local number, or number with the country code. */
    private User findUser(String login) {
        for (User u : users) {
            String local = digits(u.phone);
            if (u.email.equalsIgnoreCase(login.trim()) || (!local.isEmpty() && (digits(login).equals(local)
                    || digits(login).equals(digits(u.country_mobile_code) + local)))) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String code, String phone) {
        for (User u : users) {
            if (!digits(phone).isEmpty() && digits(u.phone).equals(digits(phone)) && digits(u.country_mobile_code).equals(digits(code))) return u;
        }
        return null;
    }

    // ---------------- accounts ----------------

    private Map<String, Object> withOtp(String message, String otp) {
        Map<String, Object> reply = ok(message, otp);
        reply.put("otp", otp);
        reply.put("OTP", otp);
        return reply;
    }

    private Object sendOtp(Req r) {
        if (digits(r.get("phone")).length() < 7) return err(2, "Enter a valid mobile number");
        if (byPhone(r.get("country_mobile_code"), r.get("phone")) != null) return err(3, "This mobile number is already registered");
        String otp = otp();
        otps.put("V|" + digits(r.get("country_mobile_code")) + "|" + digits(r.get("phone")), otp);
        return withOtp("OTP sent to " + r.get("country_mobile_code") + " " + r.get("phone"), otp);
    }

    private Object resendOtp(Req r) {
        String type = r.get("type").isEmpty() ? "V" : r.get("type");
        if (!type.equals("V") && byPhone(r.get("country_mobile_code"), r.get("phone")) == null) return err(2, "No account with this mobile number");
        String otp = otp();
        otps.put(type + "|" + digits(r.get("country_mobile_code")) + "|" + digits(r.get("phone")), otp);
        return withOtp("OTP sent again to " + r.get("country_mobile_code") + " " + r.get("phone"), otp);
    }

    private Object forgotPassword(Req r) {
        if (byPhone(r.get("country_mobile_code"), r.get("phone")) == null) return err(2, "No account with this mobile number");
        String otp = otp();
        otps.put("F|" + digits(r.get("country_mobile_code")) + "|" + digits(r.get("phone")), otp);
        return withOtp("OTP sent to reset your password", otp);
    }

    private Object verifyOtp(Req r) {
        String type = r.get("type").isEmpty() ? "V" : r.get("type");
        String key = type + "|" + digits(r.get("country_mobile_code")) + "|" + digits(r.get("phone"));
        if (!r.get("otp").equals(otps.get(key))) return err(2, "The OTP is not correct");
        if (type.equals("F")) {
            if (r.get("password").length() < 6) return err(3, "The new password needs at least 6 characters");
            byPhone(r.get("country_mobile_code"), r.get("phone")).password = r.get("password");
        }
        otps.remove(key);
        User owner = byPhone(r.get("country_mobile_code"), r.get("phone"));
        if (type.equals("V") && owner != null) owner.unverified = false;
        return ok(type.equals("F") ? "Your password was changed" : "Mobile number verified", null);
    }

    private Map<String, Object> session(User u, Req r, String message) {
        if (!r.get("device_token").isEmpty()) u.device_token = r.get("device_token");
        if (!r.get("device_id").isEmpty()) u.device_id = r.get("device_id");
        String token = hex(24).toLowerCase(Locale.ROOT);
        tokens.put(token, u);
        Map<String, Object> reply = ok(message, userJson(u));
        reply.put("oauth", m("access_token", token, "token_type", "Bearer"));
        reply.put("referaldetails", referral(u));
        if (u.do_twofactor) {
            String otp = otp();
            otps.put("T|" + digits(u.country_mobile_code) + "|" + digits(u.phone), otp);
            reply.put("otp", otp);
        }
        return reply;
    }

    private Object login(Req r) {
        User u = findUser(r.get("email"));
        if (u == null) return err(9, "No account found for " + r.get("email"));
        if (!u.password.equals(r.get("password"))) return err(2, "The password is not correct");
        if (u.unverified) return unverified(u, r);
        return session(u, r, "Welcome back, " + u.firstname);
    }

    /**
     * Code 3: the account's mobile number is not verified yet. The data echoes the sent password, since
     * the app verifies the number and then logs in again with this user.
     */
    private Object unverified(User u, Req r) {
        Map<String, Object> user = userJson(u);
        user.put("password", r.get("password"));
        Map<String, Object> reply = err(3, "Please verify your mobile number");
        reply.put("data", user);
        return reply;
    }

    private Object socialLogin(Req r) {
        User u = r.get("email").isEmpty() ? null : findUser(r.get("email"));
        if (u == null) {
            Map<String, Object> reply = err(1, "Please add your mobile number to finish signing up");
            reply.put("data", m("email", r.get("email"), "firstname", r.get("firstname"), "lastname", r.get("lastname"),
                    "image", r.get("image"), "loginfrom", r.get("loginfrom"), "password", r.get("password")));
            return reply;
        }
        if (u.unverified) return unverified(u, r);
        return session(u, r, "Welcome back, " + u.firstname);
    }

    private Object register(Req r) {
        if (!r.get("email").contains("@")) return err(2, "Enter a valid e-mail address");
        if (r.get("password").length() < 6) return err(3, "The password needs at least 6 characters");
        if (findUser(r.get("email")) != null) return err(4, "This e-mail address is already registered");
        if (byPhone(r.get("country_mobile_code"), r.get("phone")) != null) return err(5, "This mobile number is already registered");
        User referrer = null;
        if (!r.get("referal_code").isEmpty()) {
            for (User x : users) if (x.referal_code.equalsIgnoreCase(r.get("referal_code"))) referrer = x;
            if (referrer == null) return err(6, "The referral code " + r.get("referal_code") + " is not valid");
        }
        User u = new User();
        u.userid = String.valueOf(nextUser++);
        u.email = r.get("email");
        u.password = r.get("password");
        u.loginfrom = r.get("loginfrom");
        u.image = r.get("image");
        applyProfile(u, r);
        String name = u.firstname.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        u.referal_code = (name.length() > 4 ? name.substring(0, 4) : name) + (100 + Integer.parseInt(u.userid));
        if (referrer != null) {
            u.referred_by = referrer.userid;
            u.free_rides = 1;
        }
        users.add(u);
        return session(u, r, "Welcome, " + u.firstname);
    }

    /** Profile fields shared by register and update_profile; names of country and state from their ids. */
    private void applyProfile(User u, Req r) {
        u.firstname = r.get("firstname");
        u.lastname = r.get("lastname");
        // The local number, as login matches it; edit profile sends it after a dialling code, the old one after a country change.
        u.phone = r.get("phone");
        for (Map<String, Object> c : COUNTRIES) {
            String code = (String) c.get("country_mobile_code");
            if (u.phone.startsWith(code)) u.phone = u.phone.substring(code.length());
        }
        u.country_mobile_code = r.get("country_mobile_code");
        u.country = r.get("country");
        u.country_code = r.get("country_code");
        u.suburb = r.get("suburb");
        u.city = r.get("city");
        if (!r.get("language").isEmpty()) u.language = r.get("language");
        u.countryname = "";
        u.suburb_name = "";
        for (Map<String, Object> c : COUNTRIES) {
            if (c.get("id").equals(u.country)) u.countryname = (String) c.get("name");
            List<?> states = (List<?>) c.get("states");
            for (int i = 0; i < states.size(); i++) if (stateId(c, i).equals(u.suburb)) u.suburb_name = (String) states.get(i);
        }
    }

    private Object updateProfile(User u, Req r) {
        User other = findUser(r.get("email"));
        if (other != null && other != u) return err(4, "This e-mail address is already used by another account");
        if (!r.get("email").isEmpty()) u.email = r.get("email");
        applyProfile(u, r);
        if (r.get("image").startsWith("file:")) u.image = IMG + "profile_" + u.userid + "_" + (++u.imageVersion) + ".png";
        return ok("Profile updated", userJson(u));
    }

    private Map<String, Object> userJson(User u) {
        boolean social = !u.loginfrom.isEmpty() && !u.loginfrom.equals("N");
        return m("userid", u.userid, "firstname", u.firstname, "lastname", u.lastname, "email", u.email, "phone", u.phone,
                "country_mobile_code", u.country_mobile_code, "country", u.country, "country_code", u.country_code, "countryname", u.countryname,
                "suburb", u.suburb, "suburb_name", u.suburb_name, "city", u.city, "image", u.image.isEmpty() ? IMG + "profile_" + u.userid + ".png" : u.image,
                "language", u.language, "loginfrom", u.loginfrom, "referal_code", u.referal_code, "device_id", u.device_id,
                "device_token", u.device_token, "avg_rating", (float) avg(u.ratings), "outstanding_balance", (float) outstanding(u),
                "chapchapride", String.valueOf(u.free_rides), "chapchapmoney", f2(u.wallet), "end_ride_flag", u.end_ride_flag,
                "can_change_password", social ? "N" : "Y", "is_self_book", u.is_self_book, "do_twofactor", u.do_twofactor);
    }

    private Map<String, Object> refdata(User u) {
        return m("chapchapride", String.valueOf(u.free_rides), "chapchapmoney", f2(u.wallet));
    }

    private Map<String, Object> referral(User u) {
        return m("displaymessage", "Invite friends: they get a free ride (up to " + money(FREE_RIDE_MAX) + ") and you earn "
                        + (int) REFERRAL_PERCENT + "% of their fares in your wallet.",
                "sharemessage", "Sign up with my code " + u.referal_code + " and get your first ride free (up to " + money(FREE_RIDE_MAX) + ").",
                "note", "Rewards are added to your wallet when your friends complete trips.",
                "referral_image", IMG + "referral.png", "referral_image_large", IMG + "referral_large.png");
    }

    // ---------------- lookups ----------------

    private static String stateId(Map<String, Object> country, int index) {
        return (Integer.parseInt((String) country.get("id")) * 100 + index + 1) + "";
    }

    private List<Object> countries() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : COUNTRIES) {
            list.add(m("id", c.get("id"), "name", c.get("name"), "country_code", c.get("country_code"), "country_mobile_code", c.get("country_mobile_code")));
        }
        return list;
    }

    private Object states(String countryId) {
        for (Map<String, Object> c : COUNTRIES) {
            if (c.get("id").equals(countryId)) {
                List<?> names = (List<?>) c.get("states");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) list.add(m("id", stateId(c, i), "name", names.get(i)));
                return ok("States", list);
            }
        }
        return err(2, "Unknown country " + countryId);
    }

    private Object helpCategories() {
        Map<String, List<Object>> byCat = new LinkedHashMap<>();
        for (String[] h : HELP) byCat.computeIfAbsent(h[1], k -> new ArrayList<>()).add(m("titleid", h[0], "titlename", h[2]));
        List<Object> list = new ArrayList<>();
        byCat.forEach((title, help) -> list.add(m("title", title, "help", help)));
        return ok("Help", list);
    }

    private Object helpDetail(String id) {
        StringBuilder rates = new StringBuilder("<ul>");
        for (CabType c : CABS) {
            rates.append("<li>").append(c.name).append(": ").append(money(c.base)).append(" + ").append(money(c.perKm)).append("/km + ")
                    .append(money(c.perMin)).append("/min, at least ").append(money(c.minimum)).append("</li>");
        }
        rates.append("</ul>");
        switch (id) {
            case "1": return ok("Help", m("description", "<p>Fare = base + distance + time + " + money(STOP_CHARGE) + " per stop.</p>" + rates
                    + "<p>Peak hours 07:00-09:30 (+20%) and 17:00-19:30 (+25%); nights 22:00-05:00 (+" + (int) NIGHT_PERCENT + "%).</p>"));
            case "2": return ok("Help", m("description", "<p>Open Payment, add a card, then enter the 3 digits of the small verification charge.</p>"));
            case "3": return ok("Help", m("description", "<p>Cancelling is free while we look for a driver and for " + FREE_CANCEL_MINUTES
                    + " minutes after a driver accepts.</p>"));
            case "4": return ok("Help", m("description", "<p>Add up to 3 stops; each costs " + money(STOP_CHARGE) + ".</p>"));
            case "5": return ok("Help", m("description", "<p>Profile, Change password. Accounts from social sign-in have no password.</p>"));
            case "6": return ok("Help", m("description", "<p>You earn " + (int) REFERRAL_PERCENT + "% of every fare your friends pay.</p>"));
            default: return err(2, "Unknown help topic " + id);
        }
    }

    // ---------------- cab types, drivers, fares ----------------

    static CabType cab(String id) {
        for (CabType c : CABS) if (c.id.equals(id)) return c;
        return null;
    }

    private Driver driver(String id) {
        for (Driver d : drivers) if (d.id.equals(id)) return d;
        return null;
    }

    private static Map<String, Object> cabJson(CabType c) {
        return m("id", c.id, "name", c.name, "seating_capacity", c.seating, "base_fare", c.base, "per_km_charge", c.perKm,
                "minimum_charge", c.minimum, "waiting_charge", c.waiting, "additional_waiting_charge_min", c.addWaitingMin,
                "image_selected", IMG + "cab_" + c.id + "_selected.png", "image_unselected", IMG + "cab_" + c.id + ".png", "image_modified", "1");
    }

    /** Free drivers farther than 5 km away from a rider are placed around the rider (0.4 to 1 km away). */
    private void placeNear(double[] at) {
        for (int i = 0; i < drivers.size(); i++) {
            Driver d = drivers.get(i);
            if (d.busy == null && meters(at, new double[]{d.lat, d.lng}) > 5000) {
                double km = 0.4 + 0.3 * (i % 3), angle = i * Math.PI / 4;
                d.lat = at[0] + km / 111.0 * Math.cos(angle);
                d.lng = at[1] + km / (111.0 * Math.cos(Math.toRadians(at[0]))) * Math.sin(angle);
            }
        }
    }

    private Object nearbyDrivers(double[] at) {
        placeNear(at);
        List<Object> types = new ArrayList<>();
        for (CabType c : CABS) {
            List<Object> list = new ArrayList<>();
            for (Driver d : drivers) {
                double dist = meters(at, new double[]{d.lat, d.lng});
                if (d.cab == c && d.busy == null && dist <= 5000) {
                    // The app reads duration_minutes as hours: it scales the value by 60 into minutes.
                    list.add(m("id", d.id, "latitude", String.valueOf(d.lat), "longitude", String.valueOf(d.lng),
                            "duration_minutes", String.valueOf(Math.max(1, Math.round(MapsApi.seconds(dist) / 60.0)) / 60.0)));
                }
            }
            types.add(m("vehicleid", c.id, "driver", list));
        }
        return m("code", 0, "error", false, "message", "Drivers nearby", "is_fixed_fare_enabled", true, "data", types);
    }

    private Driver pickDriver(CabType c, double[] at, String excluded) {
        placeNear(at);
        Set<String> ex = new HashSet<>(List.of(excluded.split(",")));
        Driver best = null;
        for (Driver d : drivers) {
            if (d.cab == c && d.busy == null && !ex.contains(d.id)
                    && (best == null || meters(at, new double[]{d.lat, d.lng}) < meters(at, new double[]{best.lat, best.lng}))) {
                best = d;
            }
        }
        return best;
    }

    /** Today's current or next peak period in server time, as the app's peak table wants it. */
    private Object peakHours() {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.ofTotalSeconds(SERVER_OFFSET * 60));
        int minute = now.getHour() * 60 + now.getMinute();
        int[] p = PEAKS[PEAKS.length - 1];
        for (int[] x : PEAKS) {
            if (minute <= x[1]) {
                p = x;
                break;
            }
        }
        long midnight = now.toLocalDate().atStartOfDay().toEpochSecond(ZoneOffset.ofTotalSeconds(SERVER_OFFSET * 60));
        List<Object> cabs = new ArrayList<>();
        CABS.forEach(c -> cabs.add(cabJson(c)));
        return ok("Peak hours", m("start_date_timestamp", midnight + p[0] * 60L, "end_date_timestamp", midnight + p[1] * 60L,
                "server_offset", SERVER_OFFSET, "is_peak_enabled", "Y", "peak_percent", p[2], "cabtype", cabs));
    }

    /** Fare of a ride of km / minutes with n stops starting at epoch second when (local offset in minutes, -1 = server's). */
    static Map<String, Object> fare(CabType c, double km, double minutes, int stops, long when, long utcOffset, String promo) {
        int offset = utcOffset == -1 ? SERVER_OFFSET : (int) utcOffset;
        LocalDateTime local = LocalDateTime.ofEpochSecond(when, 0, ZoneOffset.ofTotalSeconds(offset * 60));
        int minute = local.getHour() * 60 + local.getMinute();
        double metered = c.perKm * km, time = c.perMin * minutes, stopCharge = STOP_CHARGE * stops;
        double actual = c.base + metered + time + stopCharge, subtotal = Math.max(actual, c.minimum);
        double peakPct = 0, nightPct = minute >= 22 * 60 || minute < 5 * 60 ? NIGHT_PERCENT : 0;
        for (int[] p : PEAKS) if (minute >= p[0] && minute <= p[1]) peakPct = p[2];
        double peak = subtotal * peakPct / 100, night = subtotal * nightPct / 100, before = subtotal + peak + night;
        double[] pr = PROMOS.get(promo.toUpperCase(Locale.ROOT));
        double discount = pr == null ? 0 : pr[0] == 0 ? before * pr[1] / 100 : Math.min(pr[1], before);
        return m("basefare", f2(c.base), "metered_charge", f2(metered), "time_charge", f2(time), "stop_charge", f2(stopCharge),
                "actual_fare", f2(actual), "minimum_charge", f2(c.minimum), "subtotal", f2(subtotal), "peak_hour_charge", f2(peak),
                "peakcharge_percent", f2(peakPct), "night_charge", f2(night), "nightcharge_percent", f2(nightPct),
                "price_before_discount", f2(before), "promocode_amount", f2(discount), "total_fare", f2(before - discount),
                "total_distance", f2(km), "total_journey_time", String.valueOf(Math.round(minutes)),
                "is_promocode_applied", pr == null ? "N" : "Y", "promocode_value", pr == null ? "0" : f2(pr[1]), "promocode_value_type", pr == null ? "" : pr[0] == 0 ? "P" : "F");
    }

    private static double routeKm(double[] from, List<Map<String, String>> stops, double[] to) {
        double m = 0;
        double[] last = from;
        for (Map<String, String> s : stops) {
            double[] p = {num(s.get("latitude")), num(s.get("longitude"))};
            m += meters(last, p);
            last = p;
        }
        return (m + meters(last, to)) / 1000;
    }

    static List<Map<String, String>> stops(String json) {
        if (json == null || json.trim().isEmpty()) return new ArrayList<>();
        List<Map<String, String>> list = GSON.fromJson(json, new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Map<String, String> s : list) s.putIfAbsent("arrived", "NO");
        return list;
    }

    private static double[] coords(String lat, String lng) {
        return lat.isEmpty() || lng.isEmpty() ? null : new double[]{num(lat), num(lng)};
    }

    /** check_fare: the CheckFareData of the request, or an error envelope. */
    private Object estimate(User u, Req r, CabType fallback) {
        CabType c = cab(r.get("cab_type"));
        if (c == null) c = fallback;
        if (c == null) return err(2, "Select a cab type");
        double[] from = coords(r.get("latitude_from"), r.get("longitude_from")), to = coords(r.get("latitude_to"), r.get("longitude_to"));
        if (from == null || to == null) return err(2, "Pickup and drop locations are needed");
        String promo = r.get("promocode");
        if (!promo.isEmpty() && !PROMOS.containsKey(promo.toUpperCase(Locale.ROOT))) return err(3, "The promo code " + promo + " is not valid");
        List<Map<String, String>> stops = stops(r.get("stops"));
        double km = routeKm(from, stops, to);
        long when = "true".equals(r.get("isscheduled")) && !r.get("bookingdate").isEmpty() ? (long) num(r.get("bookingdate")) : Instant.now().getEpochSecond();
        long offset = r.get("utc_offset").isEmpty() ? -1 : (long) num(r.get("utc_offset"));
        Map<String, Object> f = fare(c, km, km / MapsApi.SPEED_KMH * 60, stops.size(), when, offset, promo);
        Map<String, Object> d = m("pickup_address", r.get("pickupaddress"), "drop_address", r.get("dropaddress"),
                "total_travel_time", f.get("total_journey_time"), "is_night_charge", num((String) f.get("night_charge")) > 0 ? "Y" : "N",
                "is_peak_charge", num((String) f.get("peak_hour_charge")) > 0 ? "Y" : "N", "booking_cancel_time_duration", String.valueOf(FREE_CANCEL_MINUTES),
                "new_price_before_discount", f.get("price_before_discount"), "promocode", promo, "date", String.valueOf(when),
                "latitude_from", r.get("latitude_from"), "longitude_from", r.get("longitude_from"), "latitude_to", r.get("latitude_to"),
                "longitude_to", r.get("longitude_to"), "per_km_charge", f2(c.perKm), "waiting_charge", f2(c.waiting), "admin_charge", "0.00",
                "cancellation_charge", "0.00", "flag_fall", f2(c.base), "country_code", r.get("country_code"),
                "country_id", countryId(r.get("country_code")), "state_code", r.get("state_code"), "state_name", r.get("state_name"),
                "base_km", "0", "additional_waiting_charge_min", f2(c.addWaitingMin), "pickup_charge_per_km", "0", "trip_allowance", "0",
                "utc_offset", offset, "previous_cancellation_total", 0, "previous_cancellation", List.of());
        f.forEach(d::putIfAbsent);
        List<Booking> unpaid = pending(u);
        if (!unpaid.isEmpty()) d.put("pending", pendingJson(unpaid.get(0)));
        return d;
    }

    private static String countryId(String code) {
        for (Map<String, Object> c : COUNTRIES) if (c.get("country_code").equals(code)) return (String) c.get("id");
        return "";
    }

    // ---------------- bookings ----------------

    private List<Booking> mine(User u) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookingList) if (b.user == u) list.add(b);
        return list;
    }

    private Booking own(User u, String id) {
        Booking b = booking(id);
        return b != null && b.user == u ? b : null;
    }

    private Booking booking(String id) {
        for (Booking b : bookingList) if (String.valueOf(b.id).equals(id.trim())) return b;
        return null;
    }

    private List<Booking> pending(User u) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : mine(u)) if (b.fare != null && !b.paid) list.add(b);
        return list;
    }

    private double outstanding(User u) {
        double sum = 0;
        for (Booking b : pending(u)) sum += due(b);
        return sum;
    }

    private static double due(Booking b) {
        return num((String) b.fare.get("total_fare")) - num((String) b.fare.getOrDefault("free_ride", "0")) - num((String) b.fare.getOrDefault("wallet_pay", "0"));
    }

    private Object bookCab(User u, Req r) {
        Object est = estimate(u, r, null);
        if (((Map<?, ?>) est).containsKey("error")) return est;
        if (!pending(u).isEmpty()) return err(4, "Please pay your outstanding trip of " + money(outstanding(u)) + " first");
        @SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) est;
        String payment = r.get("payment_method").isEmpty() ? "CASH" : r.get("payment_method");
        Card card = card(u, r.get("cc_id"));
        if (payment.equals("CC") && (card == null || !"VERIFIED".equals(card.status))) return err(5, "Select a verified card");
        if (payment.equals("WALLET") && u.wallet < num((String) e.get("total_fare"))) return err(6, "Your wallet balance " + money(u.wallet) + " is too low for this ride");
        if (payment.equals("CORPORATE")) {
            if (r.get("pin").isEmpty()) return err(103, "Enter your corporate booking PIN");
            String phone = digits(u.phone);
            if (!r.get("pin").equals(phone.substring(Math.max(0, phone.length() - 4)))) return err(7, "The booking PIN is not correct");
        }
        Booking b = new Booking();
        b.user = u;
        b.cab = cab(r.get("cab_type"));
        b.bookingType = r.get("booking_type").isEmpty() ? "V" : r.get("booking_type");
        b.from = coords(r.get("latitude_from"), r.get("longitude_from"));
        b.to = coords(r.get("latitude_to"), r.get("longitude_to"));
        b.pickup = r.get("pickupaddress");
        b.drop = r.get("dropaddress");
        b.stops = stops(r.get("stops"));
        b.promo = r.get("promocode");
        b.payment = payment;
        b.ccId = payment.equals("CC") ? card.id : "0";
        b.date = Long.parseLong((String) e.get("date"));
        b.utcOffset = (long) e.get("utc_offset");
        b.stateCode = r.get("state_code");
        b.countryCode = r.get("country_code");
        b.estimate = e;
        b.scheduled = "true".equals(r.get("isscheduled")) && b.date > Instant.now().getEpochSecond() + 15 * 60;
        if (!b.scheduled) {
            b.previous = r.get("previous_driver_ids");
            Driver d = pickDriver(b.cab, b.from, b.previous);
            if (d == null) return err(2, "All " + b.cab.name + " drivers near you are busy. Please try again.");
            b.pinged = d;
            b.pingedAt = System.currentTimeMillis();
            d.busy = b;
            b.previous = b.previous.isEmpty() ? d.id : b.previous + "," + d.id;
        }
        b.id = nextBooking++;
        bookingList.add(b);
        return ok(b.scheduled ? "Ride scheduled" : "Looking for your driver", cabbook(b));
    }

    private Map<String, Object> cabbook(Booking b) {
        Card c = card(b.user, b.ccId);
        Driver d = b.pinged;
        Map<String, Object> j = m("booking_id", String.valueOf(b.id), "booking_type", b.bookingType, "booking_type_by_date", b.scheduled ? "S" : "N",
                "schedule_success_msg", b.scheduled ? "Your ride is scheduled for " + LocalDateTime.ofEpochSecond(b.date, 0,
                        ZoneOffset.ofTotalSeconds((int) (b.utcOffset == -1 ? SERVER_OFFSET : b.utcOffset) * 60)).format(DATE_TIME) : "",
                "latitude_from", String.valueOf(b.from[0]), "longitude_from", String.valueOf(b.from[1]),
                "latitude_to", String.valueOf(b.to[0]), "longitude_to", String.valueOf(b.to[1]), "pickupaddress", b.pickup, "dropaddress", b.drop,
                "payment_method", b.payment, "cc_id", b.ccId, "card_number", c == null ? "" : c.number, "card_name", c == null ? "" : c.first + " " + c.last,
                "card_expiry", c == null ? "" : c.month + "/" + c.year, "card_type", c == null ? "" : c.cardType,
                "stops", GSON.toJson(b.stops), "previous_driver_ids", b.previous, "total_attempts", MAX_ATTEMPTS);
        if (d != null) {
            j.putAll(m("latitude", String.valueOf(d.lat), "longitude", String.valueOf(d.lng), "firstname", d.firstname, "lastname", d.lastname,
                    "image", IMG + "driver_" + d.id + ".png", "taxi_model", d.model, "license_plate_no", d.plate,
                    "arrival_time", String.valueOf(Math.max(1, Math.round(MapsApi.seconds(meters(b.from, new double[]{d.lat, d.lng})) / 60.0)))));
        }
        return j;
    }

    private void free(Booking b) {
        if (b.driver != null && b.driver.busy == b) b.driver.busy = null;
        if (b.pinged != null && b.pinged.busy == b) b.pinged.busy = null;
    }

    private void cancelByRider(Booking b) {
        b.status = 7;
        free(b);
    }

    private Object cancelRideRequest(User u, Req r) {
        Booking b = own(u, r.get("booking_id"));
        if (b == null) return err(2, "Booking not found");
        if (b.status != 0 && b.status != 10) return err(3, "A driver has already accepted this ride");
        cancelByRider(b);
        boolean skip = "true".equals(r.get("is_skip"));
        return ok(skip ? "Trying another driver" : "Your ride request was cancelled", m("is_skip", skip, "bookingid", String.valueOf(b.id)));
    }

    private Object cancelTrip(User u, Req r) {
        Booking b = own(u, r.get("booking_id"));
        if (b == null) return err(2, "Booking not found");
        if (b.status == 4) return err(3, "The trip has already started");
        if (b.status != 1 && b.status != 3) return err(2, "This booking can no longer be cancelled");
        double charge = "true".equals(r.get("is_payable")) ? b.cab.minimum / 2 : 0;
        cancelByRider(b);
        b.reason = r.get("reason");
        b.fare = m("total_fare", f2(charge), "cancellation_charge", f2(charge), "admin_charge", "0.00");
        b.paid = charge == 0;
        return m("code", 0, "error", false, "message", charge > 0 ? "Trip cancelled; a cancellation charge of " + money(charge) + " applies" : "Trip cancelled",
                "data", "Trip cancelled", "new_data", m("cancellation_charge", f2(charge), "admin_charge", "0.00", "total_fare", f2(charge), "bookingid", String.valueOf(b.id)));
    }

    private Object changeStops(User u, Req r) {
        Booking b = own(u, r.get("booking_id"));
        if (b == null || b.status < 1 || b.status > 4) return err(2, "No running trip to change");
        Object est = estimate(u, r, b.cab);
        if (((Map<?, ?>) est).containsKey("error")) return est;
        @SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) est;
        b.stops = stops(r.get("stops"));
        b.to = coords(r.get("latitude_to"), r.get("longitude_to"));
        b.drop = r.get("dropaddress");
        b.estimate = e;
        return ok("Stops changed", m("subtotal", num((String) e.get("subtotal")), "latitude_to", r.get("latitude_to"),
                "longitude_to", r.get("longitude_to"), "dropaddress", b.drop, "stops", GSON.toJson(b.stops)));
    }

    private Object changePayment(User u, Req r) {
        Booking running = null;
        for (Booking b : mine(u)) if (b.status == 0 || b.status == 1 || b.status == 3 || b.status == 4) running = b;
        if (running == null) return err(2, "You have no running booking");
        String type = r.get("type");
        Card c = card(u, r.get("card_id"));
        if (type.equals("CC") && (c == null || !"VERIFIED".equals(c.status))) return err(3, "Select a verified card");
        if (type.equals("WALLET") && u.wallet < num((String) running.estimate.get("total_fare"))) return err(6, "Your wallet balance " + money(u.wallet) + " is too low for this ride");
        running.payment = type;
        running.ccId = type.equals("CC") ? c.id : "0";
        return ok("Payment method changed to " + type, m("defaultType", type, "credit_card_details", type.equals("CC") ? cardJson(c) : null));
    }

    private Map<String, Object> detail(Booking b) {
        Card c = card(b.user, b.ccId);
        Driver d = b.driver != null ? b.driver : b.pinged;
        Map<String, Object> fare = new LinkedHashMap<>(b.fare != null ? b.fare : b.estimate);
        fare.putAll(m("tolls", List.of(), "drop_address", b.drop, "lat_to", String.valueOf(b.to[0]), "lng_to", String.valueOf(b.to[1])));
        return m("bookingid", String.valueOf(b.id), "bookingtype", b.bookingType, "cityid", b.stateCode, "pickuplat", String.valueOf(b.from[0]),
                "pickuplng", String.valueOf(b.from[1]), "droplat", String.valueOf(b.to[0]), "droplng", String.valueOf(b.to[1]),
                "pickupaddress", b.pickup, "dropaddress", b.drop, "promocode", b.promo, "canceltimeduration", String.valueOf(FREE_CANCEL_MINUTES),
                "bookingdate", String.valueOf(b.date), "holding_status", b.holding, "cc_id", b.ccId, "card_number", c == null ? "" : c.number,
                "card_name", c == null ? "" : c.first + " " + c.last, "card_expiry", c == null ? "" : c.month + "/" + c.year,
                "card_type", c == null ? "" : c.cardType, "payment_method", b.payment, "status", b.status, "payedSuccess", b.payedSuccess,
                "stops", GSON.toJson(b.stops), "fare_details", fare, "driver_detail", d == null ? null : m("bookingid", String.valueOf(b.id),
                        "driverid", d.id, "drivername", d.firstname + " " + d.lastname, "driverphone", d.phone, "driverimg", IMG + "driver_" + d.id + ".png",
                        "cabtype", d.cab.name, "cabname", d.cab.name, "cabid", d.plate, "cabphoto", IMG + "car_" + d.id + ".png", "cabcolor", d.color,
                        "cabmake", d.make, "platenumber", d.plate, "driverlat", String.valueOf(d.lat), "driverlng", String.valueOf(d.lng),
                        "driverrating", (float) avg(d.ratings), "isfavdriver", b.user.favDrivers.contains(d.id) ? 1 : 0));
    }

    private Map<String, Object> history(Booking b) {
        Map<String, Object> f = b.fare != null ? b.fare : b.estimate;
        Driver d = b.driver;
        Card c = card(b.user, b.ccId);
        Map<String, Object> h = m("booking_id", b.id, "status", b.status, "booking_date_timestamp", b.date, "booking_type", b.bookingType,
                "driver_id", d == null ? 0 : Long.parseLong(d.id), "driver_fname", d == null ? "" : d.firstname, "driver_lname", d == null ? "" : d.lastname,
                "driver_rating", d == null ? 0 : (float) avg(d.ratings), "latitude_from", String.valueOf(b.from[0]), "longitude_from", String.valueOf(b.from[1]),
                "latitude_to", String.valueOf(b.to[0]), "longitude_to", String.valueOf(b.to[1]), "total_time", f.get("total_journey_time"),
                "pick_up_charge", "0.00", "payment_method", b.payment, "ispaid", b.paid ? 1 : 0, "is_rating", b.rated ? 1 : 0,
                "isfavdriver", d != null && b.user.favDrivers.contains(d.id) ? 1 : 0, "pickupaddress", b.pickup, "dropaddress", b.drop,
                "car_type", b.cab.name, "car_make", d == null ? "" : d.make, "car_model", d == null ? "" : d.model,
                "car_image", d == null ? "" : IMG + "car_" + d.id + ".png", "car_license_plate_no", d == null ? "" : d.plate,
                "car_type_icon", IMG + "cab_" + b.cab.id + ".png", "car_color_name", d == null ? "" : d.color, "car_color_code", d == null ? null : d.color.toLowerCase(Locale.ROOT),
                "cc_id", Long.parseLong(b.ccId), "credit_card_number", c == null ? "" : c.number, "toll_charges", "0.00", "toll_surcharge", "0.00",
                "tip_surcharge", "0.00", "surcharge_value", "0.00", "tolls", List.of(), "cancel_charge", f.getOrDefault("cancellation_charge", "0.00"),
                "tip_amount", f2(b.tip), "additional_waiting_charge", "0.00", "cancel_allowed", b.status == 0);
        if (b.status >= 7) h.put("total_fare", h.get("cancel_charge"));
        f.forEach(h::putIfAbsent);
        return h;
    }

    private Map<String, Object> pendingJson(Booking b) {
        return m("bookingid", String.valueOf(b.id), "driverid", b.driver == null ? "" : b.driver.id, "booking_type", b.bookingType,
                "pickup_address", b.pickup, "drop_address", b.drop, "total_fare", f2(due(b)), "booking_date", String.valueOf(b.date),
                "status", b.status, "cc_id", b.ccId, "payment_method", b.payment);
    }

    private Object tripPay(User u, Req r) {
        Booking b = own(u, r.get("booking_id"));
        if (b == null || b.fare == null) return err(2, "Booking not found");
        if (b.paid) return err(1, "This trip is already paid");
        Card c = card(u, r.get("card_id"));
        boolean points = r.get("card_id").equals("-1");
        // The app's local ids: -2 cash and -3 company settle a booking paid that way, as complete() settles them.
        boolean settled = r.get("card_id").equals(b.payment.equals("CASH") ? "-2" : b.payment.equals("CORPORATE") ? "-3" : "");
        double tip = Math.max(0, num(r.get("tip_amount"))), amount = due(b) + tip;
        if (points && u.wallet < amount) return err(3, "Your wallet balance " + money(u.wallet) + " is too low for " + money(amount));
        if (!points && !settled && (c == null || !"VERIFIED".equals(c.status))) return err(3, "Select a verified card");
        if (points) {
            u.wallet -= amount;
            tx(u, "PAYMENT", amount, "", "Trip #" + b.id);
        }
        b.tip = tip;
        b.paid = true;
        b.payedSuccess = 1;
        return m("code", 0, "error", false, "message", money(amount) + " paid with " + (points ? "points" : settled ? b.payment.toLowerCase(Locale.ROOT) : "card " + c.number), "data", f2(amount),
                "outstanding_balance", (float) outstanding(u));
    }

    // ---------------- cards, wallet ----------------

    private Card card(User u, String id) {
        for (Card c : u.cards) if (c.id.equals(id)) return c;
        return null;
    }

    private List<Object> cardList(User u) {
        List<Object> list = new ArrayList<>();
        u.cards.forEach(c -> list.add(cardJson(c)));
        return list;
    }

    private static Map<String, Object> cardJson(Card c) {
        return m("id", c.id, "created", c.created, "FirstName", c.first, "LastName", c.last, "Name", c.first + " " + c.last,
                "Number", c.number, "ExpiryMonth", c.month, "ExpiryYear", c.year, "ExpiryYearFull", "20" + c.year, "isdefault", c.isdefault,
                "use_type", c.useType, "TokenCustomerID", c.token, "card_type", c.cardType, "status", c.status,
                "address_line1", c.line1, "address_city", c.city, "address_state", c.state, "address_country", c.country, "address_postcode", c.postcode);
    }

    private Map<String, Object> cardReply(User u, Card c, String message) {
        return m("code", 0, "error", false, "message", message, "refdata", refdata(u), "data", List.of(cardJson(c)));
    }

    /** A new or changed card waits for the 3 digits of a small verification charge. */
    private String verification(Card c) {
        c.status = "PENDING";
        c.code = 100 + random.nextInt(900);
        c.attempts = 0;
        return "We charged " + CURRENCY + " " + c.code / 100 + "." + String.format("%02d", c.code % 100)
                + " to your card: enter the digits " + c.code + " to verify it.";
    }

    private Object addCard(User u, Req r) {
        String session = r.get("TokenCustomerID");
        if (!u.sessions.remove(session)) return err(2, "The card session is not valid; please try again");
        Card c = new Card();
        c.id = String.valueOf(nextCard++);
        c.created = now();
        c.token = session;
        c.cardType = r.get("card_type").isEmpty() ? "VISA" : r.get("card_type");
        c.first = u.firstname;
        c.last = u.lastname;
        c.number = "XXXX-XXXX-XXXX-" + String.format("%04d", Math.abs(session.hashCode()) % 10000);
        LocalDate exp = LocalDate.now().plusYears(3);
        c.month = String.format("%02d", exp.getMonthValue());
        c.year = String.format("%02d", exp.getYear() % 100);
        if ("YES".equals(r.get("isdefault")) || u.cards.isEmpty()) {
            u.cards.forEach(x -> x.isdefault = "NO");
            c.isdefault = "YES";
        }
        u.cards.add(c);
        return cardReply(u, c, verification(c));
    }

    private Object verifyCard(User u, Req r) {
        Card c = card(u, r.get("card_id"));
        if (c == null) return err(2, "Card not found");
        if (!"VERIFIED".equals(c.status)) {
            if (!r.get("pin").equals(String.valueOf(c.code))) {
                c.attempts++;
                Map<String, Object> reply = err(3, c.attempts >= 2 ? "Verification failed twice; add the card again" : "The amount is not correct");
                reply.put("data", m("attempts", String.valueOf(c.attempts), "id", c.id));
                return reply;
            }
            c.status = "VERIFIED";
        }
        return ok("Card verified", m("attempts", String.valueOf(c.attempts), "id", c.id));
    }

    private Object updateCard(User u, Req r) {
        Card c = card(u, r.get("id"));
        if (c == null) return err(2, "Card not found");
        c.first = r.get("FirstName");
        c.last = r.get("LastName");
        c.month = r.get("ExpiryMonth");
        c.year = r.get("ExpiryYear");
        c.useType = r.get("used_type").isEmpty() ? c.useType : r.get("used_type");
        c.line1 = r.get("address_line1");
        c.city = r.get("address_city");
        c.state = r.get("address_state");
        c.country = r.get("address_country");
        c.postcode = r.get("address_postcode");
        if ("YES".equals(r.get("isdefault"))) {
            u.cards.forEach(x -> x.isdefault = "NO");
            c.isdefault = "YES";
        }
        return cardReply(u, c, "false".equals(r.get("is_token_same")) ? verification(c) : "Card updated");
    }

    private void tx(User u, String type, double amount, String cardTx, String comment) {
        u.walletTx.add(m("wallet_transactionid", String.valueOf(u.walletTx.size() + 1), "card_transactionid", cardTx, "transaction_type", type,
                "amount", f2(amount), "free_ride", "0", "transactionat", now(), "comment", comment));
    }

    // ---------------- referral, charity ----------------

    private Object referralSummary(User u) {
        int refs = 0, trips = 0;
        for (User x : users) {
            if (x.referred_by.equals(u.userid)) {
                refs++;
                for (Booking b : mine(x)) if (b.status == 5) trips++;
            }
        }
        double earned = 0, month = 0;
        for (Map<String, Object> t : u.walletTx) {
            if ("REFERRAL".equals(t.get("transaction_type"))) {
                earned += num((String) t.get("amount"));
                if (((String) t.get("transactionat")).startsWith(LocalDate.now().toString().substring(0, 7))) month += num((String) t.get("amount"));
            }
        }
        return m("error", false, "code", 0, "message", "Referral summary", "data", m("firstname", u.firstname, "lastname", u.lastname,
                "refcount", String.valueOf(refs), "driver", u.userid, "amount", f2(earned), "tripcount", String.valueOf(trips),
                "paid_by_muve", f2(earned), "balance", f2(u.wallet), "monthly_earning", (int) Math.round(month)));
    }

    private Object referralBreakdown(User u, Req r) {
        LocalDate from = LocalDate.parse(r.get("from_date")), to = LocalDate.parse(r.get("to_date"));
        List<Object> details = new ArrayList<>();
        int rides = 0, referees = 0;
        double total = 0;
        for (User x : users) {
            if (!x.referred_by.equals(u.userid)) continue;
            referees++;
            int trips = 0;
            double amount = 0;
            for (Booking b : mine(x)) {
                LocalDate day = LocalDateTime.ofEpochSecond(b.date, 0, ZoneOffset.ofTotalSeconds(SERVER_OFFSET * 60)).toLocalDate();
                if (b.status == 5 && !day.isBefore(from) && !day.isAfter(to)) {
                    trips++;
                    amount += num((String) b.fare.get("total_fare")) * REFERRAL_PERCENT / 100;
                }
            }
            rides += trips;
            total += amount;
            details.add(m("referee", x.firstname + " " + x.lastname, "tripCount", String.valueOf(trips), "Amount", f2(amount), "DateRange", from + " - " + to));
        }
        return m("error", false, "code", 0, "message", "Referral earnings", "data",
                m("details", details, "totalrides", String.valueOf(rides), "totalrefrees", referees, "totalAmmount", f2(total)));
    }

    private static boolean charityIn(int cause, int charity) {
        for (Object[] c : CAUSES) {
            if ((int) c[0] == cause) for (Object[] ch : (Object[][]) c[3]) if ((int) ch[0] == charity) return true;
        }
        return false;
    }

    private List<Object> causes(User u) {
        String month = LocalDate.now().toString().substring(0, 7);
        List<Object> list = new ArrayList<>();
        for (Object[] c : CAUSES) {
            int cause = (int) c[0];
            double earned = 0;
            for (Booking b : bookingList) {
                if (b.status == 5 && b.user.charities.containsKey(cause) && LocalDateTime.ofEpochSecond(b.date, 0, ZoneOffset.UTC).toString().startsWith(month)) {
                    earned += num((String) b.fare.get("total_fare")) * CHARITY_PERCENT / 100;
                }
            }
            List<Object> charities = new ArrayList<>();
            for (Object[] ch : (Object[][]) c[3]) {
                charities.add(m("id", ch[0], "name", ch[1], "is_selected", Integer.valueOf((int) ch[0]).equals(u.charities.get(cause)) ? 1 : 0));
            }
            list.add(m("cause_id", cause, "cause_name", c[1], "cause_description", c[2], "logo", IMG + "cause_" + cause + ".png",
                    "current_month_earning", f2(earned), "charity", charities));
        }
        return list;
    }

    // ---------------- outside services served here ----------------

    synchronized Object ambulance(String action, Req r) {
        if (action.equals("register")) {
            String phone = digits(r.get("phone"));
            if (phone.isEmpty()) return m("error", true, "message", "phone is required");
            String id = ambulanceIds.computeIfAbsent(phone, p -> String.valueOf(ambulanceIds.size() + 1));
            return List.of(m("app_id", id, "firstname", r.get("firstname")));
        }
        if (!ambulanceIds.containsValue(r.get("app_id"))) return m("status", "ERROR", "message", "Unknown app_id");
        double[] at = {num(r.get("latitude")), num(r.get("longitude"))};
        messages.add(m("type", "AMBULANCE", "app_id", r.get("app_id"), "at", now()));
        return m("status", "OK", "request_id", messages.size(), "message", "Ambulance requested near " + MapsApi.nearestName(at));
    }

    synchronized String webPage(String path, Req r) {
        String title = path.replaceAll("^/|\\.php$", "").replace('/', ' ').replace('-', ' ').replace('_', ' ');
        String body;
        if (path.startsWith("/live_tracking")) {
            Booking b = booking(r.get("trip_id"));
            body = b == null ? "Trip " + r.get("trip_id") + " not found." : "Trip #" + b.id + ", status " + b.status + ": " + b.pickup + " to " + b.drop
                    + (b.driver == null ? "" : ". Driver " + b.driver.firstname + " (" + b.driver.plate + ") at " + b.driver.lat + ", " + b.driver.lng);
        } else if (path.startsWith("/mcash/page")) {
            body = "Mobile cash payment, reference " + r.get("ref") + ".";
        } else {
            body = "Local page for " + (title.isEmpty() ? "home" : title) + ".";
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    // ---------------- pushes, Pusher ----------------

    /** Queues the data message {"message": {"details": {...}}} for the rider's device token ("" if none) and keeps it as a notification. */
    private void push(Booking b, String type, String title, String alert, Map<String, Object> extra) {
        Map<String, Object> details = m("notification_type", type, "booking_id", String.valueOf(b.id), "title", title, "alert_message", alert);
        details.putAll(extra);
        b.user.notifications.add(m("title", title, "notification", alert, "created", now()));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", GSON.toJson(m("details", details)));
        pushes.computeIfAbsent(b.user.device_token, k -> new ArrayList<>()).add(data);
    }

    synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> list = pushes.remove(token);
        return list == null ? new ArrayList<>() : list;
    }

    private void driverEvent(Driver d, String event, double[] target) {
        Map<String, Object> payload = m("userid", d.id, "latitude", d.lat, "longitude", d.lng);
        if (target != null) {
            payload.put("timemodel", GSON.toJson(MapsApi.distanceMatrix(List.of(new double[]{d.lat, d.lng}), List.of(target))));
        }
        pusher.publish("private-driver_" + d.id, event, payload);
    }

    // ---------------- control (the driver app) ----------------

    private Booking controlled(String id) {
        Booking b = booking(id);
        if (b == null) throw new IllegalArgumentException("No booking " + id);
        return b;
    }

    private static void expect(Booking b, int... states) {
        for (int s : states) if (b.status == s) return;
        throw new IllegalStateException("Booking " + b.id + " has status " + b.status);
    }

    private Map<String, Object> driverFields(Booking b) {
        Driver d = b.driver;
        return m("driver_id", d.id, "name", d.firstname + " " + d.lastname, "phone", d.phone, "image", IMG + "driver_" + d.id + ".png",
                "vehicle_type", d.cab.name, "vehicle_id", d.plate, "cab_type", d.cab.name, "cab_name", d.model, "cab_id", d.plate,
                "cab_photo", IMG + "car_" + d.id + ".png", "cab_color", d.color, "car_make", d.make, "plate_number", d.plate,
                "driver_latitude", String.valueOf(d.lat), "driver_longitude", String.valueOf(d.lng), "rating", (float) avg(d.ratings),
                "isfavdriver", b.user.favDrivers.contains(d.id) ? 1 : 0, "booking_date", String.valueOf(b.date),
                "booking_date_timestamp", String.valueOf(b.date), "pikupaddress", b.pickup, "dropaddress", b.drop,
                "from_latitude", String.valueOf(b.from[0]), "from_longitude", String.valueOf(b.from[1]),
                "to_latitude", String.valueOf(b.to[0]), "to_longitude", String.valueOf(b.to[1]),
                "payment_method", b.payment, "cc_id", b.ccId, "stops", b.stops);
    }

    synchronized List<Map<String, Object>> controlBookings() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Booking b : bookingList) list.add(controlJson(b));
        return list;
    }

    private Map<String, Object> controlJson(Booking b) {
        Map<String, Object> j = detail(b);
        j.putAll(m("rider_id", b.user.userid, "rider_name", b.user.firstname + " " + b.user.lastname, "device_token", b.user.device_token,
                "scheduled", b.scheduled, "paid", b.paid, "cab_type", b.cab.id, "feedback", b.feedback));
        return j;
    }

    synchronized Map<String, Object> accept(String id) {
        Booking b = controlled(id);
        expect(b, 0);
        Driver d = b.pinged != null ? b.pinged : pickDriver(b.cab, b.from, "");
        if (d == null) throw new IllegalStateException("No free " + b.cab.name + " driver");
        b.driver = d;
        d.busy = b;
        b.status = 1;
        b.holding = "C";
        b.acceptedAt = System.currentTimeMillis();
        push(b, "accept", "Ride accepted", d.firstname + " accepted your ride and is on the way", driverFields(b));
        driverEvent(d, "client-driverlocation", null);
        driverEvent(d, "client-driverarrive", b.from);
        return controlJson(b);
    }

    synchronized Map<String, Object> move(String id, double lat, double lng) {
        Booking b = controlled(id);
        expect(b, 1, 3, 4);
        Driver d = b.driver;
        d.lat = lat;
        d.lng = lng;
        if (b.status == 4) {
            b.traveledKm += meters(b.last, new double[]{lat, lng}) / 1000;
            b.last = new double[]{lat, lng};
        }
        driverEvent(d, "client-driverlocation", null);
        if (b.status == 1) driverEvent(d, "client-driverarrive", b.from);
        if (b.status == 4) driverEvent(d, "client-driverdrop", nextPoint(b));
        return controlJson(b);
    }

    private double[] nextPoint(Booking b) {
        for (Map<String, String> s : b.stops) if (!"YES".equals(s.get("arrived"))) return new double[]{num(s.get("latitude")), num(s.get("longitude"))};
        return b.to;
    }

    synchronized Map<String, Object> arrive(String id) {
        Booking b = controlled(id);
        expect(b, 1);
        b.status = 3;
        b.driver.lat = b.from[0];
        b.driver.lng = b.from[1];
        driverEvent(b.driver, "client-driverlocation", null);
        driverEvent(b.driver, "client-driverarrive", b.from);
        push(b, "ongoing_notification", "Driver arrived", b.driver.firstname + " has arrived at " + b.pickup, m());
        return controlJson(b);
    }

    synchronized Map<String, Object> startTrip(String id) {
        Booking b = controlled(id);
        expect(b, 1, 3);
        b.status = 4;
        b.startedAt = System.currentTimeMillis();
        b.driver.lat = b.from[0];
        b.driver.lng = b.from[1];
        b.last = b.from;
        driverEvent(b.driver, "client-driverlocation", null);
        push(b, "trip_started", "Trip started", "Your trip has started", m("stops", b.stops));
        return controlJson(b);
    }

    synchronized Map<String, Object> reachStop(String id) {
        Booking b = controlled(id);
        expect(b, 4);
        Map<String, String> stop = null;
        for (Map<String, String> s : b.stops) if (stop == null && !"YES".equals(s.get("arrived"))) stop = s;
        if (stop == null) throw new IllegalStateException("Booking " + id + " has no stop left");
        stop.put("arrived", "YES");
        double[] at = {num(stop.get("latitude")), num(stop.get("longitude"))};
        b.traveledKm += meters(b.last, at) / 1000;
        b.last = at;
        b.driver.lat = at[0];
        b.driver.lng = at[1];
        driverEvent(b.driver, "client-driverlocation", null);
        push(b, "stop_reached", "Stop reached", "You reached " + stop.get("address"), m("stops", b.stops, "reached_address", stop.get("address"),
                "dropaddress", b.drop, "to_latitude", String.valueOf(b.to[0]), "to_longitude", String.valueOf(b.to[1]), "subtotal", b.estimate.get("subtotal")));
        return controlJson(b);
    }

    /** Ends the trip at the drop: fare from the distance driven and the trip time (at least the time the distance takes at average speed). */
    synchronized Map<String, Object> complete(String id) {
        Booking b = controlled(id);
        expect(b, 4);
        b.traveledKm += meters(b.last, b.to) / 1000;
        b.last = b.to;
        b.driver.lat = b.to[0];
        b.driver.lng = b.to[1];
        double minutes = Math.max((System.currentTimeMillis() - b.startedAt) / 60000.0, b.traveledKm / MapsApi.SPEED_KMH * 60);
        Map<String, Object> f = fare(b.cab, b.traveledKm, minutes, b.stops.size(), b.startedAt / 1000, b.utcOffset, b.promo);
        User u = b.user;
        double total = num((String) f.get("total_fare")), free = 0, wallet = 0;
        if (u.free_rides > 0) {
            free = Math.min(total, FREE_RIDE_MAX);
            u.free_rides--;
        }
        if (b.payment.equals("WALLET")) {
            wallet = Math.min(u.wallet, total - free);
            u.wallet -= wallet;
            if (wallet > 0) tx(u, "PAYMENT", wallet, "", "Trip #" + b.id);
        }
        f.putAll(m("free_ride", f2(free), "wallet_pay", f2(wallet), "admin_charge", "0.00", "cancellation_charge", "0.00", "pick_up_charge", f.get("basefare")));
        b.fare = f;
        b.status = 5;
        b.paid = b.payment.equals("CASH") || b.payment.equals("CORPORATE");
        b.payedSuccess = b.paid ? 1 : 0;
        b.driver.busy = null;
        u.ratings.add(5.0);
        if (!u.referred_by.isEmpty()) {
            for (User ref : users) {
                if (ref.userid.equals(u.referred_by)) {
                    double reward = total * REFERRAL_PERCENT / 100;
                    ref.wallet += reward;
                    tx(ref, "REFERRAL", reward, "", "Trip of " + u.firstname);
                }
            }
        }
        driverEvent(b.driver, "client-driverlocation", null);
        push(b, "completed", "Trip completed", "Your trip has been completed. Fare " + money(total), m("dropaddress", b.drop,
                "to_latitude", String.valueOf(b.to[0]), "to_longitude", String.valueOf(b.to[1]), "actual_fare", f.get("actual_fare"),
                "minimum_charge", f.get("minimum_charge"), "finalfare", f.get("total_fare"), "subtotal", f.get("subtotal"),
                "total_time", f.get("total_journey_time"), "total_distance", f.get("total_distance"), "night_charge", f.get("night_charge"),
                "nightcharge_percent", f.get("nightcharge_percent"), "peak_hour_charge", f.get("peak_hour_charge"),
                "peakcharge_percent", f.get("peakcharge_percent"), "basefare", f.get("basefare"), "kmcharges", f.get("metered_charge"),
                "timefare", f.get("time_charge"), "admin_charge", "0.00", "toll_charges", "0.00", "toll_surcharge", "0.00", "tip_surcharge", "0.00",
                "surcharge_value", "0.00", "tolls", "[]", "promocodeval", f.get("promocode_amount"), "free_ride", f.get("free_ride"),
                "wallet_pay", f.get("wallet_pay"), "payedSuccess", b.payedSuccess, "cancellation_charges_applied", "N", "stops", b.stops,
                "payment_method", b.payment, "cc_id", b.ccId));
        return controlJson(b);
    }

    /** The driver cancels: a rejection while pinging (driver_cancelled), else driver_accepted_cancel without charge. */
    synchronized Map<String, Object> driverCancel(String id) {
        Booking b = controlled(id);
        expect(b, 0, 1, 3, 4);
        boolean pinging = b.status == 0;
        free(b);
        b.status = 10;
        if (pinging) {
            push(b, "driver_cancelled", "Driver unavailable", "Sorry, all drivers around you are busy. Please try again.", m());
        } else {
            push(b, "driver_accepted_cancel", "Ride cancelled", "Your ride has been cancelled by the driver.",
                    m("cancellation_charges_applied", "N", "reason", "Cancelled by driver"));
        }
        return controlJson(b);
    }
}
