package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-in server, started in-process on a sample data folder, reached over HTTPS by the host
 * names the app uses (surefire gives the JVM stubs/hosts and the certificate's trust store).
 */
public class StubServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data").toPath();
        StubServer.makeSample(data);
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("keystore.p12");
        server = new StubServer(data, null);
        server.start(-1, 0, keystore, "stubpass".toCharArray());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection open(String host, String path) throws Exception {
        return (HttpURLConnection) new URL("https://" + host + ":" + server.httpsPort() + path).openConnection();
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private String check(String fv) throws Exception {
        HttpURLConnection c = open("update-master.example", "/check_new.php");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("id=1&salt=2&curef=ANY&fv=" + fv + "&type=Firmware&mode=2&cltp=10").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(read(c), StandardCharsets.UTF_8);
    }

    @Test
    public void rangedDownloadGivesExactlyTheBytesAsked() throws Exception {
        HttpURLConnection c = open("updates.example", "/files/update-1.0.0-2.0.0.zip");
        c.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, c.getResponseCode());
        byte[] all = Files.readAllBytes(data.resolve("update-1.0.0-2.0.0.zip"));
        assertArrayEquals(Arrays.copyOfRange(all, 1000, 2000), read(c));
    }

    @Test
    public void firmwareCheckAnswersUpdateOrNoUpdate() throws Exception {
        long size = Files.size(data.resolve("update-1.0.0-2.0.0.zip"));
        String update = check("1.0.0");
        assertTrue(update, update.contains("\"tv\":\"2.0.0\"") && update.contains("\"size\":" + size));
        String none = check("2.0.0");
        assertFalse(none, none.contains("\"tv\""));
        String log = new String(Files.readAllBytes(data.resolve("server.log")), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("no update for fv=2.0.0"));
    }
}
