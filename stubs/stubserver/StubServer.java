/* Stand-in for the community server the app talks to (not available here): the SOAP service behind the
 * preference dir_soap (path /soap), the JSON ssvname service that ApiClient calls (path /api), the picture
 * upload (path /upload, registered by its own area) and the uploaded files (path /kitchen-app/<name>,
 * shaped like the community site's picture addresses, which the app keeps only when they hold "kitchen-app").
 * Data lives in memory (Data), loaded at start from seed.txt.
 *
 * Adding a method: write a class of your own (like ParametrosMethods) with
 *     static void register(StubServer s) { s.soap("metodo", p -> Soap.row("return", ...)); }
 * or s.json("ssvname", p -> Json.obj("success", 1, ...)), then add one line "YourMethods.register(this);"
 * in register() below. p holds the request's named parameters as strings; s.data is the model.
 * A SOAP method answers the XML inside its response element (Soap.value/row/array); a thrown exception
 * becomes a SOAP Fault. Other paths (the upload) take s.route(path, handler).
 *
 * Tests: StubServer server = StubServer.start(0); set dir_soap to server.soapUrl(); server.stop() after.
 * Command line: java -cp target/classes stubserver.StubServer 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    /** A SOAP method: the request's named parameters in, the XML inside the response element out. */
    public interface SoapMethod {
        String call(Map<String, String> p) throws Exception;
    }

    /** A JSON service: the request's parameters (query and form) in, the JSON object out. */
    public interface JsonService {
        Map<String, Object> call(Map<String, String> p) throws Exception;
    }

    public final Data data = new Data();
    private final Map<String, SoapMethod> soapMethods = new HashMap<>();
    private final Map<String, JsonService> jsonServices = new HashMap<>();
    private final HttpServer http;

    private void register() {
        ParametrosMethods.register(this);
        UsuarioMethods.register(this);
        RecetaMethods.register(this);
        PerfilMethods.register(this);
        NotasMethods.register(this);
        ComunidadMethods.register(this);
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try (InputStream seed = StubServer.class.getResourceAsStream("seed.txt")) {
            data.load(seed, baseUrl());
        }
        route("/soap", this::soap);
        route("/api", this::api);
        route("/kitchen-app/", this::file);
        register();
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer: " + server.soapUrl() + " and " + server.baseUrl() + "/api");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String soapUrl() {
        return baseUrl() + "/soap";
    }

    public void stop() {
        http.stop(0);
    }

    public void soap(String name, SoapMethod method) {
        soapMethods.put(name, method);
    }

    public void json(String ssvname, JsonService service) {
        jsonServices.put(ssvname, service);
    }

    public void route(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The SOAP endpoint: the Body's first element names the method, its children are the parameters. */
    private void soap(HttpExchange exchange) throws IOException {
        String name = "";
        String answer;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(Soap.ENV, "Body").item(0);
            Element request = firstElement(body.getFirstChild());
            name = request.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Element e = firstElement(request.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                boolean nil = "true".equals(e.getAttributeNS(Soap.XSI, "nil"));
                params.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
            SoapMethod method = soapMethods.get(name);
            if (method == null) {
                throw new IllegalArgumentException("Unknown method " + name);
            }
            answer = Soap.response(name, method.call(params));
        } catch (Exception e) {
            status = 500;
            answer = Soap.fault(name + ": " + e.getMessage());
        }
        send(exchange, status, "text/xml; charset=utf-8", answer);
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /** The JSON endpoint: parameters from the query and a form body, the service chosen by ssvname. */
    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        JsonService service = jsonServices.get(params.get("ssvname"));
        Map<String, Object> answer;
        try {
            if (service == null) {
                throw new IllegalArgumentException("Unknown ssvname " + params.get("ssvname"));
            }
            answer = service.call(params);
        } catch (Exception e) {
            answer = Json.obj("success", 0, "message", String.valueOf(e.getMessage()));
        }
        send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Serves a file kept in data.files (uploads) under /kitchen-app/<name>. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/kitchen-app/".length());
        byte[] content = data.files.get(name);
        if (content == null) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, content);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
