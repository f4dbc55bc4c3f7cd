// Stand-in for the app's backend server: the map and location calls (shops near a point for the sign
// maps, a shop's sign activities, the user's located point, a city's business districts), and a small
// stand-in of AMap's route service (the search SDK's /v3/direction/* queries, AMap web-service JSON),
// whose routes run from the query's origin to its destination along the stored roads and bus lines.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.ApiError;
import static standin.StandInServer.CODE_FAIL;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;

final class MapRoutes {

    private MapRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/api/shop/query_list_forsign.json", r -> nearShops(s, r));
        s.route("/api/shop/query_signlist_byshop.json", r -> shopSigns(s, r));
        s.route("/api/me/updatepoint.json", r -> updatePoint(r));
        s.route("/api/busi/query_areabusi_list.json", r -> districts(s, r));
        s.route("/v3/direction/transit/integrated", r -> amapRoute(s, r, 1));
        s.route("/v3/direction/driving", r -> amapRoute(s, r, 2));
        s.route("/v3/direction/walking", r -> amapRoute(s, r, 3));
    }

    /** Metres between two points (lat, lng in degrees). */
    static int metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b)));
    }

    /** R.parseNearbyShops: the shops within maxDis of (x = lat, y = lng), nearest first. */
    static JsonObject nearShops(StandInServer s, StandInServer.Req r) {
        double lat = r.dbl("x", 0), lng = r.dbl("y", 0);
        int maxDis = r.intg("maxDis", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("shops")) {
            JsonObject shop = e.getAsJsonObject();
            int dis = metres(lat, lng, shop.get("x").getAsDouble(), shop.get("y").getAsDouble());
            if (maxDis <= 0 || dis <= maxDis) {
                JsonObject o = StandInServer.copy(shop, "id", "name", "address", "x", "y");
                o.addProperty("dis", dis);
                found.add(o);
            }
        }
        found.sort((a, b) -> Integer.compare(a.get("dis").getAsInt(), b.get("dis").getAsInt()));
        JsonArray items = new JsonArray();
        found.forEach(items::add);
        JsonObject reply = page(items, r);
        reply.getAsJsonObject("result").addProperty("hasnext", false);
        return reply;
    }

    /** A.signList: the sign activities of one shop that have not ended. */
    static JsonObject shopSigns(StandInServer s, StandInServer.Req r) {
        String shopId = r.str("shopId", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("signActs")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("shopId").getAsString().equals(shopId)
                    && a.get("signActEndTime").getAsLong() > System.currentTimeMillis()) {
                JsonObject o = new JsonObject();
                o.add("signId", a.get("signActId"));
                o.add("signTitle", a.get("title"));
                o.add("type", a.get("signActTypeId"));
                o.add("signMaxMoney", a.get("signActMaxMo"));
                o.add("signEndTime", a.get("signActEndTime"));
                o.add("logoId", a.get("signActPhoId"));
                o.add("signCount", a.get("compCount"));
                list.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** Keeps the signed-in user's located point (x = lat, y = lng), city, district and WiFi node. */
    static JsonObject updatePoint(StandInServer.Req r) {
        JsonObject u = r.requireUser();
        if (!r.has("x") || !r.has("y")) {
            throw new ApiError(CODE_FAIL, "\u7f3a\u5c11\u4f4d\u7f6e"); // "no position"
        }
        u.addProperty("lat", r.dbl("x", 0));
        u.addProperty("lng", r.dbl("y", 0));
        for (String k : new String[] {"cityName", "areaName", "hardEquiId"}) {
            if (r.has(k)) {
                u.addProperty(k, r.str(k, ""));
            }
        }
        return ok(null);
    }

    /** The business districts ("busi") of the cities whose name or code matches cityName. */
    static JsonObject districts(StandInServer s, StandInServer.Req r) {
        String name = r.str("cityName", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("cities")) {
            JsonObject c = e.getAsJsonObject();
            String cityName = c.get("name").getAsString(), code = c.get("code").getAsString();
            if (name.isEmpty() || name.startsWith(cityName) || cityName.startsWith(name) || code.equals(name)) {
                JsonObject o = new JsonObject();
                o.add("cityId", c.get("id"));
                o.add("cityName", c.get("name"));
                o.add("cityCode", c.get("code"));
                o.add("busiList", c.has("busi") ? c.get("busi").deepCopy() : new JsonArray());
                list.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    // ------------------------------------------------------------ AMap route service stand-in

    private static String at(double lng, double lat) {
        return String.format("%.6f,%.6f", lng, lat);
    }

    /** A line "lng,lat;lng,lat" and its length in metres. */
    private static JsonObject leg(String key, String name, double[] from, double[] to) {
        JsonObject o = new JsonObject();
        int dis = metres(from[1], from[0], to[1], to[0]);
        o.addProperty(key, name);
        o.addProperty("instruction", (name.isEmpty() ? "" : "\u6cbf" + name) + "\u884c\u8fdb" + dis + "\u7c73"); // "along X go N m"
        // Orientation is always east here, even for legs that run west, north or south, and action
        // stays empty, whereas AMap gives each step its real heading and manoeuvre.
        o.addProperty("orientation", "\u4e1c"); // "east"
        o.addProperty("distance", String.valueOf(dis));
        // Duration assumes a fixed 5 m/s here, so a 1000 m leg takes 200 s; AMap estimates it from
        // the road and the travel mode.
        o.addProperty("duration", String.valueOf(dis / 5));
        o.addProperty("polyline", at(from[0], from[1]) + ";" + at(to[0], to[1]));
        o.addProperty("action", "");
        o.addProperty("assistant_action", "");
        return o;
    }

    private static int dis(JsonArray steps) {
        int d = 0;
        for (JsonElement e : steps) {
            d += Integer.parseInt(e.getAsJsonObject().get("distance").getAsString());
        }
        return d;
    }

    private static JsonObject path(JsonArray steps) {
        JsonObject p = new JsonObject();
        p.addProperty("distance", String.valueOf(dis(steps)));
        p.addProperty("duration", String.valueOf(dis(steps) / 5));
        // Strategy and tolls are fixed here whatever the query asks for, unlike AMap, which
        // reports the strategy it used and the real tolls.
        p.addProperty("strategy", "\u8ddd\u79bb\u6700\u77ed"); // "shortest"
        p.addProperty("tolls", "0");
        p.addProperty("toll_distance", "0");
        p.add("steps", steps);
        return p;
    }

    /** "lng,lat" as {lng, lat}; null unless it is a point on the earth. */
    private static double[] point(StandInServer.Req r, String key) {
        String[] v = r.str(key, "").split(",");
        try {
            double[] p = {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
            return v.length == 2 && Math.abs(p[0]) <= 180 && Math.abs(p[1]) <= 90 ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Answers a transit (1), driving (2) or walking (3) query: the route goes east along the first stored road
     * to the destination's longitude, then north or south along the second; the bus route walks to the first
     * stop of the first stored bus line, rides it to the destination's corner and walks on.
     */
    static JsonObject amapRoute(StandInServer s, StandInServer.Req r, int kind) {
        // Only origin and destination are read here, so a query with no key or a wrong key still
        // gets a route, while AMap's web service requires a valid key and answers an error without
        // one.
        JsonObject reply = new JsonObject();
        double[] from = point(r, "origin"), to = point(r, "destination");
        if (from == null || to == null) {
            reply.addProperty("status", "0");
            reply.addProperty("info", "INVALID_PARAMS");
            reply.addProperty("infocode", "20000");
            return reply;
        }
        // Every route here is an L of two straight legs, first along the origin's latitude to the
        // destination's longitude, then along that longitude, named after the first two stored
        // roads; AMap follows the real road network.
        double[] corner = {to[0], from[1]};
        JsonArray roads = s.table("roads");
        JsonObject route = new JsonObject();
        route.addProperty("origin", at(from[0], from[1]));
        route.addProperty("destination", at(to[0], to[1]));
        JsonArray steps = new JsonArray();
        steps.add(leg("road", roads.get(0).getAsString(), from, corner));
        steps.add(leg("road", roads.get(1).getAsString(), corner, to));
        JsonArray paths = new JsonArray();
        if (kind == 1) {
            JsonObject line = s.table("busLines").get(0).getAsJsonObject();
            double[] stop1 = {from[0] + 0.001, from[1]}, stop2 = {corner[0], corner[1]};
            JsonObject walk = new JsonObject();
            JsonArray walkSteps = new JsonArray();
            walkSteps.add(leg("road", "", from, stop1));
            walk.addProperty("origin", at(from[0], from[1]));
            walk.addProperty("destination", at(stop1[0], stop1[1]));
            walk.addProperty("distance", String.valueOf(dis(walkSteps)));
            // The walking duration equals the distance here, as if at 1 m/s, so 100 m takes 100 s.
            walk.addProperty("duration", String.valueOf(dis(walkSteps)));
            walk.add("steps", walkSteps);
            JsonObject bus = leg("name", line.get("name").getAsString(), stop1, stop2);
            bus.add("departure_stop", stop(line, 0, stop1));
            bus.add("arrival_stop", stop(line, 1, stop2));
            bus.addProperty("id", line.get("id").getAsString());
            bus.addProperty("type", "\u666e\u901a\u516c\u4ea4\u7ebf\u8def"); // "bus line"
            bus.addProperty("via_num", "0");
            JsonArray lines = new JsonArray();
            lines.add(bus);
            JsonObject busSeg = new JsonObject();
            busSeg.add("buslines", lines);
            JsonObject seg1 = new JsonObject();
            seg1.add("walking", walk);
            seg1.add("bus", busSeg);
            JsonObject seg2 = new JsonObject();
            JsonObject walk2 = new JsonObject();
            JsonArray walk2Steps = new JsonArray();
            walk2Steps.add(steps.get(1));
            walk2.addProperty("origin", at(stop2[0], stop2[1]));
            walk2.addProperty("destination", at(to[0], to[1]));
            walk2.addProperty("distance", String.valueOf(dis(walk2Steps)));
            walk2.addProperty("duration", String.valueOf(dis(walk2Steps)));
            walk2.add("steps", walk2Steps);
            seg2.add("walking", walk2);
            JsonArray segments = new JsonArray();
            segments.add(seg1);
            segments.add(seg2);
            JsonObject transit = new JsonObject();
            int total = dis(walkSteps) + Integer.parseInt(bus.get("distance").getAsString()) + dis(walk2Steps);
            transit.addProperty("cost", line.get("fare").getAsString());
            transit.addProperty("duration", String.valueOf(total / 4));
            transit.addProperty("nightflag", "0");
            transit.addProperty("walking_distance", String.valueOf(dis(walkSteps) + dis(walk2Steps)));
            transit.addProperty("distance", String.valueOf(total));
            transit.add("segments", segments);
            paths.add(transit);
            route.addProperty("distance", String.valueOf(total));
            // The taxi cost is always zero here, where AMap gives an estimated fare.
            route.addProperty("taxi_cost", "0");
            route.add("transits", paths);
        } else {
            paths.add(path(steps));
            route.add("paths", paths);
        }
        reply.addProperty("status", "1");
        reply.addProperty("info", "OK");
        reply.addProperty("infocode", "10000");
        reply.addProperty("count", String.valueOf(paths.size()));
        reply.add("route", route);
        return reply;
    }

    private static JsonObject stop(JsonObject line, int i, double[] where) {
        JsonObject o = new JsonObject();
        o.add("name", line.getAsJsonArray("stops").get(i));
        o.addProperty("id", line.get("id").getAsString() + "-" + i);
        o.addProperty("location", at(where[0], where[1]));
        return o;
    }
}
