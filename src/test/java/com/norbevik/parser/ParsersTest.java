/*
 * Feeds each JSON parser a small answer in its service's shape and checks the Parking, Section or
 * SalesInfo fields it builds, including the provider code each Parking gets. Each parser is then
 * given a broken answer that must fail. The direction route also passes through Java
 * serialization.
 */
package com.norbevik.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norbevik.data.Parking;
import com.norbevik.data.SalesInfo;
import com.norbevik.data.Section;
import com.norbevik.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each parser on a sample answer of its service and on a broken one. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static JSONObject json(String text) throws Exception {
        // Single quotes stand for double quotes so the samples need no escaping; an apostrophe in
        // a sample would be turned into a quote too.
        return new JSONObject(text.replace('\'', '"'));
    }

    /**
     * A JSON object with none of the expected keys must throw; either a NullPointerException or a
     * BusinessException counts as refusal, and a normal return fails the test.
     */
    private static void assertBroken(JSONParser<?> parser) throws Exception {
        try {
            parser.parse(json("{'unexpected':1}"));
            fail("a broken answer must not parse");
        } catch (NullPointerException | BusinessException expected) {
        }
    }

    @Test
    public void googlePlaces() throws Exception {
        List<Parking> list = new ParkingParser().parse(json("{'results':[{'geometry':{'location':{'lat':37.78,'lng':-122.41}},"
                + "'name':'Fifth Street Garage','rating':4.5,'vicinity':'5th St','types':['parking']}]}"));
        Parking p = list.get(0);
        assertEquals("Fifth Street Garage", p.getName());
        // Provider code 0; Foursquare gets 1, ParkWhiz 2, SFpark 3 and Yelp 4 in the tests below.
        assertEquals(0, p.getProvider());
        assertEquals(-122.41, p.getLocation().longitude, 1e-9);
        assertEquals(4.5, p.getRating(), 1e-9);
        assertBroken(new ParkingParser());
    }

    @Test
    public void foursquare() throws Exception {
        Parking p = new FsParkingParser().parse(json("{'response':{'venues':[{'location':{'address':'1 Main St','lat':1.5,'lng':2.5},"
                + "'stats':{'checkinsCount':12},'name':'Lot','categories':[{'name':'Parking'}]}]}}")).get(0);
        assertEquals("Lot", p.getName());
        assertEquals(1, p.getProvider());
        // Checkins come from stats.checkinsCount.
        assertEquals(12, p.getCheckins());
        assertBroken(new FsParkingParser());
    }

    @Test
    public void parkWhiz() throws Exception {
        Parking p = new ParkWhizGetParkingParser().parse(json("{'parking_listings':[{'lat':1,'lng':2,'location_id':7,"
                + "'location_name':'PW','available_spots':3,'price':9.5,'address':'A'}]}")).get(0);
        assertEquals(2, p.getProvider());
        // Price and available spots are copied straight from the listing.
        assertEquals(9.5, p.getPrice(), 1e-9);
        assertEquals(3, p.getAvailableSpots());
        assertBroken(new ParkWhizGetParkingParser());
    }

    @Test
    public void sfPark() throws Exception {
        Parking p = new SFParkParkingParser().parse(json("{'AVL':[{'TEL':'555','NAME':'SF','DESC':'d','RATES':[{'RATE':2.0}],"
                + "'LOC':'-122.4,37.7','BFID':4,'OCC':10,'OPER':25}]}")).get(0);
        assertEquals(3, p.getProvider());
        // LOC holds longitude first: "-122.4,37.7" becomes latitude 37.7, longitude -122.4.
        assertEquals(37.7, p.getLocation().latitude, 1e-9);
        assertEquals(-122.4, p.getLocation().longitude, 1e-9);
        // Available spots are OPER minus OCC: 25 - 10 = 15.
        assertEquals(15, p.getAvailableSpots());
        assertBroken(new SFParkParkingParser());
    }

    @Test
    public void yelp() throws Exception {
        Parking p = new YelpParkingParser().parse(json("{'businesses':[{'address1':'a','phone':'1','name':'Y','avg_rating':3.5,"
                + "'latitude':1,'longitude':2,'review_count':8,'mobile_url':'http://m','categories':[{'name':'Parking'}]}]}")).get(0);
        assertEquals(4, p.getProvider());
        // mobile_url becomes the Yelp link, and review_count fills the checkins field.
        assertEquals("http://m", p.getLinkToYelp());
        assertEquals(8, p.getCheckins());
        assertBroken(new YelpParkingParser());
    }

    @Test
    public void directions() throws Exception {
        List<Section> route = new SearchDirectionParser().parse(json("{'status':'OK','routes':[{'legs':[{'steps':["
                + "{'start_location':{'lat':1,'lng':2},'end_location':{'lat':3,'lng':4},'polyline':{'points':'_p~iF~ps|U'}}]}]}]}"));
        // One step gives one Section with start and end coordinates, the step's encoded polyline
        // kept as text.
        assertEquals(1, route.size());
        assertEquals(3, route.get(0).getEndCoordinate().getLatitude(), 1e-9);
        assertEquals("_p~iF~ps|U", route.get(0).getPolylines());
        // NOT_FOUND with no routes and ZERO_RESULTS with an empty route list both give an empty
        // list, not an exception.
        assertTrue(new SearchDirectionParser().parse(json("{'status':'NOT_FOUND'}")).isEmpty());
        assertTrue(new SearchDirectionParser().parse(json("{'status':'ZERO_RESULTS','routes':[]}")).isEmpty());

        // The route goes into a Bundle as Serializable, so it must survive serialization.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(route);
        List<Section> read = (List<Section>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Start longitude 2 and end latitude 3 survive the round trip.
        assertEquals(2, read.get(0).getStartCoordinate().getLongitude(), 1e-9);
        assertEquals(3, read.get(0).getEndCoordinate().getLatitude(), 1e-9);
        assertBroken(new SearchDirectionParser());
    }

    @Test
    public void salesInfo() throws Exception {
        // price stays the string from the answer, while isSale becomes a boolean.
        SalesInfo info = new SalesInfoParser().parse(json("{'salesInfos':[{'locale':'en','price':'$0.99','URL':'http://b','isSale':true}]}")).get(0);
        assertEquals("$0.99", info.getPrice());
        assertTrue(info.isSale());
        assertBroken(new SalesInfoParser());
    }
}
