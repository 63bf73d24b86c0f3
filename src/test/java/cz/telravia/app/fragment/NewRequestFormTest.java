/*
 * Robolectric tests of NewRequestFragment, the request form, in its modes: an individual request
 * with contacts, a reserved slot, a description and a file attachment; each validation message;
 * branch, infoline and emergency requests; the slot days offered per branch; and modifying,
 * showing read-only and repeating a request. Before each test a new client email is registered.
 * start logs in through TestServer and builds MainActivity. open then puts the form into the
 * content area and lays the window out by hand so the form's RecyclerView creates its rows. Most
 * actions go through the header row, child 0 of mRecyclerView. Results are checked on the server:
 * lastRequest scans the operator's request list for the client's newest entry, and tests compare
 * ids taken before and after a send.
 */
package cz.telravia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cz.telravia.app.TestServer.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.modelsFromApi.FileResponse;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.UserOrganization;
import cz.telravia.app.utility.FileUploadService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8: the new request form in its modes, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewRequestFormTest {

    /** A document the user picks in the system's file chooser. */
    public static class PickedDocument extends ContentProvider {
        /**
         * Writes do nothing; only reads are answered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Every query gets a one-row cursor whose display name is zprava.txt, whatever projection
         * or selection is passed; the form then shows that name on the attachment button.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"zprava.txt"});
            return cursor;
        }
    }

    /** A new individual client per test: other tests leave open requests on the seeded one. */
    private final String client = "form" + System.nanoTime() + "@telravia.example";
    /**
     * Used for strings, permission grants, the content resolver and the queue of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each start call and sent as the "Token " authorisation in the direct ApiManager
     * calls.
     */
    private String token;

    @Before
    public void register() {
        // Registers the per-test email; tests then log in with it and the password they pass to
        // start.
        TestServer.newClient(client);
    }

    private MainActivity start(String email, String password, Intent intent) {
        // Logging in again, for example as the office account, overwrites token, so later direct
        // calls use the newest login.
        token = TestServer.logIn(email, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only waits until some fragment occupies content_main, whichever it is.
        waitFor("main screen", () -> top(activity) != null);
        return activity;
    }

    private static NewRequestFragment open(MainActivity activity, Fragment form) {
        // Tags the form with its class name in content_main, then lays it out so its list can
        // build rows.
        activity.replaceFragment(form, NewRequestFragment.class.getName(), null, true, R.id.content_main);
        layOut(activity);
        return (NewRequestFragment) form;
    }

    /** Lays out a form just opened before its slots answer arrives, as a device's next frame does. */
    static void layOut(MainActivity activity) {
        // Runs the queued replace transaction first, so the form's views exist before the measure
        // pass.
        activity.getSupportFragmentManager().executePendingTransactions();
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at exactly its current size and lays it out in place, giving the
        // RecyclerView a size so it creates child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    private static NewRequestFragment form(NewRequestFragment form) {
        // At least the header row must exist before any test reaches into it with head.
        waitFor("form", () -> form.mRecyclerView.getChildCount() > 0);
        return form;
    }

    /** Opens the form with a request from the requests list, as RequestStatusFragment does. */
    private NewRequestFragment open(MainActivity activity, String key, RequestCreateResponseModel request, String flag) {
        // key is "upcoming_list_request" or "history_list_request"; flag is "modify_requests",
        // "request_is_readable_only" or null, and null opens the request with no mode flag, as a
        // repeat from history does.
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, request);
        if (flag != null) bundle.putBoolean(flag, true);
        return form(open(activity, Fragment.instantiate(app, NewRequestFragment.class.getName(), bundle)));
    }

    private static void noReservation(NewRequestFragment form) {
        // The click is held back until the no-reservation option is enabled, and then chooses to
        // send without a slot.
        waitFor("no reservation offered", () -> head(form).findViewById(R.id.nr_no_reservation).isEnabled());
        click(head(form), R.id.nr_no_reservation);
    }

    private static View otherSettings(NewRequestFragment form) {
        click(head(form), R.id.nr_other_settings);
        // The settings dialog is looked up by its class-name tag in the form's child fragment
        // manager, and its view is returned so fields can be typed into.
        return form.getChildFragmentManager().findFragmentByTag(OtherSettingsDialogFragment.class.getName()).getView();
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static View head(NewRequestFragment form) {
        return form.mRecyclerView.getChildAt(0);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitFor("click", () -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static boolean snackbar(Activity activity, int message) {
        // Searches the whole decor view, because the snackbar is attached there rather than inside
        // the form.
        boolean shown = snackbar(activity.getWindow().getDecorView(), activity.getString(message));
        // Idling four seconds after the check lets this snackbar go, so a later search cannot
        // match an old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // it times out (see LoginJobTest.snackbar)
        return shown;
    }

    /** Whether a snackbar with the message shows in the view tree. */
    private static boolean snackbar(View view, String message) {
        // A match needs both the snackbar text id and the exact message.
        if (view.getId() == R.id.snackbar_text && message.equals(((TextView) view).getText().toString())) return true;
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (snackbar(((ViewGroup) view).getChildAt(i), message)) return true;
        }
        return false;
    }

    /** The client's newest request on the stand-in (null: none). */
    private static JsonObject lastRequest(String email) {
        JsonObject last = null;
        // The first four characters of the operator answer are skipped before it parses as a JSON
        // array; the last entry with the client's email wins, so "newest" means last in the
        // array's order.
        for (JsonElement r : JsonParser.parseString(TestServer.operator("requests").substring(4)).getAsJsonArray()) {
            if (email.equals(r.getAsJsonObject().get("client_email").getAsString())) last = r.getAsJsonObject();
        }
        return last;
    }

    private static int lastId(String email) {
        // 0 stands for no request, so "lastId(client) > before" also works for a client that had
        // none before the send.
        return lastRequest(email) == null ? 0 : lastRequest(email).get("id").getAsInt();
    }

    private static String call(JsonObject request) {
        // The number of the first call in the request's data.
        return data(request).getAsJsonArray("calls").get(0).getAsJsonObject().get("number").getAsString();
    }

    /**
     * The request's form data sits under actual_data, then value.
     */
    private static JsonObject data(JsonObject request) {
        return request.getAsJsonObject("actual_data").getAsJsonObject("value");
    }

    @Test
    public void contactFormReservesASlotAndSendsWithContactsDescriptionAndAttachment() {
        MainActivity activity = start(client, "heslo123", null);
        ContactName anna = new ContactName();
        anna.setName("Anna Malá");
        anna.setNumber("777 333 444");
        // A form opened with a contact preset; that contact's number is later expected as the
        // request's first call.
        NewRequestFragment form = form(open(activity, NewRequestFragment.newInstance(anna)));

        // add two contacts, swipe the first one away
        for (String[] c : new String[][]{{"Petr", "+420777000111"}, {"Jana", "+420777000222"}}) {
            click(head(form), R.id.nr_tv_select_contact);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            type(dialog.getWindow().getDecorView(), R.id.dialog_et_user, c[0]);
            type(dialog.getWindow().getDecorView(), R.id.dialog_et_number, c[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor("contact row", () -> !dialog.isShowing());
        }
        // Three rows are the header plus the two contacts.
        waitFor("contact rows", () -> form.mRecyclerView.getChildCount() == 3);
        View petr = form.mRecyclerView.getChildAt(1);
        ((com.daimajia.swipe.SwipeLayout) petr.findViewById(R.id.swipe_layout)).open();
        click(petr, R.id.delete);
        waitFor("one contact left", () -> form.mRecyclerView.getChildCount() == 2);

        // date picker offers only days with free slots, then the time dialog lists that day's slots
        waitFor("slots", () -> {
            click(head(form), R.id.nr_reservation);
            return form.getChildFragmentManager().findFragmentByTag("DatePickerDialog") != null;
        });
        DatePickerDialog picker = (DatePickerDialog) form.getChildFragmentManager().findFragmentByTag("DatePickerDialog");
        // A clone of the last selectable day, so the add below does not change the picker's own
        // array.
        Calendar day = (Calendar) picker.getSelectableDays()[picker.getSelectableDays().length - 1].clone();
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The day after the last selectable day must be out of range; for example, if the 20th is
        // the last day offered, the 21st cannot be picked.
        assertTrue(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        click(picker.getView(), com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
        AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner times = timeDialog.findViewById(R.id.time_spinner);
        assertTrue(times.getCount() > 1);
        // With more than one entry listed, position 1 picks a slot different from the default
        // first entry.
        times.setSelection(1);
        // The click helper takes the dialog's root view, where it finds the OK button by id.
        click(timeDialog.findViewById(R.id.ok).getRootView(), R.id.ok);
        assertTrue(text(head(form), R.id.tv_reserved).length() > 0);

        // description and attachment in the other settings
        View settings = otherSettings(form);
        type(settings, R.id.nr_et_description, "Objednat k lékaři");
        // Read access to storage is granted before the attachment button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(settings, R.id.attachment_button);
        // The chooser was started for a result, and the same intent is handed back to
        // receiveResult below.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        Uri picked = Uri.parse("content://documents.test/zprava");
        // The provider is registered under the authority of the picked URI so the name query
        // reaches PickedDocument, and the resolver is given the file's bytes for that URI.
        Robolectric.setupContentProvider(PickedDocument.class, "documents.test");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("dobrý den".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("file chosen", () -> "zprava.txt".equals(text(settings, R.id.attachment_button)));
        click(settings, R.id.bt_close);

        int before = lastId(client);
        click(head(form), R.id.nr_tv_send);
        // Waits on the server for an id above the one taken before the send, not on the screen.
        waitFor("request created", () -> lastId(client) > before);
        JsonObject request = lastRequest(client);
        // The reserved request carries type id 4 and a planned_from time.
        assertEquals(4, request.getAsJsonObject("type").get("id").getAsInt());
        assertTrue(request.has("planned_from"));
        assertEquals("777 333 444", call(request));
        // Only the second contact remains, because the first was deleted above.
        assertEquals("[{\"name\":\"Jana\",\"number\":\"+420777000222\"}]", data(request).get("contacts").toString());
        assertEquals("Objednat k lékaři", data(request).get("description").getAsString());
        waitFor("toast", () -> app.getString(R.string.request_has_been_created).equals(ShadowToast.getTextOfLatestToast()));

        // the upload service the form started sends the file to the request
        Intent upload = shadowOf(app).getNextStartedService();
        while (!FileUploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        // The service is created from that intent and given one start command by hand; flags are 0
        // and the start id is 1.
        Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
        waitFor("file on the stand-in", () -> ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.file_uploaded_successfully)));
        // The file must now be listed on the server under the new request's id.
        List<FileResponse> files = ApiManager.getRxAdapterApiManager().getFiles(request.get("id").getAsInt(), "Token " + token).blockingFirst();
        assertEquals(1, files.size());
        assertEquals("zprava.txt", files.get(0).getName());
    }

    @Test
    public void eachValidationShowsItsMessage() {
        MainActivity activity = start(client, "heslo123", null);
        NewRequestFragment form = form(open(activity, NewRequestFragment.newInstance(null)));
        int before = lastId(client);

        // With nothing filled in, the first message asks for a date and time.
        click(head(form), R.id.nr_tv_send);
        assertTrue(snackbar(activity, R.string.please_select_date_time));

        // With a slot declined, a number of 12345 then fails phone validation.
        type(head(form), R.id.number_input_field, "12345");
        noReservation(form);
        click(head(form), R.id.nr_tv_send);
        assertTrue(snackbar(activity, R.string.telephone_not_valid));
        // Neither failed send reached the server.
        assertEquals(before, lastId(client));

        // A second activity logged in as the office account, whose form asks for the client's
        // name.
        MainActivity office = start("urad@telravia.example", "urad123", null);
        NewRequestFragment officeForm = form(open(office, NewRequestFragment.newInstance(null)));
        noReservation(officeForm);
        type(head(officeForm), R.id.edit_user_name, "Jan");
        click(head(officeForm), R.id.nr_tv_send);
        // A first name alone still shows the client-name message.
        assertTrue(snackbar(office, R.string.please_fill_client_name));
        int officeBefore = lastId("urad@telravia.example");
        type(head(officeForm), R.id.edit_user_surname, "Dvořák");
        click(head(officeForm), R.id.nr_tv_send);
        waitFor("office request", () -> lastId("urad@telravia.example") > officeBefore);
        // The surname travels in the request data under user.
        assertEquals("Dvořák", data(lastRequest("urad@telravia.example")).getAsJsonObject("user").get("surname").getAsString());
    }

    @Test
    public void branchInfolineAndEmergencyRequestsAreSent() {
        MainActivity activity = start(client, "heslo123", null);
        // The branches of organisation 6 are fetched directly; the first two are used.
        ArrayList<UserOrganization> branches = new ArrayList<>(ApiManager.getRxAdapterApiManager()
                .getUserOrganizations(6, "Token " + token).blockingFirst());
        NewRequestFragment form = form(open(activity, NewRequestFragment.newCommercialInstance(branches, 0)));
        int before = lastId(client);
        waitFor("sent", () -> {
            // The click is repeated on each check while the form's view exists, so the first send
            // that goes through creates the request.
            if (form.getView() != null) click(head(form), R.id.nr_tv_send); // until the types have loaded
            return lastId(client) > before;
        });
        JsonObject branch = lastRequest(client);
        assertEquals(5, branch.getAsJsonObject("type").get("id").getAsInt());
        assertEquals(branches.get(0).getId(), data(branch).get("organization_id").getAsInt());
        // A branch request sent this way has no planned time.
        assertFalse(branch.has("planned_from"));

        // Opening the infoline form is enough; no send is clicked before the new request is
        // awaited.
        open(activity, NewRequestFragment.newInfolineInstance(branches.get(1)));
        waitFor("infoline sent", () -> lastId(client) > branch.get("id").getAsInt());
        JsonObject infoline = lastRequest(client);
        assertTrue(data(infoline).get("infoline").getAsBoolean());
        assertEquals(branches.get(1).getId(), data(infoline).get("organization_id").getAsInt());
        waitFor("waiting screen", () -> top(activity) instanceof WaitingFragment);

        // The to_emergency_layout extra makes a new activity create an emergency request without
        // any click, and then show the waiting screen.
        MainActivity emergency = start(client, "heslo123", new Intent(app, MainActivity.class).putExtra("to_emergency_layout", true));
        waitFor("emergency sent", () -> lastId(client) > infoline.get("id").getAsInt());
        assertEquals(1, lastRequest(client).getAsJsonObject("type").get("id").getAsInt());
        waitFor("waiting screen", () -> top(emergency) instanceof WaitingFragment);
    }

    @Test
    public void switchingBranchOffersOnlyTheDaysTheNewBranchIsOpen() {
        MainActivity activity = start(client, "heslo123", null);
        ArrayList<UserOrganization> branches = new ArrayList<>(ApiManager.getRxAdapterApiManager()
                .getUserOrganizations(1, "Token " + token).blockingFirst()); // Praha: weekdays only; Brno: always
        NewRequestFragment form = form(open(activity, NewRequestFragment.newCommercialInstance(branches, 1)));
        // The toolbar progress bar is hidden again once the first branch's slots have loaded.
        waitFor("slots", () -> form.mToolbarProgressBar.getVisibility() != View.VISIBLE);
        ((Spinner) head(form).findViewById(R.id.spinner_branch)).setSelection(0);
        // Lays out again after the spinner change, then waits for the new branch's slots.
        layOut(activity);
        waitFor("slots of Praha", () -> form.mToolbarProgressBar.getVisibility() != View.VISIBLE);
        // Change and then reservation open the date picker for the newly chosen branch.
        click(head(form), R.id.nr_reservation_change);
        click(head(form), R.id.nr_reservation);
        DatePickerDialog picker = (DatePickerDialog) form.getChildFragmentManager().findFragmentByTag("DatePickerDialog");
        // Every selectable day must be a weekday.
        for (Calendar day : picker.getSelectableDays()) {
            assertTrue(day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        }
    }

    @Test
    public void upcomingRequestKeepsItsTimeThroughAContactPickAndOpensWithoutData() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is fixed so the reserved-time text compares the same way each run;
        // finally puts the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        int id = 0;
        try {
            MainActivity activity = start(client, "heslo123", null);
            // The id is kept outside the try block so finally can close the request even if an
            // assertion fails.
            id = HomeTabTest.create(token, 4, null, 2);
            RequestCreateResponseModel upcoming = ApiManager.getRxAdapterApiManager().getRequest(id, "Token " + token).blockingFirst();
            NewRequestFragment modified = open(activity, "upcoming_list_request", upcoming, "modify_requests");
            String reserved = text(head(modified), R.id.tv_reserved);
            // Changing the reservation and then picking a call contact leaves the form; a new
            // blank form must come back with the same reserved text.
            click(head(modified), R.id.nr_reservation_change);
            click(head(modified), R.id.nr_tv_call_select);
            NewRequestFragment restored = form(open(activity, NewRequestFragment.newInstance(null)));
            assertEquals(reserved, text(head(restored), R.id.tv_reserved));
            click(head(restored), R.id.nr_tv_call_select); // a second pick, from the restored form

            activity.keepRequestDataModifyId = 0; // the draft is dropped, as the requests list does
            activity.requestCreateModel = null;
            // With no actual data left, the read-only open must still succeed and set the
            // request-info title.
            upcoming.setActualData(null);
            open(activity, "upcoming_list_request", upcoming, "request_is_readable_only");
            assertEquals(app.getString(R.string.request_info), activity.getSupportActionBar().getTitle().toString());
        } finally {
            TimeZone.setDefault(zone);
            TestServer.operator("close?request=" + id); // its operator's time is free again for other tests
        }
    }

    @Test
    public void upcomingRequestIsModifiedShownReadOnlyAndRepeatedFromHistory() {
        MainActivity activity = start(client, "heslo123", null);
        NewRequestFragment form = form(open(activity, NewRequestFragment.newInstance(null)));
        type(head(form), R.id.number_input_field, "777 555 666");
        noReservation(form);
        int before = lastId(client);
        click(head(form), R.id.nr_tv_send);
        waitFor("created", () -> lastId(client) > before);
        // The request just sent, reopened below in each mode.
        int id = lastId(client);
        RequestCreateResponseModel upcoming = ApiManager.getRxAdapterApiManager().getRequest(id, "Token " + token).blockingFirst();

        // read-only info
        NewRequestFragment shown = open(activity, "upcoming_list_request", upcoming, "request_is_readable_only");
        assertEquals(app.getString(R.string.request_info), activity.getSupportActionBar().getTitle().toString());
        // Read-only mode hides the send button but shows the stored number.
        assertEquals(View.GONE, head(shown).findViewById(R.id.nr_tv_send).getVisibility());
        assertEquals("777 555 666", text(head(shown), R.id.number_input_field));

        // modify: a new description goes to the same request
        NewRequestFragment modified = open(activity, "upcoming_list_request", upcoming, "modify_requests");
        assertEquals(app.getString(R.string.modify_request), activity.getSupportActionBar().getTitle().toString());
        View settings = otherSettings(modified);
        type(settings, R.id.nr_et_description, "Změna");
        click(settings, R.id.bt_close);
        click(head(modified), R.id.nr_tv_send);
        waitFor("modified", () -> app.getString(R.string.request_has_been_modified).equals(ShadowToast.getTextOfLatestToast()));
        // Modifying keeps the same id rather than creating a new request.
        assertEquals(id, lastId(client));
        assertEquals("Změna", data(lastRequest(client)).get("description").getAsString());

        // repeat from history: a new request with the old call
        TestServer.operator("take?request=" + id);
        TestServer.operator("close?request=" + id);
        RequestCreateResponseModel old = ApiManager.getRxAdapterApiManager().historyRequests("Token " + token).blockingFirst().get(0);
        NewRequestFragment repeat = open(activity, "history_list_request", old, null);
        // The repeat form is prefilled with the old call number, and sending it creates a request
        // with a higher id.
        assertEquals("777 555 666", text(head(repeat), R.id.tv_nr_user_number));
        noReservation(repeat);
        click(head(repeat), R.id.nr_tv_send);
        waitFor("repeated", () -> lastId(client) > id);
        assertEquals("777 555 666", call(lastRequest(client)));
    }
}
