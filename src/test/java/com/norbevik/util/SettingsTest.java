/*
 * Checks that Settings stores a car and a checked location and reads them back by car id, and that
 * an id with nothing stored gives null.
 */
package com.norbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.norbevik.data.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void carAndItsCheckedLocationAreReadBack() {
        Car car = new Car("Van", Car.giveIdPlease());
        car.setComment("level 2");
        car.setFloor(-2);
        Settings.saveCar(context, car);
        Location fix = new Location("gps");
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        // The last argument is seconds ago: 90 gives a stored time of about now minus 90 000 ms,
        // checked within 5 s.
        Settings.putCheckedLocation(context, fix, car.getId(), 90);

        Car read = Settings.getSavedCars(context).get(0);
        assertEquals("Van", read.getName());
        assertEquals("level 2", read.getComment());
        assertEquals(-2, read.getFloor());
        // Storing a location marks that car as checked in.
        assertTrue(Settings.getCheckInActive(context, car.getId()));
        Location stored = Settings.getCheckedLocation(context, car.getId());
        assertEquals(13.25, stored.getLongitude(), 1e-4);
        assertEquals(System.currentTimeMillis() - 90000, stored.getTime(), 5000);
    }

    @Test
    public void onlyThePointZeroZeroIsNoLocation() {
        // An id never stored gives null.
        assertNull(Settings.getCheckedLocation(context, 7));
        Location onEquator = new Location("gps");
        onEquator.setLongitude(32.5);
        // A new Location has latitude 0, so this point lies on the equator; with a nonzero
        // longitude it is still read back.
        Settings.putCheckedLocation(context, onEquator, 7, 0);
        assertNotNull(Settings.getCheckedLocation(context, 7));
    }
}
