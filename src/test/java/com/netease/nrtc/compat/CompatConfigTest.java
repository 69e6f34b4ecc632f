/*
 * Checks how compatibility settings are layered. CompatLoader.load applies a local JSON file and
 * any cached server answer to ConfigStore while it fetches the server copy in the background, and
 * the next load sees that cache. The embedded HttpServer answers with ETag v1, answers 304 to a
 * matching If-None-Match, and records each header it got. A separate CompatConfig under another
 * options name keeps its own cache file. The last test runs JsonParser alone on a selection of
 * groups.
 */
package com.netease.nrtc.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.json.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatConfigTest {

    /**
     * Server answer with a default section and an extra section; the local file written below
     * overrides its audio_codec.
     */
    private static final String SERVER_COMPAT = "{\"default\": {\"audio_codec\": \"opus\","
            + " \"record_audio_source\": 6, \"ns\": \"off\", \"json\": {\"compat_mode\": 1}},"
            + " \"extra\": {\"playout_stream_type\": 3}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls every 20 ms and fails with "timed out" after 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void storeAnswersFromTheLayersInOrder() throws Exception {
        List<String> eTags = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/compat", exchange -> {
            // String.valueOf turns a missing header into "null", which the list check below
            // expects for the first request.
            String eTag = String.valueOf(exchange.getRequestHeaders().getFirst("If-None-Match"));
            if (eTag.equals("v1")) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = SERVER_COMPAT.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("ETag", "v1");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            eTags.add(eTag);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/compat";
            File local = tmp.newFile("compat.json");
            Files.write(local.toPath(), "{\"default\": {\"audio_codec\": \"ilbc\", \"audio_mode\": 2}}"
                    .getBytes(StandardCharsets.UTF_8));
            String cache = tmp.newFolder("cache").getPath();

            // The first load sees only the local file: no server value is there yet, and the fetch
            // finishes later, which the wait for official_config covers.
            CompatLoader.load(url, cache, 60_000, local.getPath());
            assertEquals("ilbc", ConfigStore.get(ConfigKeys.AUDIO_CODEC));
            assertFalse(ConfigStore.contains(ConfigKeys.RECORD_AUDIO_SOURCE));
            assertFalse(ConfigStore.contains(ConfigKeys.INPUT_SCALE));
            await(() -> new File(cache, "official_config").exists());
            // the fetched cache stays for the next start: it is not deleted when the process exits
            Field exitFiles = Class.forName("java.io.DeleteOnExitHook").getDeclaredField("files");
            exitFiles.setAccessible(true);
            assertFalse(((Collection<?>) exitFiles.get(null)).contains(new File(cache, "official_config").getPath()));

            CompatLoader.load(url, cache, 60_000, local.getPath());
            // The local "ilbc" still beats the server's "opus", while record_audio_source and
            // playout_stream_type now come from the cached server answer's default and extra
            // sections.
            assertEquals("ilbc", ConfigStore.get(ConfigKeys.AUDIO_CODEC));
            assertEquals(2, ConfigStore.getInt(ConfigKeys.AUDIO_MODE, 0));
            assertEquals(6, ConfigStore.getInt(ConfigKeys.RECORD_AUDIO_SOURCE, 0));
            assertEquals(3, ConfigStore.getInt(ConfigKeys.PLAYOUT_STREAM_TYPE, 0));
            assertTrue(ConfigStore.getBoolean(ConfigKeys.NS, false));
            // Neither JSON names these two keys, yet they now read 4 and 1.0, where INPUT_SCALE
            // was absent after the first load.
            assertEquals(4, ConfigStore.getInt(ConfigKeys.AUDIO_RECORD_BUFFER_NUM, 0));
            assertEquals(1.0f, (Float) ConfigStore.get(ConfigKeys.INPUT_SCALE), 0f);
            // extra values make each load ask again; the answer 304 keeps the cache
            await(() -> eTags.size() == 2);
            assertEquals(Arrays.asList("null", "v1"), eTags);
            // This load gets no newer server answer, yet record_audio_source is still 6.
            CompatLoader.load(url, cache, 60_000, local.getPath());
            assertEquals(6, ConfigStore.getInt(ConfigKeys.RECORD_AUDIO_SOURCE, 0));

            ConfigOptions other = new ConfigOptions("other", 5, new JsonParser(ConfigKeys::verify));
            // This first instance only starts the fetch that writes other_config, a file named
            // after the options.
            new CompatConfig(url, cache, 60_000, other);
            await(() -> new File(cache, "other_config").exists());
            CompatConfig otherCompat = new CompatConfig(url, cache, 60_000, other);
            // The second instance reloads from that cache and returns the default value 6 but
            // nothing for the key from the extra section.
            otherCompat.reload(true);
            assertEquals(6, otherCompat.getValue("record_audio_source"));
            assertNull(otherCompat.getValue("playout_stream_type"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jsonParserKeepsOnlySelectedKeys() throws Exception {
        JsonParser parser = new JsonParser(ConfigKeys::verify);
        // Only groups in this list are merged into each section, so the other group's ns is
        // dropped.
        parser.setSelectedKeys(Arrays.asList("audio", "video", ""));
        Map<String, Object> parsed = parser.parse(new ByteArrayInputStream((
                "{\"default\": {\"audio\": {\"audio_codec\": \"opus\", \"audio_mode\": null},"
                + " \"video\": {\"encoder_policy\": \"LOW=2\", \"disable_camera2\": 1},"
                + " \"other\": {\"ns\": true}},"
                + " \"extra\": {\"audio\": {\"audio_mode\": 2}}}").getBytes(StandardCharsets.UTF_8)));
        // A TreeMap sorts the keys so the string check doesn't depend on map order; the null
        // audio_mode and disable_camera2 don't appear.
        assertEquals("{audio_codec=opus, encoder_policy=LOW=2}",
                new TreeMap<>((Map<?, ?>) parsed.get("default")).toString());
        assertEquals("{audio_mode=2}", parsed.get("extra").toString());
    }
}
