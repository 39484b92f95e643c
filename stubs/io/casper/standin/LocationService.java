// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the messaging service's location data: it holds geofilters, each with a position on
 * the earth, a radius, a place on the snap and a PNG image. POST /messaging/loc_data (username,
 * auth_token, lat, long) answers the filters whose circle holds the given position, nearest first,
 * with image URLs that point at /messaging/geofilter_image?filter_id=ID on this server.
 * Filters are added with {@link #addFilter}. State lives in memory.
 */
public class LocationService {

    private static final double EARTH_RADIUS_METERS = 6371000;

    /** A held geofilter; dynamic and lens may be set after adding it. */
    public static class Filter {
        public final String filterId;
        public final double latitude;
        public final double longitude;
        public final double radiusMeters;
        public final String position;
        public final byte[] image;
        public boolean dynamic;
        public boolean lens;

        Filter(String filterId, double latitude, double longitude, double radiusMeters, String position, byte[] image) {
            this.filterId = filterId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusMeters = radiusMeters;
            this.position = position;
            this.image = image;
        }
    }

    private final StandInServer mServer;
    private final List<Filter> mFilters = new ArrayList<Filter>();

    public LocationService(StandInServer server) {
        mServer = server;
        server.route("/messaging/loc_data", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                mServer.service(AccountService.class).requireAccount(call);
                double latitude;
                double longitude;
                try {
                    latitude = Double.parseDouble(call.param("lat"));
                    longitude = Double.parseDouble(call.param("long"));
                } catch (RuntimeException e) {
                    return Reply.status(400, "Bad Request");
                }
                return locData(latitude, longitude);
            }
        });
        server.route("/messaging/geofilter_image", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                Filter filter = filter(call.param("filter_id"));
                return filter == null ? Reply.status(404, "Not Found") : Reply.bytes("image/png", filter.image);
            }
        });
    }

    /**
     * Holds a geofilter that covers the circle of radiusMeters around latitude/longitude; position
     * is where it sits on the snap (TOP, BOTTOM_LEFT, ...) or null for the whole snap.
     */
    public synchronized Filter addFilter(String filterId, double latitude, double longitude, double radiusMeters,
                                         String position, byte[] image) {
        Filter filter = new Filter(filterId, latitude, longitude, radiusMeters, position, image);
        mFilters.add(filter);
        return filter;
    }

    private synchronized Filter filter(String filterId) {
        for (Filter filter : mFilters) {
            if (filter.filterId.equals(filterId)) {
                return filter;
            }
        }
        return null;
    }

    private synchronized Reply locData(final double latitude, final double longitude) {
        List<Filter> near = new ArrayList<Filter>();
        for (Filter filter : mFilters) {
            if (distance(latitude, longitude, filter.latitude, filter.longitude) <= filter.radiusMeters) {
                near.add(filter);
            }
        }
        Collections.sort(near, new Comparator<Filter>() {
            public int compare(Filter a, Filter b) {
                return Double.compare(distance(latitude, longitude, a.latitude, a.longitude),
                        distance(latitude, longitude, b.latitude, b.longitude));
            }
        });
        JsonArray filters = new JsonArray();
        for (Filter filter : near) {
            JsonObject json = new JsonObject();
            json.addProperty("filter_id", filter.filterId);
            JsonArray position = new JsonArray();
            if (filter.position != null) {
                position.add(filter.position);
            }
            json.add("position", position);
            json.addProperty("is_dynamic_geofilter", filter.dynamic);
            json.addProperty("is_lens", filter.lens);
            json.addProperty("image", mServer.getUrl() + "/messaging/geofilter_image?filter_id=" + filter.filterId);
            filters.add(json);
        }
        JsonObject filterData = new JsonObject();
        filterData.add("filters", filters);
        JsonObject answer = new JsonObject();
        answer.add("filter_data", filterData);
        return Reply.json(answer);
    }

    /** Great-circle distance in meters (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
