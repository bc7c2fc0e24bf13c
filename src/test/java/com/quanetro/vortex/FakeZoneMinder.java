/*
 * Stands in for ZoneMinder and the video service with two JDK HttpServer instances on fixed
 * loopback ports, started in the constructor and stopped by close. Tests change the shared state
 * (events, failingDeletes, videoType, prepareGate) from their own thread while handlers read it on
 * the servers' threads, hence the synchronized collections and volatile fields. Every request is
 * appended to requests. Because the ports are fixed, one instance must be closed before another is
 * created.
 */
package com.quanetro.vortex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** ZoneMinder's API and the video service, answered from the test on their fixed ports. */
final class FakeZoneMinder implements Closeable {

    /** Events as ZoneMinder's JSON objects, oldest first. */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each request as seen: for the ZoneMinder server "METHOD path?query", with "null" after the
     * mark when there is no query; for the video service the raw request URI.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Event ids whose DELETE answers 500 and leaves the event in place.
     */
    final Set<Integer> failingDeletes = Collections.synchronizedSet(new HashSet<>());
    /** A one-second H.264 MP4 made with ffmpeg. */
    final byte[] video;
    /**
     * Content-Type sent with the video bytes, which a test may change.
     */
    volatile String videoType = "video/mp4";
    /** Holds each preparation until counted down, as a long conversion does. */
    volatile CountDownLatch prepareGate = new CountDownLatch(0);
    final String token = "test-token";

    /**
     * Both servers bind at construction; a port already taken makes the constructor throw
     * IOException.
     */
    private final HttpServer zoneMinder = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
    private final HttpServer videoService = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);

    FakeZoneMinder(int eventCount) throws IOException {
        try (java.io.InputStream in = FakeZoneMinder.class.getResourceAsStream("/recording.mp4")) {
            // Read into memory once, so every video request returns the same bytes.
            video = in.readAllBytes();
        }
        // Starting events alternate monitors by id: id 1 → monitor 2, id 2 → monitor 1, id 3 →
        // monitor 2, each "Motion: Zone" with three alarm frames.
        for (int id = 1; id <= eventCount; id++) addEvent(id, 1 + id % 2, "Motion: Zone", 3);
        zoneMinder.createContext("/", this::zoneMinder);
        videoService.createContext("/", this::videoService);
        zoneMinder.start();
        videoService.start();
    }

    void addEvent(int id, int monitorId, String cause, int alarmFrames) {
        // Every field is a JSON string, numbers included, and the start minute is id % 60 with two
        // digits, so id 4 gives ":04:" and id 151 gives ":31:".
        events.add("{\"Event\":{\"Id\":\"" + id + "\",\"MonitorId\":\"" + monitorId + "\",\"Name\":\"Event " + id
                + "\",\"Cause\":\"" + cause + "\",\"StartDateTime\":\"2026-12-16 10:" + String.format("%02d", id % 60)
                + ":00\",\"AlarmFrames\":\"" + alarmFrames + "\"}}");
    }

    private static int id(String event) {
        // The leading quote keeps "MonitorId" from matching, so the event's own Id is found; a
        // string with no Id would make group() throw.
        Matcher m = Pattern.compile("\"Id\":\"(\\d+)\"").matcher(event);
        m.find();
        return Integer.parseInt(m.group(1));
    }

    private void zoneMinder(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // String.valueOf turns a missing query into the text "null", so the checks below never see
        // null.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        requests.add(exchange.getRequestMethod() + " " + path + "?" + query);
        Matcher delete = Pattern.compile("/zm/api/index.php/events/(\\d+).json").matcher(path);
        if (path.equals("/zm/api/index.php/monitors.json")) {
            answer(exchange, 200, "application/json", ("{\"monitors\":["
                    + "{\"Monitor\":{\"Id\":\"1\",\"Name\":\"Front Door\",\"Function\":\"Modect\"},\"Monitor_Status\":{\"Status\":\"Connected\",\"CaptureFPS\":\"10.00\"},\"Event_Summary\":{\"DayEvents\":\"4\"}},"
                    + "{\"Monitor\":{\"Id\":\"2\",\"Name\":\"Garage\",\"Function\":\"Monitor\"},\"Monitor_Status\":{\"Status\":\"Connected\",\"CaptureFPS\":\"5.00\"}}]}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/zm/api/index.php/events.json")) {
            // Both parameters must be present: without them replaceAll leaves the whole query
            // unchanged and parseInt throws.
            int page = Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1"));
            int limit = Integer.parseInt(query.replaceAll(".*limit=(\\d+).*", "$1"));
            List<String> listed;
            // Copying under the list's lock gives a snapshot that addEvent on the test thread
            // cannot change mid-read.
            synchronized (events) {
                listed = new ArrayList<>(events);
            }
            // As ZoneMinder does, oldest first unless a descending sort is asked for.
            if (query.contains("direction=desc")) listed.sort((a, b) -> id(b) - id(a));
            // Pages are one-based and clamped to the list size: with 151 events, page 2 and limit
            // 100 give indexes 100 to 150, ids 101 to 151 ascending, and a page past the end gives
            // an empty list.
            List<String> slice = listed.subList(Math.min(listed.size(), (page - 1) * limit), Math.min(listed.size(), page * limit));
            answer(exchange, 200, "application/json", ("{\"events\":[" + String.join(",", slice) + "]}").getBytes(StandardCharsets.UTF_8));
        } else if (delete.matches() && exchange.getRequestMethod().equals("DELETE")) {
            int id = Integer.parseInt(delete.group(1));
            // A delete succeeds only for an id not marked failing and actually present; an unknown
            // id also answers 500.
            boolean removed = !failingDeletes.contains(id) && events.removeIf(event -> id(event) == id);
            answer(exchange, removed ? 200 : 500, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/zm/cgi-bin/nph-zms")) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Three blank 64×48 JPEG frames separated by the "frame" boundary, sent as one
            // fixed-length body, so the stream ends after the third frame.
            for (int frame = 0; frame < 3; frame++) {
                stream.write("--frame\r\nContent-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", stream);
                stream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            answer(exchange, 200, "multipart/x-mixed-replace; boundary=frame", stream.toByteArray());
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void videoService(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        // Every video-service request, the prepare call included, needs the token header; a
        // missing or different value gets 403.
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-Vortex-Token"))) {
            answer(exchange, 403, "text/plain", new byte[0]);
        } else if (exchange.getRequestURI().getPath().equals("/prepare")) {
            try {
                // A gate of zero passes at once; a test that sets a gate of one holds this reply
                // until it counts down.
                prepareGate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answer(exchange, 200, "application/json", "{\"ready\":true}".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, videoType, video);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes -1 to mean no body, so empty answers send no content length; closing
        // the body stream completes the exchange.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        // Releases a held preparation before the servers stop, so a handler thread waiting on a
        // gate of one does not stay blocked.
        prepareGate.countDown();
        zoneMinder.stop(0);
        videoService.stop(0);
    }
}
