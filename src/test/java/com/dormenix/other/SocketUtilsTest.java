package com.dormenix.other;

import android.os.Bundle;

import com.dash.Const;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SocketUtilsTest {
    /**
     * Blocking queue because the download reports from another thread, and poll waits for those
     * events.
     */
    private final LinkedBlockingQueue<Bundle> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onEvent(Bundle bundle) {
        events.add(bundle);
    }

    @Before
    public void setUp() {
        // Points the download at the local server that serve opens.
        Const.sonix_ip = "127.0.0.1";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Serves one connection: the 4-byte big-endian size {@code announced}, then {@code body}. */
    private int serve(final int announced, final byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, so two servers can run at once.
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // Closing both sockets once the body is written ends the reader's stream. Errors are
            // dropped because results are checked through events.
            try (ServerSocket s = server; Socket c = s.accept()) {
                DataOutputStream out = new DataOutputStream(c.getOutputStream());
                out.writeInt(announced);
                out.flush();
                // The pause and the 1000-byte chunks make the body arrive over several reads
                // instead of one.
                Thread.sleep(50);
                for (int i = 0; i < body.length; i += 1000) {
                    out.write(body, i, Math.min(1000, body.length - i));
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        }).start();
        return server.getLocalPort();
    }

    /**
     * Collects progress percentages until the first event of another type and returns that type.
     * Fails if nothing arrives within 10 s.
     */
    private String waitFor(List<Integer> percents) throws Exception {
        while (true) {
            Bundle b = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no end of download reported", b);
            String type = b.getString(SocketUtils.SOCKET_MSG_TYPE);
            if (SocketUtils.SOCKET_TYPE_DOWN_FILE_PERCENT.equals(type)) {
                percents.add(b.getInt("percent"));
            } else {
                return type;
            }
        }
    }

    @Test
    public void downloadWritesTheWholeFileAndReportsProgress() throws Exception {
        byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        File target = File.createTempFile("down", ".bin");
        // The announced size equals the body length, so the last progress event must be 100.
        new SocketUtils().downLoadFile(serve(body.length, body), target.getPath(), 3);

        List<Integer> percents = new ArrayList<>();
        assertEquals(SocketUtils.SOCKET_TYPE_DOWN_FILE_SUCCESS, waitFor(percents));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertFalse(percents.isEmpty());
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsRefused() throws Exception {
        byte[] body = new byte[10000];
        File target = File.createTempFile("down", ".bin");
        File other = File.createTempFile("other", ".bin");
        Files.write(other.toPath(), new byte[]{9});
        int first = serve(body.length, body), second = serve(body.length, body);
        SocketUtils socketUtils = new SocketUtils();
        socketUtils.downLoadFile(first, target.getPath(), 3);
        // Issued while the first is still running. The second file keeping its one byte shows that
        // nothing was written to it.
        socketUtils.downLoadFile(second, other.getPath(), 4);

        assertEquals(SocketUtils.SOCKET_TYPE_DOWN_FILE_SUCCESS, waitFor(new ArrayList<>()));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(other.toPath()));
    }

    @Test
    public void shortTransferDeletesTheFileAndReportsFailure() throws Exception {
        // Announces 8000 bytes but sends 3000. When the server closes early the download must fail
        // and remove the partial file.
        byte[] body = Arrays.copyOf(new byte[]{1, 2, 3}, 3000);
        File target = File.createTempFile("short", ".bin");
        new SocketUtils().downLoadFile(serve(8000, body), target.getPath(), 5);

        assertEquals(SocketUtils.SOCKET_TYPE_DOWN_FILE_FAILE, waitFor(new ArrayList<>()));
        assertFalse(target.exists());
    }
}
