/*
 * Reads the seed data into a Backend, starts a Push server on the given port or a free one, gives
 * the Backend that Push, and only then builds the route table and starts the HTTP server. Each
 * request runs through serve: the failing pattern is checked first, then routes are tried in
 * order, and the first whose path and method both match handles it. A path that matches only under
 * another method answers 405, and an unmatched path answers 404. Routes not marked open
 * authenticate through the Backend first. A null result becomes 204, a Raw keeps its own type, and
 * anything else is sent as JSON. A Backend.Fail sets its code and body, and any other runtime
 * error gives 500 with the exception text.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend and push server (see Backend and Push), on 127.0.0.1.
 * HTTP: the REST API of IApiCallMethods under /api/ ("Authorization: Token t" from auth-token/),
 * file downloads under /download/file/HASH, operator photos under /media/operator/ID.png, and the
 * operator control under /operator/ACTION?request=ID (see Backend.operate). Data: stubs/server/data.json,
 * read relative to the working directory (the project root).
 * start() sets the system properties telravia.api (read by ApiManager once, when its class is
 * first used) and telravia.push (read by ChatService whenever it opens its sockets).
 */
public final class StubServer {
    private static final Gson GSON = new Gson();
    private static final String DATA = "stubs/server/data.json";
    /** While set, requests whose path contains a match answer 500, as a failing backend would. */
    public volatile Pattern failing;

    private interface Handler {
        Object handle(Call c) throws IOException;
    }

    private record Route(String method, Pattern path, boolean open, Handler handler) {
    }

    private record Raw(String type, byte[] bytes) {
    }

    private record Call(HttpExchange ex, Matcher path, Backend.Account user, Map<String, String> query, byte[] body, String base) {
        int id() {
            return Integer.parseInt(path.group(1));
        }

        int param(String key, int otherwise) {
            try {
                return query.containsKey(key) ? Integer.parseInt(query.get(key)) : otherwise;
            } catch (NumberFormatException e) {
                throw Backend.fail(400, key, "Zadejte platné celé číslo.");
            }
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw Backend.fail(400, "detail", "Tělo požadavku není objekt JSON.");
            }
        }
    }

    private final Backend backend;
    private final HttpServer http;
    private final Push push;
    private final List<Route> routes;

    private StubServer(int httpPort, int pushPort) throws IOException {
        backend = new Backend(JsonParser.parseString(Files.readString(Paths.get(DATA))).getAsJsonObject());
        push = new Push(pushPort != 0 ? pushPort : freePort(), backend);
        backend.push = push;
        Backend b = backend;
        routes = List.of(
                route("POST", "/api/auth-token/", true, c -> {
                    Map<String, String> form = form(new String(c.body(), StandardCharsets.UTF_8));
                    JsonObject token = new JsonObject();
                    token.addProperty("token", b.login(form.getOrDefault("username", ""), form.getOrDefault("password", "")));
                    return token;
                }),
                route("POST", "/api/clients/", true, c -> b.register(c.json())),
                route("GET", "/api/clients/current/", false, c -> b.profile(c.user())),
                route("GET", "/api/clients/current/service-phone/", false, c -> b.servicePhone(c.user())),
                route("GET", "/api/clients/current/requests/", false, c -> b.list(c.user(), false)),
                route("GET", "/api/clients/current/requests/history/", false, c -> b.list(c.user(), true)),
                route("DELETE", "/api/clients/current/requests/history/(\\d+)/", false, c -> {
                    b.deleteHistory(c.user(), c.id());
                    return null;
                }),
                route("GET", "/api/organizations/(\\d+)/", false, c -> b.organizations(c.id())),
                route("GET", "/api/requests/types/", false, c -> b.types(c.param("group", 0))),
                route("GET", "/api/requests/types/(\\d+)/titles/", false, c -> b.titles(c.id(), c.query().getOrDefault("language", "cs"))),
                route("GET", "/api/requests/types/(\\d+)/slots/", false, c -> b.slots(c.id(), c.param("kind", 1), c.param("active_event", 0) == 1)),
                route("GET", "/api/requests/types/(\\d+)/queue/?", false, c -> b.typeQueue(c.id(), c.base())),
                route("POST", "/api/requests/", false, c -> b.create(c.user(), c.json())),
                route("GET", "/api/requests/(\\d+)/", false, c -> b.request(c.user(), c.id())),
                route("PATCH", "/api/requests/(\\d+)/", false, c -> b.modify(c.user(), c.id(), c.json())),
                route("GET", "/api/requests/(\\d+)/queue/", false, c -> b.queue(c.user(), c.id(), c.base())),
                route("GET", "/api/requests/(\\d+)/chat/", false, c -> b.chatRoom(c.user(), c.id())),
                route("POST", "/api/requests/(\\d+)/statuses/", false, c -> b.postStatus(c.user(), c.id(), c.json())),
                route("GET", "/api/requests/(\\d+)/files/", false, c -> b.files(c.user(), c.id())),
                route("POST", "/api/requests/(\\d+)/files/", false, c -> upload(c)),
                route("PUT", "/api/requests/(\\d+)/rating/", false, c -> {
                    b.rate(c.user(), c.id(), c.json());
                    return null;
                }),
                route("GET", "/api/requests/(\\d+)/tokbox/", false, c -> b.tokbox(c.user(), c.id())),
                route("GET", "/api/events/([^/]+)/", false, c -> b.events(c.path().group(1), c.base())),
                route("DELETE", "/api/twilio/([^/]+)/", false, c -> {
                    b.deleteTwilio(c.user(), c.path().group(1));
                    return null;
                }),
                route("GET", "/download/file/([^/]+)/?", true, c -> {
                    Backend.StoredFile f = b.file(c.path().group(1));
                    c.ex().getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + f.name() + "\"");
                    return new Raw(f.type(), f.bytes());
                }),
                route("GET", "/media/operator/(\\d+)\\.png", true, c -> photo(c.id())),
                route("POST", "/operator/(\\w+)/?", true, c -> b.operate(c.path().group(1), c.query(), c.body(),
                        c.ex().getRequestHeaders().getFirst("Content-Type"), c.base())),
                route("GET", "/operator/(requests)/?", true, c -> b.operate("requests", c.query(), c.body(), null, c.base())));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts both servers on 127.0.0.1 (port 0 = a free port) and points the app's properties at them. */
    public static StubServer start(int httpPort, int pushPort) throws IOException {
        StubServer server = new StubServer(httpPort, pushPort);
        System.setProperty("telravia.api", "http://127.0.0.1:" + server.httpPort() + "/");
        System.setProperty("telravia.push", "http://127.0.0.1:" + server.pushPort());
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return push.port;
    }

    public void stop() {
        http.stop(0);
        push.stop();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? Integer.parseInt(args[1]) : 8766);
        System.out.println("Stand-in backend: http://127.0.0.1:" + server.httpPort() + "/api/   (operator control: /operator/ACTION?request=ID)");
        System.out.println("Stand-in push:    http://127.0.0.1:" + server.pushPort() + "  (/notification, /chat)");
        System.out.println("Run the app with -Dtelravia.api=" + System.getProperty("telravia.api") + " -Dtelravia.push=" + System.getProperty("telravia.push"));
        System.out.println("Seeded accounts (e-mail, password):\n" + server.backend.describeAccounts());
    }

    private static Route route(String method, String path, boolean open, Handler handler) {
        return new Route(method, Pattern.compile(path), open, handler);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = ex.getRequestURI().getPath();
            Pattern fail = failing;
            if (fail != null && fail.matcher(path).find()) throw Backend.fail(500, "detail", "Chyba serveru.");
            Object answer = null;
            boolean pathKnown = false, found = false;
            for (Route r : routes) {
                Matcher m = r.path().matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!r.method().equals(ex.getRequestMethod())) continue;
                found = true;
                Backend.Account user = r.open() ? null : backend.auth(ex.getRequestHeaders().getFirst("Authorization"));
                answer = r.handler().handle(new Call(ex, m, user, form(ex.getRequestURI().getRawQuery()), body,
                        "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
                break;
            }
            if (!found) throw Backend.fail(pathKnown ? 405 : 404, "detail", pathKnown ? "Metoda není povolena." : "Nenalezeno.");
            if (answer == null) {
                code = 204;
                out = new byte[0];
            } else if (answer instanceof Raw raw) {
                type = raw.type() != null ? raw.type() : "application/octet-stream";
                out = raw.bytes();
            } else {
                out = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Backend.Fail f) {
            code = f.code;
            out = GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"detail\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    /** Stores the multipart part named "file" (file name and type as sent) on the request. */
    private Object upload(Call c) {
        String contentType = String.valueOf(c.ex().getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) throw Backend.fail(400, "file", "Očekáván multipart/form-data.");
        String body = new String(c.body(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?is).*content-disposition:[^\r\n]*[; ]name=\"file\".*")) continue;
            String headers = part.substring(0, head);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(headers);
            byte[] bytes = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = name.find() ? new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
            return backend.addFile(c.user(), c.id(), c.user().id, fileName, type.find() ? type.group(1).trim() : null, bytes);
        }
        throw Backend.fail(400, "file", "Chybí část \"file\".");
    }

    /** A plain square in the operator's colour from data.json. */
    private Raw photo(int id) throws IOException {
        Backend.Op op = backend.ops.stream().filter(o -> o.id == id).findFirst().orElseThrow(() -> Backend.fail(404, "detail", "Nenalezeno."));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Integer.decode(op.d.get("color").getAsString().replace("#", "0x")));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Raw("image/png", png.toByteArray());
    }
}
