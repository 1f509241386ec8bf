package stubs.lastfm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the Last.fm web service (ws.audioscrobbler.com, API 2.0) that
 * com.zalrevio.lastfmwrapper.LastFm calls, on loopback, with the artists, albums, tracks and users of
 * catalogue.json beside this file (read from the project folder, the working directory of Maven runs).
 * It answers artist.getinfo, artist.search, album.search, artist.gettoptracks (GET 2.0/) and the sign-in
 * auth.getMobileSession (POST 2.0/?format=json with form fields), and serves the catalogue's
 * pictures as generated PNGs under images/.
 *
 * Order matters: BuildConfig reads the system properties {@link #API_URL} and {@link #API_URL_SECURE}
 * once, when the class is first loaded (the first new LastFm(...)). Call {@link #startAndPoint()} before
 * that; afterwards the endpoints no longer change for that class loader. The server is started once per
 * class loader and then reused.
 */
public final class LastFmStandIn {
    /** System properties BuildConfig reads for LASTFM_ENDPOINT and LASTFM_ENDPOINT_SECURE. */
    public static final String API_URL = "lastfm.api.url";
    public static final String API_URL_SECURE = "lastfm.api.url.secure";
    private static final String CATALOGUE = "stubs/host/stubs/lastfm/catalogue.json";
    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};

    private static String baseUrl;
    private static JsonObject catalogue;

    private LastFmStandIn() {
    }

    /** Starts the server (once) and returns its base URL, e.g. http://127.0.0.1:40123/ */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            catalogue = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(CATALOGUE)), UTF_8))
                    .getAsJsonObject();
            // The tests' JVM names the port in API_URL, so the endpoints are loopback whichever class loads first.
            String configured = System.getProperty(API_URL);
            int port = configured == null ? 0 : URI.create(configured).getPort();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                // Only these two paths are served, so the artist, album, track and tag page links
                // that pageUrl and artistInfo build on baseUrl get a 404 from this server, where
                // Last.fm's links open pages on its own website.
                server.createContext("/2.0/", LastFmStandIn::api);
                server.createContext("/images/", LastFmStandIn::image);
                server.start();
                port = server.getAddress().getPort();
            } catch (BindException e) {
                // Another class loader of this JVM (Robolectric's or the plain one) already serves the port.
            }
            baseUrl = "http://127.0.0.1:" + port + "/";
        }
        return baseUrl;
    }

    /** Starts the server and points both BuildConfig endpoints at it. Returns the base URL. */
    public static synchronized String startAndPoint() throws IOException {
        String url = start();
        System.setProperty(API_URL, url);
        System.setProperty(API_URL_SECURE, url);
        return url;
    }

    private static void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            // Last.fm reads a POST's parameters as form fields (application/x-www-form-urlencoded), not as JSON.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            readForm(body.hasNext() ? body.next() : null, params);
        }
        int status = 200;
        JsonObject answer;
        try {
            answer = answer(params);
        } catch (LastFmError e) {
            status = e.status;
            answer = e.json;
        }
        // Every answer is JSON whatever the format parameter says, where Last.fm answers in XML
        // unless format=json is given.
        send(exchange, status, "application/json", answer.toString().getBytes(UTF_8));
    }

    /** Adds the name=value pairs of a query string or form body, decoded. */
    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
    }

    private static JsonObject answer(Map<String, String> params) throws LastFmError {
        if (!catalogue.get("apiKey").getAsString().equals(params.get("api_key"))) {
            throw new LastFmError(10, "Invalid API key - You must be granted a valid key by last.fm");
        }
        switch (String.valueOf(params.get("method")).toLowerCase(Locale.ROOT)) {
            case "artist.getinfo":
                return obj("artist", artistInfo(artist(required(params, "artist"))));
            case "artist.search":
                JsonArray artists = new JsonArray();
                for (JsonElement artist : matches("artists", required(params, "artist"))) {
                    artists.add(artistSummary(artist.getAsJsonObject()));
                }
                // The result lists every catalogue entry whose name contains the query, unpaged
                // and without the opensearch totals, query and paging attributes that Last.fm's
                // search results carry.
                return obj("results", obj("artistmatches", obj("artist", artists)));
            case "album.search":
                JsonArray albums = new JsonArray();
                for (JsonElement element : matches("albums", required(params, "album"))) {
                    JsonObject album = element.getAsJsonObject();
                    albums.add(obj("name", album.get("name"), "artist", album.get("artist"),
                            "url", pageUrl(album.get("artist").getAsString(), album.get("name").getAsString()),
                            "image", images(album, 4)));
                }
                return obj("results", obj("albummatches", obj("album", albums)));
            case "artist.gettoptracks":
                JsonObject artist = artist(required(params, "artist"));
                JsonArray tracks = new JsonArray();
                for (JsonElement element : artist.getAsJsonArray("tracks")) {
                    JsonObject track = element.getAsJsonObject();
                    tracks.add(obj("name", track.get("name"), "playcount", track.get("playcount"),
                            "listeners", track.get("listeners"), "image", images(artist, 4),
                            "url", pageUrl(artist.get("name").getAsString(), "_", track.get("name").getAsString())));
                }
                // Each track here has only name, playcount, listeners, image and url; Last.fm's
                // tracks also give the artist, an mbid and a rank, and its list carries paging
                // attributes.
                return obj("toptracks", obj("track", tracks));
            case "auth.getmobilesession":
                return signIn(params);
            default:
                throw new LastFmError(3, "Invalid Method - No method with that name in this package");
        }
    }

    private static JsonObject artistInfo(JsonObject artist) throws LastFmError {
        // The info holds only name, url, image, similar, tags and bio, without the mbid, the
        // listener and play counts and the other fields of Last.fm's artist.getinfo.
        JsonObject info = artistSummary(artist);
        JsonArray similar = new JsonArray();
        for (JsonElement name : artist.getAsJsonArray("similar")) {
            similar.add(artistSummary(artist(name.getAsString())));
        }
        JsonArray tags = new JsonArray();
        for (JsonElement tag : artist.getAsJsonArray("tags")) {
            tags.add(obj("name", tag, "url", baseUrl + "tag/" + encode(tag.getAsString())));
        }
        info.add("similar", obj("artist", similar));
        info.add("tags", obj("tag", tags));
        // Last.fm ends both texts with a link to the artist's page.
        String more = " <a href=\"" + pageUrl(artist.get("name").getAsString()) + "\">Read more on Last.fm</a>";
        info.add("bio", obj("summary", artist.get("summary").getAsString() + more,
                "content", artist.get("content").getAsString() + more));
        return info;
    }

    private static JsonObject artistSummary(JsonObject artist) {
        return obj("name", artist.get("name"), "url", pageUrl(artist.get("name").getAsString()),
                "image", images(artist, 5));
    }

    /** Sign-in: checks api_sig (Last.fm's rule: params sorted by name, name+value joined, then the secret). */
    private static JsonObject signIn(Map<String, String> params) throws LastFmError {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (!param.getKey().equals("api_sig") && !param.getKey().equals("format")
                    && !param.getKey().equals("callback")) {
                signed.append(param.getKey()).append(param.getValue());
            }
        }
        signed.append(catalogue.get("secret").getAsString());
        if (!md5(signed.toString()).equals(params.get("api_sig"))) {
            throw new LastFmError(13, "Invalid method signature supplied");
        }
        for (JsonElement element : catalogue.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("name").getAsString().equalsIgnoreCase(params.get("username"))
                    && user.get("password").getAsString().equals(params.get("password"))) {
                // The key is a new random value on each sign-in and is kept nowhere, so unlike a
                // Last.fm session key it is never checked on a later call.
                return obj("key", UUID.randomUUID().toString().replace("-", ""), "name", user.get("name"),
                        "subscriber", user.get("subscriber"));
            }
        }
        throw new LastFmError(4, "Authentication Failed - You do not have permissions to access the service");
    }

    private static String required(Map<String, String> params, String name) throws LastFmError {
        String value = params.get(name);
        if (value == null) {
            throw new LastFmError(6, "Invalid parameters - Your request is missing a required parameter");
        }
        return value;
    }

    private static JsonObject artist(String name) throws LastFmError {
        for (JsonElement artist : catalogue.getAsJsonArray("artists")) {
            if (artist.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                return artist.getAsJsonObject();
            }
        }
        throw new LastFmError(6, "The artist you supplied could not be found");
    }

    /** Catalogue entries whose name contains the query, ignoring case. */
    private static JsonArray matches(String list, String query) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : catalogue.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT)
                    .contains(query.toLowerCase(Locale.ROOT))) {
                found.add(entry);
            }
        }
        return found;
    }

    /** Last.fm's image list: the same picture in the sizes small, medium, large, extralarge(, mega). */
    private static JsonArray images(JsonObject entry, int count) {
        JsonArray images = new JsonArray();
        for (int i = 0; i < count; i++) {
            // Every size names the same generated 300x300 placeholder PNG, where Last.fm gives
            // each size its own URL for a picture of that size.
            images.add(obj("#text", baseUrl + "images/" + entry.get("image").getAsString() + ".png",
                    "size", SIZES[i]));
        }
        return images;
    }

    private static String pageUrl(String... names) {
        StringBuilder url = new StringBuilder(baseUrl).append("music");
        for (String name : names) {
            url.append('/').append(encode(name));
        }
        return url.toString();
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length()).replaceFirst("\\.png$", "");
        for (String list : new String[] {"artists", "albums"}) {
            for (JsonElement element : catalogue.getAsJsonArray(list)) {
                JsonObject entry = element.getAsJsonObject();
                if (entry.get("image").getAsString().equals(name)) {
                    send(exchange, 200, "image/png", png(entry.get("name").getAsString(),
                            Color.decode(entry.get("colour").getAsString())));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", ("No image " + name).getBytes(UTF_8));
    }

    /** A 300x300 placeholder: one solid square in the entry's colour with its name in white. */
    private static byte[] png(String label, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, 300, 300);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        FontMetrics metrics = graphics.getFontMetrics();
        graphics.drawString(label, (300 - metrics.stringWidth(label)) / 2, 150 + metrics.getAscent() / 2);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive((String) value));
        }
        return object;
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the UTF-8 text as 32 lowercase hex digits. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Last.fm's error answer: {"error": code, "message": text}. */
    private static final class LastFmError extends Exception {
        final int status;
        final JsonObject json;

        LastFmError(int code, String message) {
            super(message);
            status = code == 3 || code == 6 ? 400 : 403;
            json = obj("error", code, "message", message);
        }
    }
}
