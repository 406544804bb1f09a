package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Stand-in (stubs/) for the shop's own HTTP endpoints that the app calls: getSplashVersion, the
 * splash images and getAppVersion. It serves the data it is given, the file DIR/HOST/PATH for a
 * request to https://HOST/PATH (GET or POST, the query left aside), over HTTPS with the key store
 * the run names (javax.net.ssl.keyStore). How the shop's host names reach it is a setting of the
 * run (see README).
 *
 * Alone: see the README (Stand-ins), whose command also makes the key store.
 */
public class ShopServer {

    /** Paths requested, as host + path. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpsServer server;
    private final File dataDir;

    public ShopServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
    }

    public ShopServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = host + exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File(dataDir, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new ShopServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("shop stand-in on port " + args[0] + " serving " + args[1]);
    }
}
