/*
 * Runs the streaming plugin through AppRun against a local RTSP server script that node starts on
 * port 1935 with fixed credentials. The server's output is read line by line into a queue, where
 * expectServer waits for protocol milestones. ContegoApp's callbacks are counted from its
 * onRTSPUpdate log lines. An accepted stream must bring no callback, while a missing server or
 * refused credentials bring exactly one per start, after which a new start is allowed.
 */
package com.syroza.alarmcenter.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvator.knmv.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamingPluginTest {
    private static final String SERVICE = "com.syroza.alarmcenter.app.plugin.ContegoApp";
    private final AppRun app = new AppRun();
    /**
     * Filled by a reader thread and drained by expectServer, so no line is lost between waits.
     */
    private final BlockingQueue<String> serverLines = new LinkedBlockingQueue<>();
    private Process server;

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // Waiting for the process to end frees port 1935 before the next test starts its own
            // server.
            server.destroy();
            server.waitFor();
        }
    }

    /** Starts the alarm centre's server stand-in on the port ContegoApp publishes to. */
    private void startServer(String password) throws Exception {
        // The script gets the port, the user name and the password it will accept; it is looked up
        // relative to the working directory, and node must be on the path.
        server = new ProcessBuilder("node", "stubs/rtsp-server.js", "1935", "USERNAME", password)
                .redirectErrorStream(true).start();
        // Reads on a thread of its own, since reading blocks until the server prints or exits;
        // stderr is merged in, so errors land in the queue too.
        new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines()
                .forEach(serverLines::add)).start();
        // Waits until the server listens, so the app cannot try to connect too early.
        expectServer("listening on 1935");
    }

    private void expectServer(String line) throws Exception {
        // Skips other lines until the wanted one; each wait lasts 10 s at most, and a timeout
        // fails the test.
        for (String next = ""; !next.equals(line); ) {
            next = serverLines.poll(10, TimeUnit.SECONDS);
            assertTrue("the server did not print: " + line, next != null);
        }
    }

    private long rtspUpdates() {
        // ShadowLog keeps every log of the test, so this counts all callbacks so far.
        return ShadowLog.getLogsForTag("ContegoApp").stream().filter(log -> log.msg.equals("onRTSPUpdate")).count();
    }

    /** Lets the client's thread work until its callback has been called that often, five seconds at most. */
    private void waitForRtspUpdates(long count) throws Exception {
        // 50 steps of 100 ms make the five seconds, and each step also runs the main looper. The
        // final check is exact, so an extra callback fails too.
        for (int i = 0; i < 50 && rtspUpdates() < count; i++) {
            app.step("wait 100");
        }
        assertEquals(count, rtspUpdates());
    }

    @Test
    public void answerMeAnswersWithItsArgument() throws Exception {
        assertEquals("page: S01 StreamingPlugin1 shi\n", app.step("StreamingPlugin answerMe [\"hi\"]"));
        assertEquals("page: F08 StreamingPlugin2 sJSON error\n", app.step("StreamingPlugin answerMe []"));
    }

    @Test
    public void startStreamPublishesTheAlarm() throws Exception {
        startServer("PASSWORD");
        // The alarm id 42 ends up in the stream path the server reports.
        assertEquals("page: S01 StreamingPlugin1 sOK\n"
                + "service started: " + SERVICE + "\n"
                + "toast: Started Stream\n", app.step("StreamingPlugin startStream [\"42\"]"));
        expectServer("authentication USERNAME: accepted");
        expectServer("publish /live/alarm42.stream");
        // Half a second with no callback shows that the server kept the stream.
        app.step("wait 500");
        assertEquals(0, rtspUpdates());
        // A second start while the first still streams is refused with a toast.
        assertTrue(app.step("StreamingPlugin startStream [\"43\"]").endsWith("toast: App is already streaming\n"));
    }

    @Test
    public void stopStreamTearsTheStreamDown() throws Exception {
        startServer("PASSWORD");
        app.step("StreamingPlugin startStream [\"42\"]");
        expectServer("publish /live/alarm42.stream");
        // The stop is the run's second call, so its id is StreamingPlugin2.
        assertEquals("page: S01 StreamingPlugin2 sOK\n"
                + "service stopped: " + SERVICE + "\n"
                + "toast: Stopped Stream\n", app.step("StreamingPlugin stopStream []"));
        app.step("wait 500");
        // The server took the mount down, so the same alarm can be published again.
        app.step("StreamingPlugin startStream [\"42\"]");
        expectServer("publish /live/alarm42.stream");
        app.step("wait 500");
        assertEquals(0, rtspUpdates());
    }

    @Test
    public void noServerReachesTheCallback() throws Exception {
        // Nothing listens on 1935, so the connection fails and the callback is reached once.
        app.step("StreamingPlugin startStream [\"42\"]");
        waitForRtspUpdates(1);
        // The failed client no longer counts as streaming, so starting again is allowed and fails
        // again.
        assertTrue(app.step("StreamingPlugin startStream [\"42\"]").endsWith("toast: Started Stream\n"));
        waitForRtspUpdates(2);
    }

    @Test
    public void refusedCredentialsReachTheCallback() throws Exception {
        // The server expects a different password from the one the app sends, so it refuses the
        // login.
        startServer("OTHER");
        app.step("StreamingPlugin startStream [\"42\"]");
        expectServer("authentication USERNAME: refused");
        waitForRtspUpdates(1);
        assertTrue(app.step("StreamingPlugin startStream [\"42\"]").endsWith("toast: Started Stream\n"));
        waitForRtspUpdates(2);
    }
}
