package com.ralsadex.ota.testing;

import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import stubs.StubServer;

/**
 * Starts the stand-in server (stubs/server) on the ports the app's URLs name (443 and 80), on a
 * sample data folder that the test may change first. The JVM reaches it through stubs/hosts and
 * trusts it through the trust store that surefire's argLine names; the key store lies beside it.
 */
public class StubServerRule extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Path data;

    @Override
    protected void before() throws Throwable {
        // The TemporaryFolder is not registered as a rule, so this rule creates it here and
        // deletes it in after.
        tmp.create();
        data = tmp.newFolder("data").toPath();
        StubServer.makeSample(data);
    }

    /** The data folder: packages, APKs and index.properties, and server.log once started. */
    public Path data() {
        return data;
    }

    /** Starts the server; waits while another run on this machine holds the ports. */
    public void start() throws Exception {
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("keystore.p12");
        // Retries only on BindException, once a second, and rethrows after 301 attempts (about
        // five minutes); each attempt makes a new server.
        for (int i = 0; ; i++) {
            server = new StubServer(data, data.resolve("server.log"));
            try {
                server.start(80, 443, keystore, "stubpass".toCharArray());
                return;
            } catch (BindException e) {
                // Releases the HTTP listener, which binds before HTTPS and may already hold port
                // 80.
                server.stop();
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** What the server logged so far. */
    public String log() throws IOException {
        Path log = data.resolve("server.log");
        return Files.exists(log) ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        tmp.delete();
    }
}
