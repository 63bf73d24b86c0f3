package cz.telravia.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cz.telravia.app.apihelper.ApiManager;
import cz.telravia.app.models.modelsFromApi.Profile;
import cz.telravia.app.models.modelsFromApi.RequestCreateModel;
import cz.telravia.app.models.modelsFromApi.User;
import cz.telravia.app.utility.ChatService;
import cz.telravia.app.utility.Preferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.engineio.client.transports.WebSocket;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stand-in backend, started once per test JVM, and what tests need to wait for the app. */
public final class TestServer {
    private static StubServer server;
    private static Application resetFor;

    private TestServer() {
    }

    /**
     * Starts the stand-in (before the app's ApiManager reads its address) and returns it. First
     * called in a test, it also drops the static state an earlier test's application left behind
     * (Preferences' instance, the LocalBroadcastManager, ButterKnife's click debounce, the
     * snackbar queue, ChatService's sockets and their connections).
     */
    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (resetFor != RuntimeEnvironment.getApplication()) {
            resetFor = RuntimeEnvironment.getApplication();
            try {
                setStatic(Preferences.class, "appSharedPreference", null);
                setStatic(LocalBroadcastManager.class, "mInstance", null);
                setStatic(DebouncingOnClickListener.class, "enabled", true);
                // a snackbar left current would make the next one queue behind it (see LoginJobTest.snackbar)
                setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
                if (ChatService.socket != null) ChatService.socket.disconnect();
                if (ChatService.chatSocket != null) ChatService.chatSocket.disconnect();
                ChatService.socket = ChatService.chatSocket = null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            newPushConnection();
            Preferences.getPrefInstance(resetFor);
        }
        return server;
    }

    /**
     * Makes the app's next sockets share a new websocket-only connection: not the one the old
     * sockets are closing, nor a new one per socket that starts on polling, as socket.io-client
     * opens for a namespace it has had before. Between socket.io-client and the stand-in, a packet
     * sent while polling upgrades to websocket is now and then lost.
     */
    public static void newPushConnection() {
        try {
            Field managers = IO.class.getDeclaredField("managers");
            managers.setAccessible(true);
            ((Map<?, ?>) managers.get(null)).clear();
            IO.Options websocket = new IO.Options();
            websocket.transports = new String[] {WebSocket.NAME};
            IO.socket(System.getProperty("telravia.push"), websocket);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the step that leaves a screen while its calls are still running, then lets their
     * answers arrive for a second: none of them may fail unhandled.
     */
    public static void leaveWithAnswersRunning(Runnable leave) {
        Throwable[] unhandled = new Throwable[1];
        RxJavaPlugins.setErrorHandler(e -> unhandled[0] = e);
        try {
            leave.run();
            long end = System.currentTimeMillis() + 1000;
            waitFor("answers delivered", () -> System.currentTimeMillis() > end);
        } finally {
            RxJavaPlugins.reset();
        }
        assertNull(unhandled[0]);
    }

    /** Runs the main looper until the condition holds: the app's calls answer on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Logs in through the app's own API client and stores the token as LoginActivity does. */
    public static String logIn(String email, String password) {
        get();
        String token = ApiManager.getRxAdapterApiManager().getAuthToken(email, password).blockingFirst().getToken();
        Preferences.setString(Preferences.ACCESS_TOKEN, token);
        return token;
    }

    /**
     * Registers a new individual client through the app's API and logs in: the seeded client's
     * open requests, left by other tests, would send its home tab on to a waiting screen.
     */
    public static String newClient() {
        return newClient("client" + System.nanoTime() + "@telravia.example");
    }

    /** The same, under the given e-mail. */
    public static String newClient(String email) {
        User user = new User();
        user.setName("Eva Nová");
        user.setEmail(email);
        user.setPassword("heslo123");
        Profile profile = new Profile();
        profile.setUser(user);
        get();
        ApiManager.getRxAdapterApiManager().registerNew(profile).blockingFirst();
        return logIn(email, "heslo123");
    }

    /**
     * Waits until ChatService's sockets are connected and the push server has handled the app's
     * on_join: pushes sent before that reach nobody. An acknowledged on_join on the same
     * connection answers after the app's own.
     */
    public static void pushJoined() {
        waitFor("sockets connected", () -> ChatService.socket.connected() && ChatService.chatSocket.connected());
        AtomicBoolean joined = new AtomicBoolean();
        ChatService.socket.emit("on_join", new JSONObject(), (Ack) args -> joined.set(true));
        waitFor("joined", joined::get);
    }

    /** Creates an immediate request through the app's API and lets the operator take it. */
    public static int takenRequest(String token) {
        RequestCreateModel request = new RequestCreateModel();
        request.setType(4);
        request.setKind(2);
        int id = ApiManager.getRxAdapterApiManager().createRequest("Token " + token, "application/json", request)
                .blockingFirst().getId();
        operator("take?request=" + id);
        return id;
    }

    /** Puts the activity on top of the task, as ChatService and MainActivity ask the system. */
    public static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Makes the operator act through the stand-in's control, e.g. operator("take?request=3"). */
    public static String operator(String action) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + get().httpPort()
                    + "/operator/" + action).openConnection();
            c.setRequestMethod(action.startsWith("requests") ? "GET" : "POST");
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
