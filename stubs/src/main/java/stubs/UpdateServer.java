package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

// Stand-in for the update server (the resource API and the text host): serves a folder over HTTPS on 127.0.0.1:443,
// with the key store named by -Djavax.net.ssl.keyStore. The folder holds endersync-<version>.jar files and <version>/updateInfo.txt.
public class UpdateServer {

    private static final String TEXT = "/plugin-dev/endersync/raw/release/";

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
    }

    public static HttpsServer start(File folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String latest = Arrays.stream(folder.list()).filter(name -> name.matches("endersync-[0-9.]+\\.jar"))
                .map(name -> name.substring(10, name.length() - 4))
                .max(Comparator.comparing(version -> Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray(), Arrays::compare))
                .orElse(null);
        File text = new File(folder, path.replaceFirst("^" + TEXT, ""));
        byte[] body = null;
        if (path.matches("/v2/resources/\\w+/versions/latest") && latest != null) {
            body = ("{\"name\": \"" + latest + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/v2/resources/\\w+/download") && latest != null) {
            body = Files.readAllBytes(new File(folder, "endersync-" + latest + ".jar").toPath());
        } else if (path.startsWith(TEXT) && path.endsWith("/updateInfo.txt") && text.isFile()) {
            body = Files.readAllBytes(text.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
