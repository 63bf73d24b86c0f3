/*
 * Tests the main screen's calendar tab with a new TestServer client. The setup opens MainActivity,
 * selects the third tab and waits until its CalendarFragment's WeekView holds free slots. The
 * tests read the week view's contents by reflection on WeekView's private mEvents and each event's
 * mData, which separates free slots (SlotEvents) from reservations (RequestCreateResponseModel).
 * Taps and swipes are synthetic MotionEvents, placed through WeekView's private eventRect. Booking
 * goes through the operator chooser dialog and is checked against the request list TestServer
 * returns.
 */
package cz.telravia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.telravia.app.R;
import cz.telravia.app.TestServer;
import cz.telravia.app.activity.MainActivity;
import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.Event;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.RequestCreateResponseModel;
import cz.telravia.app.models.modelsFromApi.RequestDataModel;
import cz.telravia.app.models.modelsFromApi.SlotEvents;
import cz.telravia.app.utility.Preferences;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: the calendar tab shows free slots and reservations and books a slot with a chosen operator. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {

    /**
     * Formats slot starts in UTC with no zone suffix, the form compared with planned_from; its
     * zone is set in setup.
     */
    private final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private String token;
    private MainActivity activity;
    private CalendarFragment calendar;

    @Before
    public void openCalendarTab() {
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        token = TestServer.newClient();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor("main screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof TichaMainFragment);
        TichaMainFragment main = (TichaMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Tab index 2 is the calendar, and the adapter's item 2 is its fragment.
        main.mTabLayout.getTabAt(2).select();
        calendar = (CalendarFragment) main.adapter.getItem(2);
        // mWeekView is null until the fragment's view exists, so it is checked before the slots.
        TestServer.waitFor("free slots", () -> calendar.mWeekView != null && !slots().isEmpty());
    }

    @Test
    public void aFreeSlotIsBookedWithTheChosenOperatorAndTheWeekReloads() {
        SlotEvents slot = slots().get(0);
        tap(slot);
        RecyclerView chooser = chooser();
        // The chooser lists one row per operator event in the slot plus a leading "any operator"
        // row.
        assertEquals(slot.getEvents().size() + 1, chooser.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.please_wait_operators_any), name(chooser.getChildAt(0)));
        // The first shown operator who is free in this slot.
        View row = null;
        Event free = null;
        // Row 0 is the any-operator row, so the search starts at 1. It stops at the first row
        // whose name matches a non-busy operator event, and that row is clicked.
        for (int i = 1; i < chooser.getChildCount() && free == null; i++) {
            row = chooser.getChildAt(i);
            for (Event e : slot.getEvents()) {
                if (!e.isBusy() && e.getOperator().getName().equals(name(chooser.getChildAt(i)))) free = e;
            }
        }
        row.findViewById(R.id.layout_item).performClick();

        // The slot start in UTC identifies the booked request.
        String planned = utc.format(slot.getFrom());
        TestServer.waitFor("booking toast", () -> activity.getString(R.string.request_has_been_created)
                .equals(ShadowToast.getTextOfLatestToast()));
        JsonObject booked = null;
        // The request list is parsed as a JSON array after its first four characters are dropped.
        // The booking must match both the slot start and the chosen operator's id.
        for (JsonElement r : JsonParser.parseString(TestServer.operator("requests").substring(4)).getAsJsonArray()) {
            JsonObject request = r.getAsJsonObject();
            if (request.has("planned_from") && planned.equals(request.get("planned_from").getAsString())
                    && request.get("operator").getAsInt() == free.getOperator().getId()) booked = request;
        }
        assertNotNull("booked on the stand-in at " + planned, booked);
        // The first free slot mostly starts within half an hour; with no chat yet the week reloads either way.
        TestServer.waitFor("reservation shown", () -> shown().stream().anyMatch(item -> item instanceof RequestCreateResponseModel
                && planned.equals(((RequestCreateResponseModel) item).getPlannedFrom())));
        // A reservation is no free slot: tapping it opens no chooser.
        Dialog chooserDialog = ShadowDialog.getLatestDialog();
        // Tapping the reservation must leave the chooser as the latest dialog, so no new dialog
        // opened.
        tap(shown().stream().filter(item -> item instanceof RequestCreateResponseModel).findFirst().get());
        assertSame(chooserDialog, ShadowDialog.getLatestDialog());

        // A fling to the next week loads that week's slots.
        long next = calendar.mWeekView.getFirstVisibleDate().getTimeInMillis() + 6 * 24 * 3600 * 1000L;
        swipeLeft(calendar.mWeekView);
        // Six days is 6 × 24 × 3600 × 1000 = 518,400,000 ms, and the first slot after the swipe
        // must start later than the first visible date plus that.
        TestServer.waitFor("next week's slots", () -> !slots().isEmpty() && slots().get(0).getFrom().getTime() > next);
    }

    @Test
    public void aReservationShowsItsLocalTimeAfterAParcelAndStillShowsWithAnUnreadableTime() {
        TimeZone zone = TimeZone.getDefault();
        // Prague is set as the default zone so the local time is fixed; finally restores the old
        // zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        try {
            RequestCreateResponseModel reservation = new RequestCreateResponseModel();
            reservation.setPlannedFrom("2026-03-02T09:50:00");
            // Writing to a Parcel and reading back through CREATOR checks that the planned time
            // survives parcelling.
            Parcel parcel = Parcel.obtain();
            reservation.writeToParcel(parcel, 0);
            // The read position is rewound to 0 before reading what was written.
            parcel.setDataPosition(0);
            Object event = RequestCreateResponseModel.CREATOR.createFromParcel(parcel).toWeekViewEvent();
            // 09:50 UTC is 10:50 in Prague at its UTC+1 offset on that date; the title is read
            // from WeekViewEvent's private mTitle.
            assertTrue(((String) field(event, WeekViewEvent.class, "mTitle")).startsWith("[10:50 - 11:10]"));
            // A time in another format must still yield an event rather than fail.
            reservation.setPlannedFrom("02.03.2026 09:50");
            assertNotNull(reservation.toWeekViewEvent());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aSlotTakenMeanwhileSaysNoSlotsAvailable() {
        // A night slot with only one operator on shift, who is then booked by another request.
        SlotEvents slot = slots().stream().filter(s -> s.getEvents().size() == 1 && !s.getEvents().get(0).isBusy()).findFirst().get();
        tap(slot);
        RecyclerView chooser = chooser();
        // Books the same slot directly through the API with this client's token, taking the lone
        // operator before the chooser row is clicked.
        RequestCreateModel other = new RequestCreateModel();
        other.setKind(2);
        other.setType(4);
        other.setData(new RequestDataModel());
        other.setPlannedFrom(utc.format(slot.getFrom()));
        ApiManager.getRxAdapterApiManager()
                .createRequest("Token " + token, "application/json", other).blockingFirst();
        // The slot is no longer free, so clicking row 0 must bring the no-slots snackbar.
        chooser.getChildAt(0).findViewById(R.id.layout_item).performClick();
        TestServer.waitFor("no slots message", () -> {
            View text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return text != null && activity.getString(R.string.no_slots_available_for_plan).equals(((TextView) text).getText().toString());
        });
    }

    @Test
    public void loadsStillRunningWhenTheCalendarIsLeftReachNoView() {
        // Inside TestServer.leaveWithAnswersRunning, two swipes start week loads. Opening About,
        // with pending transactions executed, removes the calendar, whose mWeekView must then be
        // null.
        TestServer.leaveWithAnswersRunning(() -> {
            swipeLeft(calendar.mWeekView);
            swipeLeft(calendar.mWeekView);
            activity.findViewById(R.id.about).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertNull(calendar.mWeekView);
        });
    }

    @Test
    public void aFailedLoadOrAMissingTokenLeavesTheCalendarUsable() {
        View progress = activity.findViewById(R.id.progress_request_new);
        long day = calendar.mWeekView.getFirstVisibleDate().getTimeInMillis();
        // Requests whose path matches /api/events/ fail while the pattern is set; finally clears
        // it so later loads succeed.
        TestServer.get().failing = Pattern.compile("/api/events/");
        try {
            swipeLeft(calendar.mWeekView);
            // A failed load must hide the progress view and show a snackbar.
            TestServer.waitFor("failed load ends", () -> progress.getVisibility() == View.GONE
                    && activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        } finally {
            TestServer.get().failing = null;
        }
        swipeLeft(calendar.mWeekView);
        // Two swipes in all move two weeks on. 13 days is 1,123,200,000 ms past the first visible
        // date, which the first slot must pass.
        TestServer.waitFor("slots two weeks on", () -> !slots().isEmpty() && slots().get(0).getFrom().getTime() > day + 13 * 24 * 3600 * 1000L);

        // With the token emptied, choosing an operator must not start a booking, so the progress
        // view stays hidden.
        Preferences.setString(Preferences.ACCESS_TOKEN, "");
        // Picks a slot starting more than one day (86,400,000 ms) after the first visible date.
        long shown = calendar.mWeekView.getFirstVisibleDate().getTimeInMillis() + 24 * 3600 * 1000L;
        SlotEvents slot = slots().stream().filter(item -> item.getFrom().getTime() > shown).findFirst().get();
        tap(slot);
        chooser().getChildAt(0).findViewById(R.id.layout_item).performClick();
        assertEquals(View.GONE, progress.getVisibility());
        Dialog chooserDialog = ShadowDialog.getLatestDialog();
        // Tapping the slot again must open a new chooser, showing the calendar still reacts; that
        // chooser is dismissed before the last swipe.
        tap(slot);
        assertNotSame(chooserDialog, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        swipeLeft(calendar.mWeekView);
        // Without a token the swipe still moves the week on and shows no progress.
        assertTrue(calendar.mWeekView.getFirstVisibleDate().getTimeInMillis() > day + 13 * 24 * 3600 * 1000L);
        assertEquals(View.GONE, progress.getVisibility());
    }

    private List<SlotEvents> slots() {
        List<SlotEvents> slots = new ArrayList<>();
        for (Object item : shown()) {
            if (item instanceof SlotEvents) slots.add((SlotEvents) item);
        }
        return slots;
    }

    /** The items the week view's events were made from. */
    private List<Object> shown() {
        List<Object> items = new ArrayList<>();
        // mData holds the model each event was built from; WeekView keeps it private, so it is
        // read by reflection.
        for (Object event : events()) items.add(field(event, WeekViewEvent.class, "mData"));
        return items;
    }

    private List<?> events() {
        // Copies mEvents so callers iterate a snapshot of the view's list.
        return new ArrayList<>((List<?>) field(calendar.mWeekView, WeekView.class, "mEvents"));
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the test fails outright.
            throw new AssertionError(e);
        }
    }

    /** Taps the middle of the rectangle where the week view draws the item's event, a second after any earlier tap. */
    private void tap(Object item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // else it is taken for a double tap
        RectF rect = null;
        try {
            // eventRect is private in WeekView and gives the rectangle drawn for an event.
            Method where = WeekView.class.getDeclaredMethod("eventRect", WeekViewEvent.class);
            where.setAccessible(true);
            for (Object event : events()) {
                // Matches by identity, because the item was taken from the same events' mData.
                if (field(event, WeekViewEvent.class, "mData") == item) rect = (RectF) where.invoke(calendar.mWeekView, event);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the rectangle's centre form a single tap.
        calendar.mWeekView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        calendar.mWeekView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        TestServer.waitFor("tap handled", () -> true);
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // A drag at mid-height from 10 px inside the right edge to 10 px from the left, over 20
        // ms, moves the week view to the next week.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The operator chooser: the list in the latest dialog, once its rows are laid out. */
    private static RecyclerView chooser() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = find(dialog.getWindow().getDecorView());
        // Rows exist only after layout, so the list is awaited until it has children.
        TestServer.waitFor("operator rows", () -> list.getChildCount() > 0);
        return list;
    }

    private static RecyclerView find(View view) {
        // Depth-first search that returns the first RecyclerView found, or null.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.text_name)).getText().toString();
    }
}
