package ru.ag.a24htv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the ad server of the player library, on 127.0.0.1:8733, started with
 * ApiStandIn. From its own creatives and what is placed on each channel it serves: a channel's ads
 * config (GET /ads/{channel}.json, {"ad_positions":[...]} of vast_creative entries, one position
 * per roll that has creatives), the VAST of a linear creative (GET /vast/{id}.xml: impression,
 * tracking of start, quartiles, complete, skip, pause, resume and close, click-through and click
 * tracking, all back here, a skip offset and the SDK's skipTime extension), its media file, an MP4
 * of the creative's length built here (GET /media/{id}.mp4; one AAC track of one-second samples),
 * the advertiser's page (GET /landing/{id}), the mid-roll schedule of a channel
 * (GET /schedule/{channel}.json, {"adverts":[{begin,end,duration}]} in Unix seconds), and its
 * non-linear overlay for TVIS (GET /tvis/{channel}.xml, a NonLinear of its iframe page
 * GET /banner/{id}.html, with TVISDisplayAt overlayDelaySec after the request and TVISNextRequestAt
 * when it ends; an empty VAST when none is placed). An unknown creative is answered 404.
 * Every tracking hit (GET /track/{id}/{event}) is kept, and so is every request.
 */
public class AdServerStandIn {
    public static final int PORT = 8733;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Creative id -> title, length in seconds, second from which it may be skipped (null: never). */
    public final Map<String, Object[]> creatives = new LinkedHashMap<>();
    /** "channel/roll" (roll: preroll, midroll, pauseroll, overlay) -> creative ids, in order. */
    public final Map<String, List<String>> placements = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Channel -> its mid-roll windows {begin, end}, Unix seconds of the stream's clock. */
    public final Map<String, List<long[]>> breaks = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Seconds from an overlay's request to its display-at time. */
    public volatile int overlayDelaySec = 0;
    /** "creative/event" of every tracking hit, in order. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /** "path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    HttpServer server;

    public AdServerStandIn() {
        creatives.put("juice", new Object[]{"Сок «Утро»", 8, 4});
        creatives.put("bank", new Object[]{"Банк «Опора»", 6, null});
        creatives.put("mall", new Object[]{"Торговый центр «Радуга»", 15, null});
    }

    /** Places a creative on a channel's roll, after those already there. */
    public void place(String channel, String roll, String creative) {
        placements.computeIfAbsent(channel + "/" + roll, k -> Collections.synchronizedList(new ArrayList<>())).add(creative);
    }

    /** Adds a mid-roll window to a channel's schedule. */
    public void scheduleBreak(String channel, long begin, long end) {
        breaks.computeIfAbsent(channel, k -> Collections.synchronizedList(new ArrayList<>())).add(new long[]{begin, end});
    }

    /** The hits of one creative's event. */
    public long hitCount(String creative, String event) {
        return hits.stream().filter((creative + "/" + event)::equals).count();
    }

    void bind() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("[ad stand-in] GET " + path);
        String[] p = path.split("/");
        Object answer;
        String type = "text/xml; charset=utf-8";
        try {
            if (p.length == 4 && p[1].equals("track")) {
                hits.add(p[2] + "/" + p[3]);
                answer = new byte[0];
            } else if (p.length != 3) {
                answer = null;
            } else if (p[1].equals("ads") && p[2].endsWith(".json")) {
                answer = adsConfig(p[2].replace(".json", ""));
                type = "application/json";
            } else if (p[1].equals("schedule") && p[2].endsWith(".json")) {
                answer = schedule(p[2].replace(".json", ""));
                type = "application/json";
            } else if (p[1].equals("tvis") && p[2].endsWith(".xml")) {
                answer = overlay(p[2].replace(".xml", ""));
            } else {
                String id = p[2].replaceAll("\\..*$", "");
                Object[] creative = creatives.get(id);
                if (creative == null) answer = null;
                else if (p[1].equals("vast")) answer = vast(id, creative);
                else if (p[1].equals("media")) {
                    answer = mp4((int) creative[1]);
                    type = "video/mp4";
                } else if (p[1].equals("landing") || p[1].equals("banner")) {
                    answer = "<html><body><h1>" + creative[0] + "</h1></body></html>";
                    type = "text/html; charset=utf-8";
                } else answer = null;
            }
        } catch (JSONException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject adsConfig(String channel) throws JSONException {
        JSONArray positions = new JSONArray();
        for (String roll : new String[]{"preroll", "midroll", "pauseroll"}) {
            List<String> ids = placements.get(channel + "/" + roll);
            if (ids == null || ids.isEmpty()) continue;
            JSONArray ads = new JSONArray();
            for (String id : ids) ads.put(new JSONObject().put("ads_engine", "vast_creative").put("ads_server_url", BASE + "/vast/" + id + ".xml"));
            positions.put(new JSONObject().put("type", "ad_position").put("position", roll).put("ads", ads));
        }
        return new JSONObject().put("ad_positions", positions);
    }

    private JSONObject schedule(String channel) throws JSONException {
        JSONArray adverts = new JSONArray();
        long last = 0;
        for (long[] window : breaks.getOrDefault(channel, Collections.emptyList())) {
            adverts.put(new JSONObject().put("begin", window[0]).put("end", window[1]).put("duration", window[1] - window[0]));
            last = Math.max(last, window[1]);
        }
        return new JSONObject().put("adverts", adverts).put("last_timestamp", last)
                .put("linear_advertisement_allowed", true).put("tvis_allowed", true);
    }

    private static String clock(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private String track(String id, String event) {
        return "<Tracking event=\"" + event + "\">" + BASE + "/track/" + id + "/" + event + "</Tracking>";
    }

    private String vast(String id, Object[] creative) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "pause", "resume", "close"}) {
            tracking.append(track(id, event));
        }
        Integer skip = (Integer) creative[2];
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>24htv ad stand-in</AdSystem><AdTitle>" + creative[0] + "</AdTitle>"
                + "<Impression>" + BASE + "/track/" + id + "/impression</Impression>"
                + "<NoBannerError>" + BASE + "/track/" + id + "/error</NoBannerError>"
                + "<Creatives><Creative><Linear" + (skip == null ? "" : " skipoffset=\"" + clock(skip) + "\"") + ">"
                + "<Duration>" + clock((int) creative[1]) + "</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + BASE + "/landing/" + id + "</ClickThrough>"
                + "<ClickTracking>" + BASE + "/track/" + id + "/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"64\">" + BASE + "/media/" + id + ".mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives><Extensions><Extension type=\"AdTitle\">" + creative[0] + "</Extension>"
                + (skip == null ? "" : "<Extension type=\"skipTime\">" + clock(skip) + "</Extension>")
                + "</Extensions></InLine></Ad></VAST>";
    }

    /** The channel's overlay: shown overlayDelaySec from now for its length, and the next request due when it ends. */
    private String overlay(String channel) {
        List<String> ids = placements.get(channel + "/overlay");
        if (ids == null || ids.isEmpty() || !creatives.containsKey(ids.get(0))) return "<VAST version=\"3.0\"></VAST>";
        String id = ids.get(0);
        Object[] creative = creatives.get(id);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        long at = System.currentTimeMillis() + overlayDelaySec * 1000L;
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>24htv ad stand-in</AdSystem><AdTitle>" + creative[0] + "</AdTitle>"
                + "<Impression>" + BASE + "/track/" + id + "/impression</Impression>"
                + "<Creatives><Creative><NonLinearAds><TrackingEvents>" + track(id, "creativeView") + track(id, "close") + "</TrackingEvents>"
                + "<NonLinear width=\"480\" height=\"70\" minSuggestedDuration=\"" + clock((int) creative[1]) + "\">"
                + "<IFrameResource>" + BASE + "/banner/" + id + ".html</IFrameResource>"
                + "<NonLinearClickThrough>" + BASE + "/landing/" + id + "</NonLinearClickThrough>"
                + "<NonLinearClickTracking>" + BASE + "/track/" + id + "/click</NonLinearClickTracking></NonLinear></NonLinearAds></Creative></Creatives>"
                + "<Extensions><Extension type=\"tvis\"><TVISDisplayAt>" + iso.format(new Date(at)) + "</TVISDisplayAt>"
                + "<TVISNextRequestAt>" + iso.format(new Date(at + (int) creative[1] * 1000L)) + "</TVISNextRequestAt>"
                + "<TVISIFrameLeftInPlayerPercents>5</TVISIFrameLeftInPlayerPercents><TVISIFrameTopInPlayerPercents>80</TVISIFrameTopInPlayerPercents>"
                + "<TVISIFrameWidthInPlayerPercents>90</TVISIFrameWidthInPlayerPercents><TVISIFrameHeightInPlayerPercents>15</TVISIFrameHeightInPlayerPercents>"
                + "</Extension></Extensions></InLine></Ad></VAST>";
    }

    /** An MP4 of one AAC-LC track (44.1 kHz stereo) with one-second samples, that many seconds long. */
    static byte[] mp4(int seconds) {
        byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41"));
        byte[] moov = moov(seconds, 0);
        return concat(ftyp, moov(seconds, ftyp.length + moov.length + 8), box("mdat", new byte[32 * seconds]));
    }

    private static byte[] moov(int seconds, int firstSample) {
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, seconds * 1000, 0x10000), new byte[]{1, 0}, new byte[10], matrix, new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, seconds * 1000, 0, 0, 0, 0x01000000), matrix, ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, seconds * 1000), new byte[]{0x55, (byte) 0xc4, 0, 0});
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("ad\0"));
        // ES descriptor: decoder config (AAC, 64 kbit/s) with its AudioSpecificConfig 0x1210, then the SL config.
        byte[] esds = box("esds", ints(0), new byte[]{3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, (byte) 0xfa, 0, 0, 0, (byte) 0xfa, 0, 5, 2, 0x12, 0x10, 6, 1, 2});
        byte[] mp4a = box("mp4a", new byte[6], new byte[]{0, 1}, ints(0, 0), new byte[]{0, 2, 0, 16, 0, 0, 0, 0}, ints(44100 << 16), esds);
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 1, seconds, 1000)), box("stsc", ints(0, 1, 1, seconds, 1)),
                box("stsz", ints(0, 32, seconds)), box("stco", ints(0, 1, firstSample)));
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", box("smhd", ints(0, 0)), stbl))));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(ints(body.length + 8), ascii(type), body);
    }

    private static byte[] ints(int... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (int value : values) out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
