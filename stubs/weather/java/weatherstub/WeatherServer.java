/*
 * Stand-in of the weather service (stubs/weather): not the real service. A small HTTP server on
 * 127.0.0.1 that answers ForecastLookup's GET /forecast?place=NAME for the places of a file, one
 * place a line: name, condition code, condition text, temperature F, low F, high F
 * (e.g. "Springfield, 11, Showers, 59, 50, 63"; the name may itself contain commas). The place is
 * found by name, case-insensitive; an unknown place gets 404, an empty one 400.
 * Run (after mvn test-compile): java -cp target/test-classes weatherstub.WeatherServer PORT FILE
 */
package weatherstub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {
  private final Map<String, String[]> places = new HashMap<>();
  private final HttpServer server;

  /**
   * Reads the places and starts serving on 127.0.0.1:port (0 picks a free port).
   */
  public WeatherServer(int port, File placesFile) throws IOException {
    for (String line : Files.readAllLines(placesFile.toPath(), UTF_8)) {
      String[] f = line.split(",");
      if (f.length < 6) {
        continue;
      }
      String[] p = new String[6];
      p[0] = String.join(",", Arrays.copyOf(f, f.length - 5)).trim();
      for (int i = 1; i < 6; i++) {
        p[i] = f[f.length - 6 + i].trim();
      }
      places.put(p[0].toLowerCase(Locale.ROOT), p);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/forecast", this::answer);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    String place = "";
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith("place=")) {
        place = URLDecoder.decode(pair.substring(6), UTF_8);
      }
    }
    String[] p = places.get(place.toLowerCase(Locale.ROOT));
    int status = place.isEmpty() ? 400 : p == null ? 404 : 200;
    byte[] body = (status == 200 ? reply(exchange, place, p) : status + "\n").getBytes(UTF_8);
    exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private String reply(HttpExchange exchange, String asked, String[] p) {
    int temp = Integer.parseInt(p[3]);
    String now = ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME);
    LocalDate today = LocalDate.now();
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
        + "<title>Weather for " + esc(asked) + "</title>\n"
        + "<link>http://127.0.0.1:" + port() + esc(exchange.getRequestURI().toString()) + "</link>\n"
        + "<description>" + esc(p[2]) + ", " + temp + " F (" + (temp - 32) * 5 / 9 + " C)</description>\n"
        + "<language>en-us</language><lastBuildDate>" + now + "</lastBuildDate>\n"
        + "<location city=\"" + esc(p[0]) + "\" region=\"\" country=\"\"/>\n"
        + "<units temperature=\"F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>\n"
        + "<item><condition code=\"" + p[1] + "\" text=\"" + esc(p[2]) + "\" temp=\"" + temp
        + "\" date=\"" + now + "\"/>\n" + forecast(today, p) + forecast(today.plusDays(1), p)
        + "</item></channel></rss>\n";
  }

  private static String forecast(LocalDate day, String[] p) {
    return "<forecast day=\"" + day.format(DateTimeFormatter.ofPattern("EEE", Locale.US))
        + "\" date=\"" + day.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US))
        + "\" low=\"" + p[4] + "\" high=\"" + p[5] + "\" text=\"" + esc(p[2]) + "\" code=\"" + p[1]
        + "\"/>\n";
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  public static void main(String[] args) throws IOException {
    WeatherServer server = new WeatherServer(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Weather server stand-in on http://127.0.0.1:" + server.port() + "/forecast?place=");
  }
}
