package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Not part of the Baidu SDK: the data behind the replacement search services (GeoCoder, PoiSearch),
 * read once from the class path resource /baidu_places.txt. Each line of that UTF-8 file is
 *     kind|name|latitude|longitude|keywords|address|phone
 * with kind "city" (a city for reverse geocoding) or "poi" (a place for nearby search), keywords
 * separated by commas (the address is not used); blank lines and lines starting with # are skipped.
 */
public class LocalPlaces {

    public static class Place {
        public String kind;
        public String name;
        public LatLng location;
        public String[] keywords;
        public String phone;
    }

    private static List<Place> sPlaces;

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            List<Place> places = new ArrayList<Place>();
            InputStream in = LocalPlaces.class.getResourceAsStream("/baidu_places.txt");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("\\|", -1);
                    Place place = new Place();
                    place.kind = fields[0];
                    place.name = fields[1];
                    place.location = new LatLng(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]));
                    place.keywords = fields[4].split(",");
                    place.phone = fields[6];
                    places.add(place);
                }
                reader.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }

    /** Distance in metres along the earth's surface (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
