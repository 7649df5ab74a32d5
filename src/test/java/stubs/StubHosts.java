package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

/**
 * The one setting that sends the app's outside hosts to the stand-in servers of stubs/: install() starts
 * stubs.StubServer once per JVM (compiled from stubs/src into the JVM's own folder under target/stubs) and
 * puts its port in the system property stubs.port. From then on an http(s) URL whose host is one of HOSTS or ends in ".example" opens a
 * plain HTTP connection to 127.0.0.1 on that port, with the same path and query; other URLs open as usual.
 */
public final class StubHosts {
    public static final List<String> HOSTS = Arrays.asList("ac.duckduckgo.com", "www.google.com", "jlp.yahooapis.jp");

    static URL http;
    static URL https;

    public static synchronized void install() throws Exception {
        if (System.getProperty("stubs.port") == null) {
            start();
        }
        if (http != null) {
            return;
        }
        // URLs made before the factory is set keep the JDK's own handlers; new URLs on them inherit those.
        http = new URL("http://127.0.0.1/");
        https = new URL("https://127.0.0.1/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler(http)
                    : "https".equals(protocol) ? handler(https) : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM; it reads stubs.port on each connection
        }
    }

    static void start() throws Exception {
        // each test JVM compiles into its own folder, so two forks never read each other's half-written classes
        File out = new File("target/stubs/" + ProcessHandle.current().pid());
        File[] sources = new File("stubs/src/stubs").listFiles((dir, name) -> name.endsWith(".java"));
        String[] javac = new String[sources.length + 3];
        javac[0] = new File(System.getProperty("java.home"), "bin/javac").getPath();
        javac[1] = "-d";
        javac[2] = out.getPath();
        for (int i = 0; i < sources.length; i++) {
            javac[i + 3] = sources[i].getPath();
        }
        if (new ProcessBuilder(javac).inheritIO().start().waitFor() != 0) {
            throw new IOException("stubs/src does not compile");
        }
        ClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
        HttpServer server = (HttpServer) loader.loadClass("stubs.StubServer").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("stubs.port", String.valueOf(server.getAddress().getPort()));
    }

    static URLStreamHandler handler(final URL base) {
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String host = url.getHost();
                if (HOSTS.contains(host) || host.endsWith(".example")) {
                    return new URL(http, "http://127.0.0.1:" + System.getProperty("stubs.port") + url.getFile()).openConnection();
                }
                return new URL(base, url.toString()).openConnection();
            }
        };
    }
}
