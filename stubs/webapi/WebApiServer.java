// Stand-in for the app's two web servers, which cannot be reached here: the passcode API
// (http://api.example/picreminder/index.php?api=...) and the more-apps list
// (http://moreapps.example/webapi/more_apps.xml). One loopback HTTP server answers both; the app
// reaches it through the JVM proxy settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers HTTP requests on a loopback port, and every response is sent before the exchange is
 * closed. On the passcode API path, query and body form fields are merged, with body values
 * overriding query ones. The api field selects sign-up, passcode change or passcode recovery, and
 * the reply is JSON with ws_status "true" or "false" and a message. Accounts are kept only in
 * memory, keyed by the trimmed, lower-cased email, and every read or change of them goes through
 * the synchronized answer method. Recovery appends a plain-text mail to the outbox file. A GET on
 * the more-apps path returns the bundled XML resource, and any other request gets a 404.
 */
public class WebApiServer {

    private static final String API_PATH = "/picreminder/index.php";
    private static final String MORE_APPS_PATH = "/webapi/more_apps.xml";

    private File mOutbox;
    private HttpServer mServer;
    // lower-cased email -> passcode
    private Map<String, String> mAccounts = new HashMap<String, String>();

    public WebApiServer(File outbox) {
        mOutbox = outbox;
    }

    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        if (API_PATH.equals(path)) {
            Map<String, String> params = parseForm(uri.getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            String[] reply = answer(params.get("api"), params.get("email"), params.get("password"));
            send(exchange, 200, "application/json",
                    "{\"ws_status\":\"" + reply[0] + "\",\"message\":\"" + jsonEscape(reply[1]) + "\"}");
        } else if (MORE_APPS_PATH.equals(path) && "GET".equalsIgnoreCase(exchange.getRequestMethod())) {
            InputStream in = WebApiServer.class.getResourceAsStream("/webapi/more_apps.xml");
            if (in == null) {
                send(exchange, 404, "text/plain", "Not found");
                return;
            }
            try {
                send(exchange, 200, "text/xml", new String(readAll(in), "UTF-8"));
            } finally {
                in.close();
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** Returns {ws_status, message}. */
    private synchronized String[] answer(String api, String email, String password) throws IOException {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if ("signup".equals(api)) {
            if (key.length() == 0 || password == null || password.length() == 0) {
                return refused("Email and passcode are required");
            }
            if (mAccounts.containsKey(key)) {
                return refused("Email already registered");
            }
            mAccounts.put(key, password);
            return success("Passcode set successfully");
        } else if ("changepassword".equals(api)) {
            if (!mAccounts.containsKey(key)) {
                return refused("Email not registered");
            }
            if (password == null || password.length() == 0) {
                return refused("Passcode is required");
            }
            mAccounts.put(key, password);
            return success("Passcode changed successfully");
        } else if ("forgotpassword".equals(api)) {
            if (!mAccounts.containsKey(key)) {
                return refused("Email not registered");
            }
            writeMail(email.trim(), mAccounts.get(key));
            return success("Your passcode has been sent to " + email.trim());
        }
        return refused("Unknown api");
    }

    private void writeMail(String to, String passcode) throws IOException {
        File parent = mOutbox.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(mOutbox, true), "UTF-8");
        try {
            writer.write("To: " + to + "\n");
            writer.write("Subject: Your Pic Reminders passcode\n");
            writer.write("\n");
            writer.write("Your passcode is: " + passcode + "\n");
            writer.write("\n");
        } finally {
            writer.close();
        }
    }

    private static String[] success(String message) {
        return new String[]{"true", message};
    }

    private static String[] refused(String message) {
        return new String[]{"false", message};
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.length() == 0) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String jsonEscape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File outbox = new File(args.length > 1 ? args[1] : "target/webapi-outbox.txt");
        WebApiServer server = new WebApiServer(outbox);
        int bound = server.start(port);
        System.out.println("WebApiServer listening on 127.0.0.1:" + bound);
        System.out.println("Use: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound);
        System.out.println("Outbox: " + outbox.getAbsolutePath());
    }
}
