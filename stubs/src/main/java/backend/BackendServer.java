// Stand-in for the app's backend: a small working replacement of the app's own server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Serves, on 127.0.0.1 only, the paths of the app's server addresses: "/backend/api/v1/..." (the
 * REST calls and the policy pages), "/api/admin/payment/ctrlcreate" (the receipt call) and
 * "/YOUR_TERMINAL_NAME/iframenew.php" (the payment page). State is kept in memory.
 */
public final class BackendServer {

    private final HttpServer server;
    private final BackendData data = new BackendData();
    private final Api api = new Api(data);

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the port given, 0 for any free one. */
    public static BackendServer start(int port) {
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            BackendServer backend = new BackendServer(http);
            http.createContext("/", backend::handle);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an active, unpaid account with a fresh token, as registration would. */
    public User addUser(String mobileWithCountryCode, String password, String firstName, String lastName,
                        String email) {
        synchronized (data) {
            if (data.byMobile(mobileWithCountryCode) != null) {
                throw new IllegalArgumentException("mobile number already registered: " + mobileWithCountryCode);
            }
            if (data.byEmail(email) != null) {
                throw new IllegalArgumentException("email already registered: " + email);
            }
            User u = data.newUser();
            u.mobile = mobileWithCountryCode;
            u.password = password;
            u.firstName = firstName;
            u.lastName = lastName;
            u.email = email;
            u.token = data.newToken();
            return u;
        }
    }

    /** The account with that number (digits compared), or null. */
    public User user(String mobileWithCountryCode) {
        synchronized (data) {
            return data.byMobile(mobileWithCountryCode);
        }
    }

    /** The transactions saved so far, oldest first. */
    public List<Transaction> transactions() {
        synchronized (data) {
            return Collections.unmodifiableList(new ArrayList<>(data.transactions));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Resp resp;
            try {
                Req req = new Req(exchange);
                synchronized (data) {
                    resp = api.route(req);
                }
            } catch (RuntimeException e) {
                resp = new Resp(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", resp.contentType);
            exchange.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Starts on the port given (default 8089), prints the base URL and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer backend = start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        System.out.println(backend.baseUrl());
        stopped.await();
    }
}
