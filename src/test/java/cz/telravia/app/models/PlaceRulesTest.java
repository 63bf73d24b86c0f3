/*
 * Tests how branches and places are ordered by distance from a given Location, and whether a
 * branch counts as available at a given time under its opening-hours data. Test data is built by
 * parsing JSON strings with one shared Gson instance. The comparators are used through
 * Collections.sort and called directly, and `isAvailable` is checked with local-time dates built
 * by the second `at` helper.
 */
package cz.telravia.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.Gson;

import cz.telravia.app.models.model.Place;
import cz.telravia.app.models.modelsFromApi.UserOrganization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distance order of places and branches, and a branch's availability by opening hours and holidays. */
@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {

    /**
     * Gson keeps no state between calls, so one instance serves every fixture builder.
     */
    private static final Gson GSON = new Gson();

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * Latitude and longitude are joined into the text as they are, so a null Double becomes the
     * JSON literal null. Availability goes through Gson.toJson, so null stays null and any string,
     * even "not json", becomes a quoted and escaped JSON string.
     */
    private static UserOrganization branch(String name, Double lat, Double lng, String availability) {
        return GSON.fromJson("{\"name\":\"" + name + "\",\"latitude\":" + lat + ",\"longitude\":" + lng
                + ",\"availability\":" + GSON.toJson(availability) + "}", UserOrganization.class);
    }

    /**
     * Arguments come in latitude and longitude pairs, written as JSON strings, and an odd count
     * fails on `latLng[i + 1]`; with no pairs the place gets an empty branches array.
     */
    private static Place place(String title, String... latLng) {
        StringBuilder branches = new StringBuilder();
        for (int i = 0; i < latLng.length; i += 2) {
            branches.append(i > 0 ? "," : "").append("{\"lat\":\"").append(latLng[i]).append("\",\"lng\":\"").append(latLng[i + 1]).append("\"}");
        }
        return GSON.fromJson("{\"title\":\"" + title + "\",\"branches\":[" + branches + "]}", Place.class);
    }

    /**
     * The month is 1-based here and moved to Calendar's 0-based field, so at(2024, 12, 2, 8, 30)
     * is 2 December 2024 at 08:30:00 in the default time zone.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTime();
    }

    @Test
    public void branchesAndPlacesSortNearestFirst() {
        List<UserOrganization> branches = new ArrayList<>(Arrays.asList(branch("Brno", 49.195, 16.608, null),
                branch("unknown", null, null, null), branch("Praha", 50.0814, 14.4275, null), branch("Magistrát", 50.087, 14.4165, null)));
        // Measured from Magistrát's own point, Magistrát is at distance zero and Praha about a
        // kilometre away, then Brno much further, and the branch without coordinates sorts last.
        Collections.sort(branches, new UserOrganizationComparator(at(50.087, 14.4165)));
        List<String> names = new ArrayList<>();
        for (UserOrganization b : branches) names.add(b.getName());
        assertEquals(Arrays.asList("Magistrát", "Praha", "Brno", "unknown"), names);

        // A place is as near as its first branch; one with no branch comes first
        List<Place> places = new ArrayList<>(Arrays.asList(place("Praha then Brno", "50.08", "14.42", "49.19", "16.61"),
                place("Brno then Praha", "49.19", "16.61", "50.08", "14.42"), place("none")));
        // The origin is near Brno, so a place whose first branch is in Brno beats one whose Brno
        // branch comes second.
        Collections.sort(places, new PlaceComparator(at(49.2, 16.6)));
        assertEquals("none", places.get(0).getTitle());
        assertEquals("Brno then Praha", places.get(1).getTitle());
        assertEquals("Praha then Brno", places.get(2).getTitle());
    }

    @Test
    public void placesAndBranchesWithoutLocationAreEqual() {
        // A branch with only a longitude compares as equal to one with neither coordinate, so a
        // latitude is needed for a branch to count as located.
        assertEquals(0, new UserOrganizationComparator(at(50.087, 14.4165)).compare(branch("a", null, null, null), branch("b", null, 14.4, null)));
        assertEquals(0, new PlaceComparator(at(49.2, 16.6)).compare(place("a"), place("b")));
    }

    @Test
    public void availabilityFollowsOpeningHoursOfTheDayAndHolidays() {
        // 2024-12-02 is a Monday, 2024-12-01 a Sunday
        UserOrganization bank = branch("b", null, null, "[null,[8.5,12,13,16.75],[9,17],null,null,null,null]");
        // Index 0 of the availability array is Sunday and index 1 Monday; each day holds start and
        // end hours in pairs, in decimal hours, so 8.5 opens at 08:30 and 08:29 is still closed.
        assertFalse(bank.isAvailable(at(2024, 12, 2, 8, 29)));
        assertTrue(bank.isAvailable(at(2024, 12, 2, 8, 30)));
        // Monday's pairs are 8.5 to 12 and 13 to 16.75, so 12:30 lies between the two ranges.
        assertFalse(bank.isAvailable(at(2024, 12, 2, 12, 30))); // lunch gap
        // 16.75 is 16:45, so 16:44 is the last open minute.
        assertTrue(bank.isAvailable(at(2024, 12, 2, 16, 44)));
        assertFalse(bank.isAvailable(at(2024, 12, 2, 16, 45))); // end is exclusive
        assertFalse(bank.isAvailable(at(2024, 12, 1, 10, 0))); // closed day
        assertFalse(bank.isAvailable(at(2024, 12, 4, 10, 0))); // null entry
        // With no availability data, or data that does not parse, a branch counts as open at any
        // hour.
        assertTrue(branch("b", null, null, null).isAvailable(at(2024, 12, 1, 3, 0))); // no hours: always
        assertTrue(branch("b", null, null, "not json").isAvailable(at(2024, 12, 1, 3, 0)));

        // 2024-10-28 is a Monday and a public holiday: the holiday entry applies, or else Sunday's
        String weekdays = "[[10,12],[8,17],[8,17],[8,17],[8,17],[8,17],null";
        // These seven entries run Sunday to Saturday and have no eighth holiday entry, so the
        // holiday uses Sunday's 10 to 12. That makes 11:00 open and 15:00 closed, even though
        // Monday's 8 to 17 would be open.
        UserOrganization sundayHours = branch("b", null, null, weekdays + "]");
        assertTrue(sundayHours.isAvailable(at(2024, 10, 28, 11, 0)));
        assertFalse(sundayHours.isAvailable(at(2024, 10, 28, 15, 0)));
        // An explicit null eighth entry closes the branch on holidays, while the next day, an
        // ordinary Tuesday, uses its 8 to 17 hours.
        UserOrganization closedOnHolidays = branch("b", null, null, weekdays + ",null]");
        assertFalse(closedOnHolidays.isAvailable(at(2024, 10, 28, 11, 0)));
        assertTrue(closedOnHolidays.isAvailable(at(2024, 10, 29, 11, 0)));
    }
}
