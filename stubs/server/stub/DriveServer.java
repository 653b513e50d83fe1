// A stand-in for Google Drive's REST API (v3) for the README example and the tests: an in-memory
// local HTTP server answering only the calls DriveService makes. Point a Drive client at url().
package stub;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer implements AutoCloseable {
  private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
  private static final Pattern MIME = Pattern.compile("mimeType\\s*=\\s*'([^']*)'");
  private static final Pattern PARENT = Pattern.compile("'([^']*)'\\s+in\\s+parents");
  private final HttpServer http;
  private final Map<String, File> files = new LinkedHashMap<>();
  private final Map<String, byte[]> contents = new HashMap<>();
  private final Map<String, File> pendingUploads = new HashMap<>();
  private int nextId = 1;

  public DriveServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Root URL for Drive.Builder.setRootUrl, ending in a slash. */
  public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  @Override public void close() { http.stop(0); }

  private synchronized void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
      Map<String, String> query = query(ex.getRequestURI().getRawQuery());
      String id = path.startsWith("/drive/v3/files/") ? path.substring(16) : null;
      if (method.equals("POST") && path.equals("/drive/v3/files")) { // files.create, metadata only
        send(ex, 200, JSON.toString(view(store(parse(ex), new byte[0]))));
      } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")
          && "resumable".equals(query.get("uploadType"))) { // FileContent uploads start a session
        String session = java.util.UUID.randomUUID().toString();
        pendingUploads.put(session, parse(ex));
        ex.getResponseHeaders().set("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
        send(ex, 200, "");
      } else if (method.equals("PUT") && pendingUploads.containsKey(query.get("upload_id"))) {
        File meta = pendingUploads.remove(query.get("upload_id")); // the whole file in one chunk
        send(ex, 200, JSON.toString(view(store(meta, body(ex).readAllBytes()))));
      } else if (method.equals("GET") && path.equals("/drive/v3/files")) { // files.list
        List<File> found = new ArrayList<>();
        // All matches come back in one page; pageSize and pageToken are ignored, unlike Drive,
        // which pages its results.
        for (File f : files.values()) if (matches(f, query.getOrDefault("q", ""))) found.add(view(f));
        send(ex, 200, JSON.toString(new FileList().setKind("drive#fileList").setFiles(found)));
      } else if (id != null && !files.containsKey(id)) {
        send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + ".\","
            + "\"errors\":[{\"domain\":\"global\",\"reason\":\"notFound\",\"message\":\"File not found: " + id + ".\"}]}}");
      } else if (method.equals("GET") && id != null && "media".equals(query.get("alt"))) {
        byte[] data = contents.get(id);
        ex.getResponseHeaders().set("Content-Type", files.get(id).getMimeType());
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
      } else if (method.equals("DELETE") && id != null) {
        // Only this entry is removed; Drive would also delete the descendants of a folder.
        files.remove(id);
        contents.remove(id);
        ex.sendResponseHeaders(204, -1);
      } else {
        send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Not supported by DriveServer: " + method + " " + path + "\"}}");
      }
    }
  }

  private File store(File meta, byte[] content) {
    // Ids come out as file1, file2 and so on, unlike Drive's opaque ids; a file created without
    // parents keeps none here, where Drive would put it under the root folder.
    File f = meta.clone().setId("file" + nextId++);
    files.put(f.getId(), f);
    contents.put(f.getId(), content);
    return f;
  }

  /** Drive returns only kind, id, name and mimeType unless a fields parameter asks for more. */
  private static File view(File f) {
    return new File().setKind("drive#file").setId(f.getId()).setName(f.getName()).setMimeType(f.getMimeType());
  }

  /**
   * Only mimeType = '...' and '...' in parents terms joined by and are understood; any other
   * non-blank term matches nothing, where Drive would evaluate it or answer 400.
   */
  private static boolean matches(File f, String q) {
    for (String term : q.split("\\s+and\\s+")) {
      Matcher m = MIME.matcher(term.trim()), p = PARENT.matcher(term.trim());
      if (m.matches() ? !m.group(1).equals(f.getMimeType())
          : p.matches() ? f.getParents() == null || !f.getParents().contains(p.group(1))
          : !term.isBlank()) return false;
    }
    return true;
  }

  private static InputStream body(HttpExchange ex) throws IOException {
    boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
    return gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
  }

  private static File parse(HttpExchange ex) throws IOException {
    return JSON.fromInputStream(body(ex), StandardCharsets.UTF_8, File.class);
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw != null) for (String kv : raw.split("&")) {
      int eq = kv.indexOf('=');
      out.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  private static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    try (OutputStream out = ex.getResponseBody()) { out.write(b); }
  }
}
