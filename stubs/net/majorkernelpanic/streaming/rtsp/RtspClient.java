/*
 * Stand-in for libstreaming's RtspClient, which no registry here serves: written from
 * ContegoApp's calls. On a thread of its own it publishes the session to an RTSP server
 * (ANNOUNCE with the session's SDP, SETUP of its track, RECORD), with Basic authorization,
 * and tears it down again. Capturing and encoding the microphone is the device's part: no media
 * is sent.
 */
package net.majorkernelpanic.streaming.rtsp;

import net.majorkernelpanic.streaming.Session;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtspClient {
    /** The server could not be reached, or did not accept the stream. */
    public static final int ERROR_CONNECTION_FAILED = 1;
    /** The server refused the credentials (401). */
    public static final int ERROR_WRONG_CREDENTIALS = 2;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int RTP_PORT = 5000;

    public interface Callback {
        void onRtspUpdate(int message, Exception exception);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean streaming;
    private Session session;
    private Callback callback;
    private String username;
    private String password;
    private String host;
    private int port;
    private String path;

    private Socket socket;
    private BufferedReader reader;
    private String uri;
    private String sessionId;
    private int cseq;
    private int lastStatus;

    public void setSession(Session session) {
        this.session = session;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setStreamPath(String path) {
        this.path = path;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startStream() {
        streaming = true;
        worker.execute(this::publish);
    }

    public void stopStream() {
        streaming = false;
        worker.execute(this::teardown);
    }

    /** Ends the client's thread once the work queued before it is done. */
    public void release() {
        // Only lets queued work run out; libstreaming's release also stops the stream, but here no
        // TEARDOWN goes out unless stopStream was called first.
        worker.shutdown();
    }

    private void publish() {
        lastStatus = 0;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            uri = "rtsp://" + host + ":" + port + path;
            String sdp = session.getSessionDescription(socket.getLocalAddress().getHostAddress());
            Map<String, String> answer = request("ANNOUNCE", uri, "Content-Type: application/sdp\r\n", sdp);
            sessionId = answer.get("session").split(";")[0];
            request("SETUP", uri + "/streamid=0",
                    "Transport: RTP/AVP/UDP;unicast;client_port=" + RTP_PORT + "-" + (RTP_PORT + 1) + ";mode=record\r\n", "");
            request("RECORD", uri, "Range: npt=0.000-\r\n", "");
        } catch (IOException e) {
            streaming = false;
            close();
            callback.onRtspUpdate(lastStatus == 401 ? ERROR_WRONG_CREDENTIALS : ERROR_CONNECTION_FAILED, e);
        }
    }

    private void teardown() {
        if (socket == null) {
            return;
        }
        try {
            request("TEARDOWN", uri, "", "");
        } catch (IOException e) {
            // The stream ends with the connection either way.
        } finally {
            close();
        }
    }

    /** Sends one request and reads its answer's headers; any answer but 200 throws. */
    private Map<String, String> request(String method, String target, String headers, String body) throws IOException {
        String authorization = Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        String message = method + " " + target + " RTSP/1.0\r\n"
                + "CSeq: " + ++cseq + "\r\n"
                + "Authorization: Basic " + authorization + "\r\n"
                + (sessionId == null ? "" : "Session: " + sessionId + "\r\n")
                + headers
                + "Content-Length: " + body.length() + "\r\n\r\n"
                + body;
        socket.getOutputStream().write(message.getBytes(StandardCharsets.ISO_8859_1));
        String status = reader.readLine();
        if (status == null) {
            throw new EOFException(method + " " + target + ": the server closed the connection");
        }
        Map<String, String> answer = new HashMap<>();
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                answer.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        reader.skip(Long.parseLong(answer.getOrDefault("content-length", "0")));
        lastStatus = Integer.parseInt(status.split(" ")[1]);
        if (lastStatus != 200) {
            throw new IOException(method + " " + target + ": " + status);
        }
        return answer;
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        socket = null;
        sessionId = null;
    }
}
