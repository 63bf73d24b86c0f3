/*
 * Drives the calls-list tab of the main activity under Robolectric against a test server. Setup
 * makes a fresh client, books three calls into the next day's slots through the API, cancels the
 * third one and opens the fourth tab once all three rows are bound. Tests act on rows through
 * helpers: position finds a row's adapter position by its name text, choose clicks the row's
 * symbol and picks an item in the newest popup window, and form also waits for the request form
 * and returns the request it received as an argument. Tests that make the server fail matching
 * paths clear the pattern in finally, and the one that swaps RxJava's new-thread scheduler resets
 * the plugins there too.
 */
package cz.telravia.app.fragment;

import static cz.telravia.app.TestServer.newClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.adapter.RequestStatusAdapter;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.model.ContactName;
import cz.telravia.app.models.modelsFromApi.Profile;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.SendRequestStatus;
import cz.telravia.app.models.modelsFromApi.SlotEvents;
import cz.telravia.app.models.modelsFromApi.User;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: the calls list (drawer "Phone calls") shows upcoming requests and history and acts on them. */
@RunWith(RobolectricTestRunner.class)
public class RequestsListTest {

    /**
     * Authorization value built in setup from the new client's key; every direct API call in these
     * tests passes it.
     */
    private String token;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read from the pager adapter after the tab is selected; tests reach into its recycler view
     * and progress bar directly.
     */
    private RequestStatusFragment list;
    /**
     * Server responses for the three bookings; tests compare their ids and planned times with what
     * rows and forms show. The third is cancelled in setup, so it starts in history.
     */
    private RequestCreateResponseModel alena, petr, hana;

    /** A new client with two reservations (Alena, Petr) and a cancelled one in history (Hana). */
    @Before
    public void openCallsList() {
        token = "Token " + newClient();
        // Slots are fetched for now plus 24 hours, formatted in the JVM's default zone. Each
        // booking takes the next slot's start, so the day must offer at least three slots or
        // next() throws NoSuchElementException.
        Iterator<SlotEvents> slots = ApiManager.getRxAdapterApiManager()
                .getEvents(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)), token)
                .blockingFirst().iterator();
        alena = book("Alena", "+420777000111", slots.next().getFrom());
        petr = book("Petr", "+420777000222", slots.next().getFrom());
        hana = book("Hana", "+420777000333", slots.next().getFrom());
        // Posts a status of type 2 with value "24", the same value the cancel test later reads
        // back for a row cancelled through the list, so the third booking is in history before the
        // screen opens.
        SendRequestStatus cancel = new SendRequestStatus();
        cancel.setType(2);
        cancel.setValue("24");
        ApiManager.getRxAdapterApiManager().postRequestStatus(hana.getId(), token, cancel).blockingFirst();

        // The activity is built only after the data exists, so its first load already sees all
        // three requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestServer.waitFor("main screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof TichaMainFragment);
        TichaMainFragment main = (TichaMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Checks that tab 3 is the requests tab before selecting it, so a change in tab order
        // fails here rather than in a later lookup.
        assertEquals(activity.getString(R.string.app_tab_requests), main.mTabLayout.getTabAt(3).getText().toString());
        main.mTabLayout.getTabAt(3).select();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        list = (RequestStatusFragment) main.adapter.getItem(3);
        // Three children, one per booking: two upcoming and the cancelled one.
        TestServer.waitFor("calls list", () -> list.mRecyclerView != null && list.mRecyclerView.getChildCount() == 3);
    }

    /**
     * Creates a request with a single call entry, kind 2 and type 4, starting at the given slot,
     * and blocks until the server's response arrives.
     */
    private RequestCreateResponseModel book(String name, String number, Date from) {
        ContactName call = new ContactName();
        call.setName(name);
        call.setNumber(number);
        RequestDataModel data = new RequestDataModel();
        data.setCalls(Collections.singletonList(call));
        RequestCreateModel model = new RequestCreateModel();
        model.setKind(2);
        model.setType(4);
        model.setData(data);
        // Formats the instant in UTC with no zone suffix, so the text does not depend on the JVM's
        // default zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        model.setPlannedFrom(utc.format(from));
        return ApiManager.getRxAdapterApiManager().createRequest(token, "application/json", model).blockingFirst();
    }

    @Test
    public void upcomingAndHistoryShowUnderHeadersAndTheirMenusOpenTheForm() {
        RequestStatusAdapter adapter = (RequestStatusAdapter) list.mRecyclerView.getAdapter();
        // Header id 1 groups the upcoming rows and 2 the history rows.
        assertEquals(1, adapter.getHeaderId(position("Alena")));
        assertEquals(1, adapter.getHeaderId(position("Petr")));
        assertEquals(2, adapter.getHeaderId(position("Hana")));
        // Creates and binds a header by hand at the history row's position, so its text can be
        // read without depending on how headers are drawn.
        RequestStatusAdapter.HeaderHolder header = adapter.onCreateHeaderViewHolder(list.mRecyclerView);
        adapter.onBindHeaderViewHolder(header, position("Hana"));
        assertEquals(activity.getString(R.string.old_requests), ((TextView) header.itemView.findViewById(R.id.header_text)).getText().toString());

        // Info opens the form with the request under "upcoming_list_request" and marks it
        // read-only; modify passes the same key with "modify_requests" set.
        assertEquals(petr.getPlannedFrom(), form("Petr", R.id.request_info, "upcoming_list_request").getPlannedFrom());
        assertTrue(((NewRequestFragment) current()).getArguments().getBoolean("request_is_readable_only"));
        // Going back returns to the list so the next choose can find the rows again.
        activity.onBackPressed();
        assertEquals(alena.getPlannedFrom(), form("Alena", R.id.modify, "upcoming_list_request").getPlannedFrom());
        assertTrue(((NewRequestFragment) current()).getArguments().getBoolean("modify_requests"));
        activity.onBackPressed();

        // New from history: the form starts with the history request's call.
        form("Hana", R.id.new_request, "history_list_request");
        NewRequestFragment form = (NewRequestFragment) current();
        // The form's call list fills asynchronously, so the test waits for a first row before
        // reading the copied number.
        TestServer.waitFor("prefilled form", () -> form.mRecyclerView.getChildCount() > 0);
        assertEquals("+420777000333", ((TextView) form.mRecyclerView.getChildAt(0).findViewById(R.id.tv_nr_user_number)).getText().toString());
    }

    @Test
    public void aRequestWithATitleAndNoCallShowsItsTitle() {
        RequestDataModel data = new RequestDataModel();
        data.setTitle("Návštěva lékaře");
        RequestCreateModel model = new RequestCreateModel();
        model.setKind(2);
        model.setType(4);
        model.setData(data);
        // The adapter is built directly around one request created with a title and no calls, and
        // a row is created and bound by hand, without the fragment's loading.
        RequestStatusAdapter adapter = new RequestStatusAdapter(activity, Collections.singletonList(ApiManager
                .getRxAdapterApiManager().createRequest(token, "application/json", model).blockingFirst()), true, null, 1);
        RequestStatusAdapter.Holder row = adapter.onCreateViewHolder(list.mRecyclerView, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Návštěva lékaře", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void cancelMovesTheRequestToHistoryAndDeleteRemovesIt() {
        // Delete on an upcoming row asks for confirmation; confirming cancels it, and the server
        // then reports status value "24" for it.
        choose("Petr", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.waitFor("cancelled toast", () -> activity.getString(R.string.request_has_been_cancelled)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("24", ApiManager.getRxAdapterApiManager().historyRequests(token).blockingFirst().stream()
                .filter(r -> r.getId().equals(petr.getId())).findFirst().get().getActualStatus().getValue());
        RequestStatusAdapter adapter = (RequestStatusAdapter) list.mRecyclerView.getAdapter();
        // After the cancel, the row has moved under the history header while the other upcoming
        // row stays under header 1.
        assertEquals(2, adapter.getHeaderId(position("Petr")));
        assertEquals(1, adapter.getHeaderId(position("Alena")));

        // Delete on a history row removes it outright: one fewer child, a deleted toast, and the
        // request gone from the server's history.
        choose("Hana", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.waitFor("deleted", () -> list.mRecyclerView.getChildCount() == 2);
        assertEquals(activity.getString(R.string.request_has_been_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(ApiManager.getRxAdapterApiManager().historyRequests(token).blockingFirst().stream()
                .anyMatch(r -> r.getId().equals(hana.getId())));
        // Positions are looked up again, so this checks the cancelled row is still grouped as
        // history after the removal shifted rows.
        assertEquals(2, adapter.getHeaderId(position("Petr")));
    }

    @Test
    public void failedCancelKeepsTheRequestUpcomingAndACancelledOneStaysInHistoryAfterInfo() {
        // Only status posts fail; the wait ends when the progress bar hides after the error has
        // been handled.
        TestServer.get().failing = Pattern.compile("/statuses/");
        try {
            choose("Petr", R.id.delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            TestServer.waitFor("failed cancel", () -> list.mProgressBar.getVisibility() == View.GONE);
        } finally {
            TestServer.get().failing = null;
        }
        RequestStatusAdapter adapter = (RequestStatusAdapter) list.mRecyclerView.getAdapter();
        // The failed cancel must leave the row under the upcoming header.
        assertEquals(1, adapter.getHeaderId(position("Petr")));

        // A second attempt with the server answering normally moves the row to history.
        choose("Petr", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.waitFor("cancelled", () -> adapter.getHeaderId(position("Petr")) == 2);
        // Opening and leaving another row's form brings the list back; the cancelled request must
        // still open from the history menu, under the history key.
        form("Alena", R.id.request_info, "upcoming_list_request");
        activity.onBackPressed();
        assertEquals(petr.getId(), form("Petr", R.id.new_request, "history_list_request").getId());
    }

    /** Answers that come after another deletion has shifted the rows, or after the user has left. */
    @Test
    public void lateAnswersRemoveTheirOwnRowsAndOutliveTheScreen() {
        // One row is cancelled first so that deleting it later takes the history path while
        // another row still takes the cancel path.
        choose("Petr", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.waitFor("cancelled", () -> activity.getString(R.string.request_has_been_cancelled)
                .equals(ShadowToast.getTextOfLatestToast()));
        List<Dialog> dialogs = new ArrayList<>();
        // All three confirmation dialogs are opened before any is confirmed, so each keeps the row
        // it was opened for while earlier answers shift positions.
        for (String name : new String[] {"Petr", "Hana", "Alena"}) {
            choose(name, R.id.delete);
            dialogs.add(ShadowDialog.getLatestDialog());
        }
        // Each of the three answers shows one toast, so the wait below counts from here.
        int toasts = ShadowToast.shownToastCount();
        // each call answers at once, so the answers come in the order the deletions were confirmed
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            for (Dialog dialog : dialogs) dialog.findViewById(R.id.ok).performClick();
        } finally {
            // Reset in finally so later tests get RxJava's normal schedulers.
            RxJavaPlugins.reset();
        }
        // The waits below run with the activity already destroyed, so any answer still pending
        // arrives after the screen has gone.
        controller.pause().stop().destroy();
        TestServer.waitFor("answers", () -> ShadowToast.shownToastCount() == toasts + 3);
        // Only one row remains: the deleted ones are gone and the last one was cancelled into
        // history.
        assertEquals(1, list.mRecyclerView.getAdapter().getItemCount());
        assertTrue(ApiManager.getRxAdapterApiManager().historyRequests(token).blockingFirst().stream()
                .allMatch(r -> r.getId().equals(alena.getId())));
    }

    @Test
    public void failedHistoryStillShowsTheUpcomingRequests() {
        // The modify form is opened first so that going back reloads the list while history
        // requests fail.
        form("Alena", R.id.modify, "upcoming_list_request");
        TestServer.get().failing = Pattern.compile("/requests/history/");
        try {
            activity.onBackPressed();
            // Two children means only the upcoming rows are shown despite the failed history call.
            TestServer.waitFor("upcoming rows", () -> list.mRecyclerView.getChildCount() == 2);
        } finally {
            TestServer.get().failing = null;
        }
        assertTrue(position("Alena") >= 0 && position("Petr") >= 0);
    }

    @Test
    public void requestClosedBeforeTheListHasLoadedIsReported() {
        // Fails the list load of a second activity; once its progress bar hides, a cancel is
        // reported to it and must still show the cancelled toast.
        TestServer.get().failing = Pattern.compile("/clients/current/requests/");
        try {
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestServer.waitFor("main screen", () -> current(second) instanceof TichaMainFragment);
            ((TichaMainFragment) current(second)).mTabLayout.getTabAt(3).select();
            RequestStatusFragment empty = (RequestStatusFragment) ((TichaMainFragment) current(second)).adapter.getItem(3);
            TestServer.waitFor("list failed", () -> empty.mProgressBar != null && empty.mProgressBar.getVisibility() == View.GONE);
            second.requestCancelDone(alena.getId());
            TestServer.waitFor("reported", () -> true);
            assertEquals(activity.getString(R.string.request_has_been_cancelled), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.get().failing = null;
        }
    }

    /** Chooses an item of a row's menu and returns the request the form was opened with. */
    private RequestCreateResponseModel form(String name, int itemId, String key) {
        // Returns null when the form's arguments carry nothing under the given key.
        choose(name, itemId);
        TestServer.waitFor("request form", () -> current() instanceof NewRequestFragment);
        Bundle args = current().getArguments();
        return args.getParcelable(key);
    }

    private androidx.fragment.app.Fragment current() {
        return current(activity);
    }

    /**
     * Static so the test with a second activity can look up its content fragment too.
     */
    private static androidx.fragment.app.Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Opens the row's menu (its symbol) and chooses the item in the popup, the newest window. */
    private void choose(String name, int itemId) {
        // Waits until the row is bound, because position only sees rows currently attached to the
        // recycler view.
        TestServer.waitFor("row " + name, () -> position(name) >= 0);
        list.mRecyclerView.findViewHolderForAdapterPosition(position(name)).itemView.findViewById(R.id.symbol).performClick();
        TestServer.waitFor("menu", () -> true);
        // The popup is taken as the last registered root view; its first ListView, searched
        // depth-first, holds the menu items.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks every item with a matching id; if none matches, nothing is chosen and the
            // caller's later wait fails.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        TestServer.waitFor("menu closed", () -> true);
    }

    /**
     * Depth-first search in child order; returns the first ListView found, or null when the tree
     * has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The adapter position of the row showing this call's name, or -1. */
    private int position(String name) {
        // Scans only attached children, so rows scrolled out of view return -1; the first row
        // whose name view matches wins, and every child must have that TextView.
        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View row = list.mRecyclerView.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return list.mRecyclerView.getChildAdapterPosition(row);
            }
        }
        return -1;
    }
}
