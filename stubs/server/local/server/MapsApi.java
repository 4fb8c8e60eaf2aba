// Local replacement of the backend: the map web services the app calls under maps_url (directions, distance matrix,
// OSRM table, geocoding, place search and details), computed from the coordinates and places.json.
package local.server;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static local.server.RiderServer.GSON;
import static local.server.RiderServer.m;

class MapsApi {

    /** Average city speed used for all durations, km/h. */
    static final double SPEED_KMH = 30;

    static final List<Map<String, Object>> PLACES = GSON.fromJson(
            new InputStreamReader(MapsApi.class.getResourceAsStream("/local/server/places.json"), StandardCharsets.UTF_8),
            new TypeToken<List<Map<String, Object>>>() { }.getType());

    static Map<String, Object> handle(String path, RiderServer.Req r) {
        if (path.startsWith("directions/")) {
            return directions(r);
        }
        if (path.startsWith("distancematrix/")) {
            return distanceMatrix(points(r.get("origins")), points(r.get("destinations")));
        }
        // Unlike OSRM, which returns only durations unless the annotations parameter asks for
        // distances, this always returns both matrices, built from straight-line distances at
        // SPEED_KMH; each coordinate arrives as lng,lat and is swapped to lat,lng.
        if (path.startsWith("table/")) {
            // table/v1/driving/lng,lat;lng,lat : square matrices of metres and seconds.
            List<double[]> pts = new ArrayList<>();
            for (String s : path.substring(path.lastIndexOf('/') + 1).split(";")) {
                String[] ll = s.split(",");
                pts.add(new double[]{Double.parseDouble(ll[1]), Double.parseDouble(ll[0])});
            }
            List<List<Double>> distances = new ArrayList<>(), durations = new ArrayList<>();
            for (double[] a : pts) {
                List<Double> d = new ArrayList<>(), t = new ArrayList<>();
                for (double[] b : pts) {
                    d.add((double) Math.round(meters(a, b)));
                    t.add((double) seconds(meters(a, b)));
                }
                distances.add(d);
                durations.add(t);
            }
            return m("code", "Ok", "distances", distances, "durations", durations);
        }
        if (path.startsWith("geocode/")) {
            if (!r.get("latlng").isEmpty()) {
                double[] at = point(r.get("latlng"));
                // Reverse geocoding always returns exactly one result, the nearest entry of
                // places.json however far away it is, whereas Google can return several results or
                // ZERO_RESULTS.
                Map<String, Object> p = PLACES.stream().min(Comparator.comparingDouble(pl -> meters(at, latLng(pl)))).get();
                return m("status", "OK", "results", List.of(result(p)));
            }
            List<Object> found = new ArrayList<>();
            // Forward geocoding finds only places.json entries whose name and address contain the
            // text, case-insensitively, rather than geocoding arbitrary addresses as Google does.
            search(r.get("address")).forEach(p -> found.add(result(p)));
            return m("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "results", found);
        }
        if (path.startsWith("place/autocomplete/")) {
            List<Map<String, Object>> hits = search(r.get("input"));
            if (!r.get("location").isEmpty()) {
                double[] near = point(r.get("location"));
                // The location only sorts the substring matches nearest first and never adds or
                // drops a prediction, whereas Google uses it to bias which predictions come back.
                hits.sort(Comparator.comparingDouble(pl -> meters(near, latLng(pl))));
            }
            List<Object> predictions = new ArrayList<>();
            for (Map<String, Object> p : hits) {
                predictions.add(m("description", p.get("name") + ", " + p.get("address"), "place_id", p.get("place_id"),
                        "structured_formatting", m("main_text", p.get("name"), "secondary_text", p.get("address")),
                        "types", List.of("establishment")));
            }
            return m("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
        }
        if (path.startsWith("place/details/")) {
            String id = r.get("placeid").isEmpty() ? r.get("place_id") : r.get("placeid");
            for (Map<String, Object> p : PLACES) {
                if (p.get("place_id").equals(id)) {
                    return m("status", "OK", "result", result(p));
                }
            }
            return m("status", "NOT_FOUND");
        }
        return m("status", "INVALID_REQUEST", "error_message", "Unknown service " + path);
    }

    /** Route origin → waypoints → destination: one leg per pair, one straight step per leg. */
    private static Map<String, Object> directions(RiderServer.Req r) {
        List<double[]> pts = new ArrayList<>();
        pts.add(point(r.get("origin")));
        // The via: prefix is stripped, so such a point still ends a leg, though Google gives via:
        // waypoints no leg of their own. Parts without a digit, such as plain addresses or an
        // empty waypoints value, are dropped rather than geocoded.
        for (String w : r.get("waypoints").split("\\|")) {
            if (w.matches(".*\\d.*")) {
                pts.add(point(w.replace("via:", "")));
            }
        }
        pts.add(point(r.get("destination")));
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i + 1 < pts.size(); i++) {
            double[] a = pts.get(i), b = pts.get(i + 1);
            double d = meters(a, b);
            // Each leg is a single straight step along the great circle, with its duration at
            // SPEED_KMH, rather than a road route.
            Map<String, Object> step = m("distance", distance(d), "duration", duration(d), "start_location", loc(a),
                    "end_location", loc(b), "polyline", m("points", encode(List.of(a, b))), "travel_mode", "DRIVING");
            legs.add(m("distance", distance(d), "duration", duration(d), "start_location", loc(a), "end_location", loc(b),
                    "start_address", nearestName(a), "end_address", nearestName(b), "steps", List.of(step)));
        }
        return m("status", "OK", "geocoded_waypoints", List.of(), "routes",
                List.of(m("summary", "Direct", "legs", legs, "overview_polyline", m("points", encode(pts)))));
    }

    static Map<String, Object> distanceMatrix(List<double[]> origins, List<double[]> destinations) {
        if (origins.isEmpty() || destinations.isEmpty()) {
            return m("status", "INVALID_REQUEST", "rows", List.of());
        }
        List<Object> rows = new ArrayList<>();
        for (double[] o : origins) {
            List<Object> elements = new ArrayList<>();
            for (double[] d : destinations) {
                double dist = meters(o, d);
                // Every pair gets status OK, so no element here reports NOT_FOUND or ZERO_RESULTS
                // as Google's elements can.
                elements.add(m("status", "OK", "distance", distance(dist), "duration", duration(dist)));
            }
            rows.add(m("elements", elements));
        }
        List<String> o = new ArrayList<>(), d = new ArrayList<>();
        origins.forEach(p -> o.add(nearestName(p)));
        destinations.forEach(p -> d.add(nearestName(p)));
        return m("status", "OK", "origin_addresses", o, "destination_addresses", d, "rows", rows);
    }

    private static List<Map<String, Object>> search(String input) {
        String q = input.toLowerCase(Locale.ROOT).trim();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : PLACES) {
            if (!q.isEmpty() && (p.get("name") + " " + p.get("address")).toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(p);
            }
        }
        return hits;
    }

    private static Map<String, Object> result(Map<String, Object> p) {
        List<Object> components = List.of(
                m("long_name", p.get("name"), "short_name", p.get("name"), "types", List.of("point_of_interest")),
                m("long_name", p.get("city"), "short_name", p.get("city"), "types", List.of("locality", "political")),
                m("long_name", p.get("state"), "short_name", p.get("state_code"), "types", List.of("administrative_area_level_1", "political")),
                m("long_name", p.get("country"), "short_name", p.get("country_code"), "types", List.of("country", "political")));
        return m("place_id", p.get("place_id"), "name", p.get("name"), "formatted_address", p.get("name") + ", " + p.get("address"),
                "geometry", m("location", loc(latLng(p))), "address_components", components,
                "utc_offset", ((Number) p.get("utc_offset")).intValue(), "types", List.of("point_of_interest"));
    }

    static String nearestName(double[] at) {
        Map<String, Object> p = PLACES.stream().min(Comparator.comparingDouble(pl -> meters(at, latLng(pl)))).get();
        return meters(at, latLng(p)) < 1000 ? p.get("name") + ", " + p.get("address") : String.format(Locale.ROOT, "%.5f, %.5f", at[0], at[1]);
    }

    private static double[] latLng(Map<String, Object> p) {
        return new double[]{((Number) p.get("lat")).doubleValue(), ((Number) p.get("lng")).doubleValue()};
    }

    private static Map<String, Object> loc(double[] p) {
        return m("lat", p[0], "lng", p[1]);
    }

    static double[] point(String s) {
        String[] ll = s.split(",");
        return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
    }

    /** "lat,lng|lat,lng"; empty parts skipped. */
    private static List<double[]> points(String s) {
        List<double[]> list = new ArrayList<>();
        for (String part : s.split("\\|")) {
            if (part.contains(",")) {
                list.add(point(part));
            }
        }
        return list;
    }

    static Map<String, Object> distance(double meters) {
        return m("text", String.format(Locale.ROOT, "%.1f km", meters / 1000), "value", Math.round(meters));
    }

    static Map<String, Object> duration(double meters) {
        long s = seconds(meters), min = Math.max(1, Math.round(s / 60.0));
        return m("text", min + (min == 1 ? " min" : " mins"), "value", s);
    }

    static long seconds(double meters) {
        return Math.round(meters / (SPEED_KMH / 3.6));
    }

    /** Haversine distance in metres. */
    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline (1e5 precision, zig-zag deltas in 5-bit chunks). */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
