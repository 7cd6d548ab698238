/*
 * Stand-in for the bank's servers: the location services (CSAPI) of the map screen: the branches
 * and ATMs closest to a point (ClosestPOIs), of the categories asked for, nearest first (distance
 * and radius in metres), a page at a time; and the places whose address holds a text
 * (GeocodedAddresses). The points of interest are the data file's "branches".
 */
package standin.bank;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocationHandlers implements BankServer.HandlerModule {

    /** Points per page when the request sets no limit. */
    static final int PAGE = 20;

    @Override
    public void register(BankServer server) {
        server.route("*", "/csapi/ClosestPOIs", this::closestPois);
        server.route("*", "/csapi/GeocodedAddresses", this::geocodedAddresses);
    }

    private static List<JSONObject> branches(Request r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = r.bank().root().optJSONArray("branches");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    /** Distance in metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int number(String text, int fallback) {
        try {
            return text == null || text.trim().isEmpty() ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Xml result(int value, String info, boolean more) {
        return Xml.el("Result").add("Value", value).add("Info", info).add("HasMoreData", more);
    }

    Answer closestPois(Request r) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.param("latitude"));
            lon = Double.parseDouble(r.param("longitude"));
        } catch (RuntimeException e) {
            return Xml.el("ClosestPOIs").add(result(-1, "Indique latitud y longitud", false)).answer();
        }
        String filter = r.param("filter") != null ? r.param("filter") : "";
        List<String> categories = filter.trim().isEmpty() ? null : Arrays.asList(filter.split(","));
        double radius = number(r.param("radius"), 0);
        int limit = number(r.param("limit"), PAGE);
        int startAt = Math.max(0, number(r.param("startAt"), 0));

        List<JSONObject> found = new ArrayList<JSONObject>();
        List<Double> distances = new ArrayList<Double>();
        for (JSONObject b : branches(r)) {
            if (categories != null && !categories.contains(b.optString("category"))) {
                continue;
            }
            double d = distance(lat, lon, b.optDouble("latitude"), b.optDouble("longitude"));
            if (radius > 0 && d > radius) {
                continue;
            }
            int at = 0;
            while (at < distances.size() && distances.get(at) <= d) {
                at++;
            }
            found.add(at, b);
            distances.add(at, d);
        }
        Xml list = Xml.el("PoiList");
        int end = Math.min(found.size(), startAt + limit);
        for (int i = startAt; i < end; i++) {
            JSONObject b = found.get(i);
            Xml poi = Xml.el("Poi").add("IdPoi", b.optString("id")).add("Category", b.optString("category"))
                    .add("Latitude", b.optDouble("latitude")).add("Longitude", b.optDouble("longitude"))
                    .add("Country", "VE");
            attribute(poi, "distance", Long.toString(Math.round(distances.get(i))));
            for (String key : new String[] {"name", "address1", "address2", "locality", "zip", "telephone", "codoficina"}) {
                if (!b.optString(key).isEmpty()) {
                    attribute(poi, key, b.optString(key));
                }
            }
            list.add(poi);
        }
        return Xml.el("ClosestPOIs").add(result(0, found.isEmpty() ? "No hay puntos cercanos" : "OK", end < found.size()))
                .add(list).answer();
    }

    private static void attribute(Xml poi, String name, String value) {
        poi.add(Xml.el("PoiAttribute").add("Name", name).add("Value", value));
    }

    Answer geocodedAddresses(Request r) {
        String text = r.param("address") != null ? r.param("address").trim().toLowerCase(Locale.ROOT) : "";
        if (text.length() < 3) {
            return Xml.el("GeocodedAddresses").add(result(-1, "Indique al menos tres letras de la dirección", false)).answer();
        }
        Xml data = Xml.el("GeocodedAddresses");
        List<String> seen = new ArrayList<String>();
        for (JSONObject b : branches(r)) {
            String where = (b.optString("address1") + ", " + b.optString("address2") + ", " + b.optString("locality"));
            if (!where.toLowerCase(Locale.ROOT).contains(text) || seen.contains(where)) {
                continue;
            }
            seen.add(where);
            double lat = b.optDouble("latitude");
            double lon = b.optDouble("longitude");
            data.add(Xml.el("GeocodedAddress").add("Address1", b.optString("address1"))
                    .add("Address2", b.optString("address2") + ", " + b.optString("locality"))
                    .add("Description", where)
                    .add(Xml.el("Position")
                            .add(Xml.el("Latitude").add("Degrees", lat).add("Radians", Math.toRadians(lat)))
                            .add(Xml.el("Longitude").add("Degrees", lon).add("Radians", Math.toRadians(lon)))));
        }
        return Xml.el("GeocodedAddressesResponse").add(result(0, "OK", false)).add(data).answer();
    }
}
