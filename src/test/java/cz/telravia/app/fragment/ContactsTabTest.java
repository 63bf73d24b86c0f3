/*
 * Robolectric tests of the contacts tab, run against a fake contacts provider that holds six Data
 * rows. Five rows are phone numbers for three people, two of them Anna's with one normalized
 * number, and the sixth is an email row. Each test builds MainActivity, waits for the main
 * fragment and switches to the contacts tab or its search screen before checking the laid-out
 * rows. The first test follows a tapped contact into the request form. The second filters by name
 * through the search field. The third starts without the contacts permission and expects the
 * rationale dialog and then a permission request.
 */
package cz.telravia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.amulyakhare.textdrawable.TextDrawable;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.ContactsAdapter;
import cz.telravia.app.fragment.searchfragments.ContactsSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J6: the contacts tab reads the device's phone contacts and opens the request form for one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContactsTabTest {

    /** The device's contacts provider: the Data rows the app's loader queries, sorted by name. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Rows in insertion order; each inserted ContentValues is kept as given and read back by
         * query.
         */
        private final List<ContentValues> rows = new ArrayList<>();
        /**
         * Every cursor has these four columns in this order, whatever projection the caller asks
         * for; addRow fills them by position, so the values taken with v::get line up.
         */
        private static final String[] COLUMNS = {Data.MIMETYPE, Data.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER};

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Appends the row and returns the table uri unchanged, not a uri for the new row.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { rows.add(v); return uri; }

        /**
         * Projection, selection, arguments and sort order are all ignored, so every stored row
         * comes back, the email row included. Sorting on the upper-cased display name puts "adam
         * Novák" before "Anna Malá" (ADAM before ANNA); a plain compare would put the lowercase
         * name after every capitalised one.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // Stream.sorted is stable on this ordered list, so rows with equal names keep
            // insertion order: the two adam rows come back as 777 111 222 then 602 123 456, which
            // is why the second laid-out row shows 602 123 456.
            rows.stream().sorted(Comparator.comparing(v -> v.getAsString(Data.DISPLAY_NAME).toUpperCase()))
                    .forEach(v -> cursor.addRow(Arrays.stream(COLUMNS).map(v::get).toArray()));
            return cursor;
        }
    }

    /**
     * Shared by setUp and the tests; its content resolver routes Data.CONTENT_URI to
     * DeviceContacts.
     */
    private Application app;

    @Before
    public void setUp() {
        TestServer.newClient();
        app = RuntimeEnvironment.getApplication();
        // Registration must come before the add calls, since each insert goes through the resolver
        // under the contacts authority.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        add(Phone.CONTENT_ITEM_TYPE, "adam Novák", "777 111 222", "+420777111222");
        add(Phone.CONTENT_ITEM_TYPE, "Anna Malá", "777 333 444", "+420777333444");
        // Same person and normalized number as the previous row, with the number written
        // differently; the tests expect one Anna row showing the first number.
        add(Phone.CONTENT_ITEM_TYPE, "Anna Malá", "+420 777 333 444", "+420777333444");
        add(Phone.CONTENT_ITEM_TYPE, "Bohdan Král", "155", "155");
        add(Phone.CONTENT_ITEM_TYPE, "adam Novák", "602 123 456", "+420602123456");
        // A non-phone row that the query still returns; the expected count of four rows leaves it
        // out.
        add(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "Cyril", "cyril@example.org", null);
    }

    private void add(String mimetype, String name, String number, String normalized) {
        ContentValues v = new ContentValues();
        v.put(Data.MIMETYPE, mimetype);
        v.put(Data.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        v.put(Phone.NORMALIZED_NUMBER, normalized);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    /**
     * Waits until the content_main container holds TichaMainFragment, then reads the same
     * container again for the cast.
     */
    private static TichaMainFragment main(MainActivity activity) {
        TestServer.waitFor("main screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof TichaMainFragment);
        return (TichaMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Selects the second tab (index 1) and returns the fragment that the pager adapter gives for
     * that index.
     */
    private static ContactsFragment contactsTab(TichaMainFragment main) {
        main.mTabLayout.getTabAt(1).select();
        return (ContactsFragment) main.adapter.getItem(1);
    }

    @Test
    public void contactsShowUnderLetterHeadersAndOpenTheRequestForm() {
        // Granted before the activity is built; the third test covers the case where it is not.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsFragment contacts = contactsTab(main(activity));
        // Four rows are expected from the six inserted: both adam numbers, one Anna and Bohdan.
        // The tall screen from @Config lets RecyclerView lay out all four as children, which
        // getChildCount counts.
        TestServer.waitFor("contacts", () -> contacts.mRecyclerView.getChildCount() == 4);

        ContactsAdapter adapter = (ContactsAdapter) contacts.mRecyclerView.getAdapter();
        assertEquals("602 123 456", ((TextView) contacts.mRecyclerView.getChildAt(1).findViewById(R.id.contact_number)).getText().toString());
        // Rows 0 and 2 ("adam Novák" and "Anna Malá") must share a header id although their first
        // letters differ in case, while row 3 ("Bohdan Král") starts a new one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(2));
        assertTrue(adapter.getHeaderId(2) != adapter.getHeaderId(3));
        // The header holder is created and bound by hand for position 3 rather than read from the
        // screen.
        ContactsAdapter.HeaderHolder header = adapter.onCreateHeaderViewHolder(contacts.mRecyclerView);
        adapter.onBindHeaderViewHolder(header, 3);
        assertEquals("B", ((TextView) header.itemView.findViewById(R.id.contact_header)).getText().toString());
        View anna = contacts.mRecyclerView.getChildAt(2);
        assertEquals("Anna Malá", ((TextView) anna.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("777 333 444", ((TextView) anna.findViewById(R.id.contact_number)).getText().toString());
        // The fake rows carry no photo column, and the contact image is expected to be a generated
        // TextDrawable.
        assertTrue(((android.widget.ImageView) anna.findViewById(R.id.contact_image)).getDrawable() instanceof TextDrawable);

        // Tapping Anna's row must replace the main fragment with NewRequestFragment, whose header
        // repeats the tapped name and the number shown in the list.
        anna.performClick();
        NewRequestFormTest.layOut(activity);
        TestServer.waitFor("request form", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof NewRequestFragment);
        NewRequestFragment form = (NewRequestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        TestServer.waitFor("form header", () -> form.mRecyclerView.getChildCount() > 0);
        View head = form.mRecyclerView.getChildAt(0);
        assertEquals("Anna Malá", ((TextView) head.findViewById(R.id.tv_nr_user_name)).getText().toString());
        assertEquals("777 333 444", ((TextView) head.findViewById(R.id.tv_nr_user_number)).getText().toString());
    }

    @Test
    public void searchFiltersByNameAndClearingRestores() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TichaMainFragment main = main(activity);
        ContactsFragment contacts = contactsTab(main);
        TestServer.waitFor("contacts", () -> contacts.mRecyclerView.getChildCount() == 4);

        // The toolbar search action swaps content_main to ContactsSearchFragment; the cast below
        // requires it to be a ContactsFragment.
        main.mToolbar.getMenu().performIdentifierAction(R.id.search, 0);
        TestServer.waitFor("search screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof ContactsSearchFragment);
        ContactsFragment search = (ContactsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        TestServer.waitFor("search rows", () -> search.mRecyclerView.getChildCount() == 4);
        SearchView field = (SearchView) search.mToolbar.getMenu().findItem(R.id.search_view).getActionView();

        // Submitting "ANN" must match only "Anna Malá", so the match ignores case; neither "adam
        // Novák" nor "Bohdan Král" contains it.
        field.setQuery("ANN", true);
        TestServer.waitFor("filtered", () -> search.mRecyclerView.getChildCount() == 1);
        assertEquals("Anna Malá", ((TextView) search.mRecyclerView.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        field.setQuery("xyz", true);
        // With no match, the no-contacts text is shown in place of the list.
        TestServer.waitFor("nothing found", () -> search.mNoContactsText.getVisibility() == View.VISIBLE);
        // Clearing the query without submitting must still bring back all four rows and hide the
        // empty text.
        field.setQuery("", false);
        TestServer.waitFor("restored", () -> search.mRecyclerView.getChildCount() == 4);
        assertEquals(View.GONE, search.mNoContactsText.getVisibility());
    }

    @Test
    public void withoutPermissionTheRationaleShowsThenAsks() {
        // READ_CONTACTS is not granted here, and the package manager reports that a rationale
        // should be shown, so the app is expected to explain before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main(activity);
        // Returns the last dialog Robolectric saw shown, or null if none was shown.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(rationale);
        assertTrue(rationale.isShowing());
        assertEquals(app.getString(R.string.please_confirm_contacts_access),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.dismiss();
        // Dialog dismiss listeners run from a message posted to the main looper, so the looper is
        // idled before the permission request is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first permission in the most recent request must be READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
