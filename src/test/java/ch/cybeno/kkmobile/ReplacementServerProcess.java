package ch.cybeno.kkmobile;

import ch.cybeno.kkmobile.webservices.ServiceRequestBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Runs stubs/ReplacementServer.java on the port the test run points the app at, and collects what it prints. */
final class ReplacementServerProcess {

    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private static Process process;

    static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        int port = new URL(ServiceRequestBase.SERVICE_BASE_URL).getPort();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ReplacementServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertNotNull("replacement server did not start", awaitLine("listening on"));
    }

    /** Stops the server, as when the webservice can't be reached; start() runs it again. */
    static synchronized void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        process = null;
    }

    /** Forgets what the server printed so far. */
    static void clear() {
        lines.clear();
    }

    /** The next line the server prints that holds the given text, or null after 20 seconds. */
    static String awaitLine(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        String line;
        while ((line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (line.contains(text)) {
                return line;
            }
        }
        return null;
    }
}
