// STAND-IN for ST's update server and the pack servers (not part of the updater).
// A small HTTP server that answers the absolute-URI requests an HTTP proxy receives
// ("GET http://release-server.example/packs/... HTTP/1.1", GET and HEAD, with Content-Length; 404 when missing)
// from a folder of sample files laid out as <folder>/<host name>/<path>.
// Start: java stubs/server/UpdateServerStub.java <port> [<folder>]   (port 0 = any free port, folder = stubs/server/files)
// The updater reaches it through Connection Parameters: manual proxy 127.0.0.1:<port>.
// The first line on standard output gives the port; requests are logged on standard error.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class UpdateServerStub {

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path root = Paths.get(args.length > 1 ? args[1] : "stubs/server/files").toAbsolutePath().normalize();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> serve(exchange, root));
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    System.out.println("UpdateServerStub listening on 127.0.0.1:" + server.getAddress().getPort() + " serving " + root);
    System.out.flush();
  }

  private static void serve(HttpExchange exchange, Path root) throws IOException {
    try {
      URI uri = exchange.getRequestURI();
      String host = uri.getHost();
      if (host == null) {
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
      }
      Path file = root.resolve(host + uri.getPath()).normalize();
      String method = exchange.getRequestMethod();
      int code;
      if (!method.equals("GET") && !method.equals("HEAD")) {
        code = 405;
        exchange.sendResponseHeaders(code, -1);
      } else if (!file.startsWith(root) || !Files.isRegularFile(file)) {
        code = 404;
        exchange.sendResponseHeaders(code, -1);
      } else {
        code = 200;
        long size = Files.size(file);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (method.equals("HEAD")) {
          exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
          exchange.sendResponseHeaders(code, -1);
        } else {
          exchange.sendResponseHeaders(code, size == 0 ? -1 : size);
          try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
          }
        }
      }
      System.err.println(method + " http://" + host + uri.getPath() + " -> " + code);
    } catch (IOException ex) {
      System.err.println("request aborted: " + ex.getMessage());
    } finally {
      exchange.close();
    }
  }
}
