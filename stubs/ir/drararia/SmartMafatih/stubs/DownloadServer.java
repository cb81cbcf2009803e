// Stand-in for the audio download server behind G.DownloadPath: serves the files of one folder
// by name on 127.0.0.1.
package ir.drararia.SmartMafatih.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class DownloadServer {

    private final File folder;
    private final HttpServer server;

    /** port 0 picks a free port. */
    public DownloadServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        // One thread a request, so a download the app abandons does not hold up the next ones.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public void start() {
        server.start();
    }

    /** The base URL, ending in '/', to put in G.DownloadPath. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            // -1 sends Content-Length 0; 0 would mean chunked.
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }
}
