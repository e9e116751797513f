/*
 * Stand-in for the cloud question and speech service that com.fenverio.ask.sdk calls. An HTTP
 * server on 127.0.0.1 with /ask.do, /recog.do and /synth.do. A request whose X-Auth does not carry
 * the configured app key gets 401 "auth result: 1". Ask answers with the question it got; synth
 * turns the text's UTF-8 bytes into 16-bit samples (audio/L16), and recog turns such samples back
 * into the text.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SpeechCloud {

    /** Starts the server on 127.0.0.1:port (0 for any free port) and gives it. */
    public static HttpServer start(int port, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String auth = exchange.getRequestHeaders().getFirst("X-Auth");
                if (auth == null || !auth.contains("app_key=\"" + appKey + "\"")) {
                    answer(exchange, 401, "auth result: 1".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                switch (exchange.getRequestURI().getPath()) {
                    case "/ask.do":
                        String question = form(new String(body, StandardCharsets.UTF_8)).get("question");
                        answer(exchange, 200, ("你说的是：" + question).getBytes(StandardCharsets.UTF_8));
                        break;
                    case "/synth.do":
                        ByteArrayOutputStream samples = new ByteArrayOutputStream();
                        for (byte b : body) {
                            samples.write(b);
                            samples.write(0);
                        }
                        answer(exchange, 200, samples.toByteArray());
                        break;
                    case "/recog.do":
                        byte[] text = new byte[body.length / 2];
                        for (int i = 0; i < text.length; i++) {
                            text[i] = body[2 * i];
                        }
                        answer(exchange, 200, text);
                        break;
                    default:
                        answer(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Speech stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/, app key " + args[1]);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
