/*
 * Robolectric tests of the places sheet on the home tab: the category grid, place lists, a bank's
 * branches ordered by the device location, mail intents, the infoline confirm dialog, the map,
 * each search screen, and the drawer's about screen. Helpers fake a GPS fix through the shadow
 * LocationManager, log a new client in and open the sheet, and force a layout on each RecyclerView
 * so its view holders exist to be read. The current screen is the fragment on top of content_main.
 * Many steps first drain the main looper, because clicks and fragment changes wait there. Server
 * answers come from TestServer, whose operator request list is counted to notice a new infoline
 * request.
 */
package cz.telravia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.fragment.searchfragments.BanksServiceBranchSearch;
import cz.telravia.app.fragment.searchfragments.SearchAllListDataFragment;
import cz.telravia.app.fragment.searchfragments.ServicesListSearchFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J14 places, branches, map and searches; J19 about. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobTest {

    private static void idle() {
        // Runs everything already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the last known GPS fix is set.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Logs in as the individual client and opens the places sheet of the home tab. */
    private static MainActivity openPlaces() {
        TestServer.newClient();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor("home tab", () -> activity.findViewById(R.id.button_places) != null);
        activity.findViewById(R.id.button_places).performClick();
        // mapTypes is filled once the places have loaded.
        TestServer.waitFor("places from the asset", () -> activity.mapTypes != null);
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1000 by 3000 pixels so the holder for the position exists; a
        // position that gets no row in that height has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Reads one row per adapter item, laying the list out again for each one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Opens a card of the sheet's grid: 0 banks, 1 authorities (ListOfServicesFragment), 2 hospitals. */
    private static RecyclerView openCategory(MainActivity activity, int card) {
        row(activity.findViewById(R.id.grid_recycler_options), card).findViewById(R.id.card_surface).performClick();
        // The hospitals card (2) opens ServiceDetailFragment in its list mode, whose list is
        // recycler_new_request; the other cards open ListOfServicesFragment with
        // services_recycler.
        Class<?> list = card == 2 ? ServiceDetailFragment.class : ListOfServicesFragment.class;
        TestServer.waitFor("place list", () -> list.isInstance(top(activity)));
        return activity.findViewById(card == 2 ? R.id.recycler_new_request : R.id.services_recycler);
    }

    /** Opens the given bank and waits for its branches. */
    private static RecyclerView openBank(MainActivity activity, int place) {
        openCategory(activity, 0);
        row(activity.findViewById(R.id.services_recycler), place).findViewById(R.id.card_surface).performClick();
        TestServer.waitFor("bank detail", () -> top(activity) instanceof ServiceDetailFragment);
        RecyclerView branches = activity.findViewById(R.id.recycler_new_request);
        // Both an adapter and at least one row are needed before the branches can be read.
        TestServer.waitFor("branches", () -> branches.getAdapter() != null && branches.getAdapter().getItemCount() > 0);
        return branches;
    }

    private static Intent mail(MainActivity activity) {
        // The mail is wrapped in a chooser; the real mail intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Butter Knife drops a click until the previous one has been handled on the main looper. */
    private static void click(MainActivity activity, int id) {
        idle();
        activity.findViewById(id).performClick();
    }

    private static void clickAndBack(MainActivity activity, int id, Class<?> opens) {
        click(activity, id);
        idle();
        // On failure the message names the fragment that is actually on top.
        assertTrue(String.valueOf(top(activity)), opens.isInstance(top(activity)));
        // Goes back at once and drains the looper so the next click starts from the previous
        // screen.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    private static Toolbar toolbar(MainActivity activity) {
        idle();
        // Each screen has its own toolbar inside its fragment view, so it is looked up on
        // whichever fragment is on top.
        return top(activity).getView().findViewById(R.id.toolbar_main);
    }

    /** Clicks the screen's visible search item; returns the search screen's field. */
    private static SearchView search(MainActivity activity, Class<?> opens) {
        Toolbar toolbar = toolbar(activity);
        assertTrue(toolbar.getMenu().findItem(R.id.search).isVisible());
        // Runs the search menu action as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        idle();
        assertTrue(opens.isInstance(top(activity)));
        // toolbar is called again because the search screen brings its own toolbar with the search
        // view.
        return (SearchView) toolbar(activity).getMenu().findItem(R.id.search_view).getActionView();
    }

    @Test
    public void placesListBranchesNearestFirstWithMailFormInfolineAndMap() throws Exception {
        locate(50.08, 14.42); // Praha: the Praha branch is nearer although Brno sorts first by name
        MainActivity activity = openPlaces();
        assertEquals(List.of(activity.getString(R.string.banks), activity.getString(R.string.authorities),
                        activity.getString(R.string.hospital)),
                names(activity.findViewById(R.id.grid_recycler_options), R.id.text_category));
        RecyclerView places = openCategory(activity, 1);
        assertEquals(activity.getString(R.string.authorities), activity.getSupportActionBar().getTitle());
        // The authorities list shows its places in this order, and the first one has a profile
        // image.
        assertEquals(List.of("Magistrát Praha", "Úřad práce Brno"), names(places, R.id.profile_name));
        assertNotNull(((ImageView) row(places, 0).findViewById(R.id.profile_image)).getDrawable());
        activity.getSupportFragmentManager().popBackStackImmediate();

        RecyclerView branches = openBank(activity, 0);
        // From Praha the Praha branch comes first.
        assertEquals(List.of("Městská banka Praha", "Městská banka Brno"), names(branches, R.id.name));
        assertFalse(toolbar(activity).getMenu().findItem(R.id.search).isVisible()); // it searches place lists
        assertEquals("info@mestskabanka.example", ((TextView) activity.findViewById(R.id.service_det_btn_email)).getText());

        click(activity, R.id.service_det_btn_email);
        Intent mail = mail(activity);
        assertEquals("info@mestskabanka.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must name the branch and contain the logged-in user's email.
        assertTrue(body, body.contains("Městská banka Praha") && body.contains(activity.getUserProfileEmail()));

        clickAndBack(activity, R.id.sd_btn_new_request, NewRequestFragment.class);

        click(activity, R.id.sd_btn_show_result_on_map);
        idle();
        assertTrue(top(activity) instanceof ResultOnMapFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.rom_map_view)).getMapAsync(m -> map[0] = m);
        idle();
        // Reflection reads the map's private mMarkers list to get the marker titles in order.
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) markers.get(map[0])) titles.add(marker.getTitle());
        assertEquals(List.of("Městská banka Praha", "Městská banka Brno"), titles);
        // The map screen's phone button shows the first branch's number.
        assertEquals("+420 222 111 011", ((TextView) activity.findViewById(R.id.map_btn_no_new_req)).getText());
        clickAndBack(activity, R.id.sd_btn_new_request, NewRequestFragment.class);
        clickAndBack(activity, R.id.map_btn_no_new_req, NewRequestFragment.class);
        click(activity, R.id.map_btn_email);
        assertEquals("praha@mestskabanka.example", mail(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // In Brno the always open Brno branch comes first: its infoline asks and sends the request.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        // A new fix in Brno; reopening the bank orders its branches again from there.
        locate(49.19, 16.61);
        row(activity.findViewById(R.id.services_recycler), 0).findViewById(R.id.card_surface).performClick();
        TestServer.waitFor("Brno first", () -> top(activity) instanceof ServiceDetailFragment
                && ((RecyclerView) activity.findViewById(R.id.recycler_new_request)).getAdapter().getItemCount() == 2);
        assertEquals("Městská banka Brno", names(activity.findViewById(R.id.recycler_new_request), R.id.name).get(0));
        click(activity, R.id.service_det_btn_no_new_req);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.branches_infoline_confirm),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Splitting on the organisation id gives one more part than it has matches: 2 matches give
        // 3 parts, so one new infoline request for organisation 12 makes it 4.
        int before = TestServer.operator("requests").split("\"organization_id\":12").length;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("infoline request", () -> TestServer.operator("requests").split("\"organization_id\":12").length > before);
    }

    @Test
    public void hospitalListMailsTheFirstHospitalAndFailedBranchesShowTheEmptyList() {
        locate(50.08, 14.42);
        MainActivity activity = openPlaces();
        // The hospitals detail's email button mails the first hospital in that list.
        openCategory(activity, 2);
        click(activity, R.id.service_det_btn_email);
        assertEquals("info@nemocnice.example", mail(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Left while its branches load: their answer reaches no unbound view.
        openCategory(activity, 0);
        // The bank is opened and left again at once while its branch answers may still be running.
        TestServer.leaveWithAnswersRunning(() -> {
            row(activity.findViewById(R.id.services_recycler), 0).findViewById(R.id.card_surface).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(top(activity) instanceof ServiceDetailFragment);
            activity.getSupportFragmentManager().popBackStackImmediate();
        });

        // Requests to organisation paths now fail; finally clears the pattern so later tests get
        // normal answers.
        TestServer.get().failing = Pattern.compile("/api/organizations/");
        try {
            row(activity.findViewById(R.id.services_recycler), 0).findViewById(R.id.card_surface).performClick();
            // After the failure the progress view is gone, the empty-list text is shown and a
            // snackbar exists.
            TestServer.waitFor("failed branches", () -> top(activity) instanceof ServiceDetailFragment
                    && top(activity).getView().findViewById(R.id.progress).getVisibility() == View.GONE
                    && top(activity).getView().findViewById(R.id.no_contacts_text).isShown()
                    && activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        } finally {
            TestServer.get().failing = null;
        }
    }

    @Test
    public void eachSearchFiltersOnSubmitAndRestoresWhenCleared() {
        locate(50.08, 14.42);
        MainActivity activity = openPlaces();
        // Home tab: all places (hospitals, services, the branches of every bank)
        SearchView all = search(activity, SearchAllListDataFragment.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The home search lists seven places before any query.
        assertEquals(7, list.getAdapter().getItemCount());
        // Submitting filters the list; an empty query without submit restores all seven entries.
        all.setQuery("brno", true);
        assertEquals(List.of("Nemocnice Brno", "Brno - Orlí", "Brno - Náměstí Svobody", "Brno - Masarykova"), names(list, R.id.name));
        all.setQuery("", false);
        assertEquals(7, list.getAdapter().getItemCount());
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Bank list: its places by title
        openCategory(activity, 0);
        SearchView banks = search(activity, BanksServiceBranchSearch.class);
        RecyclerView places = activity.findViewById(R.id.services_recycler);
        // The bank list search matches titles, leaving one place, and clearing the query brings
        // back both places.
        banks.setQuery("morava", true);
        assertEquals(List.of("Spořitelna Morava"), names(places, R.id.profile_name));
        banks.setQuery("", false);
        assertEquals(2, places.getAdapter().getItemCount());

        // Hospitals card: the list mode of the detail screen, searched by title; a hospital opens the map
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        RecyclerView hospitals = openCategory(activity, 2);
        assertEquals(List.of("Fakultní nemocnice Praha", "Nemocnice Brno"), names(hospitals, R.id.name));
        SearchView detail = search(activity, ServicesListSearchFragment.class);
        RecyclerView names = activity.findViewById(R.id.recycler_new_request);
        detail.setQuery("brno", true);
        assertEquals(List.of("Nemocnice Brno"), names(names, R.id.name));
        detail.setQuery("", false);
        assertEquals(2, names.getAdapter().getItemCount());
        // After filtering again, the single row left opens the map titled with that hospital's
        // name.
        detail.setQuery("brno", true);
        row(names, 0).findViewById(R.id.name).performClick();
        idle();
        assertTrue(top(activity) instanceof ResultOnMapFragment);
        assertEquals("Nemocnice Brno", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void drawerAboutOpensTheAboutScreen() {
        TestServer.newClient();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor("main screen", () -> top(activity) instanceof TichaMainFragment);
        // The about entry is clicked directly; the screen must show the about title and text.
        activity.findViewById(R.id.about).performClick();
        idle();
        assertTrue(top(activity) instanceof AboutUsFragment);
        assertEquals(activity.getString(R.string.app_about_title), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.app_about_text), ((TextView) activity.findViewById(R.id.text_about)).getText().toString());
    }
}
