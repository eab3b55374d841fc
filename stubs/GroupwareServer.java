/*
 * Stand-in for the company groupware server that the app logs in to and uploads its scans to.
 * JDK only (com.sun.net.httpserver). Run from the project folder:
 *     java stubs/GroupwareServer.java <port> [data file] [upload folder]
 * then type 127.0.0.1:<port> as the company URL in the app. Its users, departments, affiliates,
 * languages and messages are in stubs/groupware-data.txt.
 *
 * Every answer is computed from the request and is XML: <result code=".." msg="..">...</result>.
 *   /ekp/mobile/<name>.do, and /ekp/openapi/<name>.do while openApi is on (else 404):
 *     check, appVersion, langList, affiliates (userId), login (userId, userPw, deptId),
 *     logout (userId), getLogin (userId); the form field "lang" picks the language of msg.
 *     login: 00 with <login .../> and <dept .../> and a session cookie; 01 unknown user;
 *     99 wrong password; 03 expired password.
 *   /ekp/service/file/moblAppsUpload and /ekp/nfuUpload: multipart upload (part "file" and the
 *     fields mode, moduleName, folderId); stored in the upload folder and acknowledged with 00;
 *     98 without the login's session cookie; 97 without a file.
 *   /ekp/login.do?cmd=changePassword: a small HTML page (opened in the browser for "03").
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupwareServer {
    public static final String SESSION_COOKIE = "GWSESSION";

    private final Map<String, String> data = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // id -> {userId, lang}
    private final Path uploadDir;
    private HttpServer server;
    private ExecutorService executor;
    /** Whether /ekp/openapi/ is answered (openApi=Y in the data file); tests may switch it. */
    public volatile boolean openApi;
    public boolean verbose;

    public static GroupwareServer start(int port) throws IOException {
        return start(port, null, null);
    }

    /** dataFile null: stubs/groupware-data.txt; uploadDir null: a new temp folder. */
    public static GroupwareServer start(int port, Path dataFile, Path uploadDir) throws IOException {
        if (dataFile == null) {
            dataFile = Paths.get("stubs", "groupware-data.txt");
            if (!Files.exists(dataFile))
                dataFile = Paths.get("groupware-data.txt");
        }
        GroupwareServer gw = new GroupwareServer(dataFile,
                uploadDir != null ? uploadDir : Files.createTempDirectory("groupware-uploads"));
        gw.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        gw.server.createContext("/", gw::handle);
        gw.executor = Executors.newCachedThreadPool();
        gw.server.setExecutor(gw.executor);
        gw.server.start();
        return gw;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Path getUploadDir() {
        return uploadDir;
    }

    private GroupwareServer(Path dataFile, Path uploadDir) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.trim().isEmpty() || line.startsWith("#") || eq < 0)
                continue;
            data.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        this.uploadDir = Files.createDirectories(uploadDir);
        openApi = "Y".equals(data.get("openApi"));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/GroupwareServer.java <port> [data file] [upload folder]");
            System.exit(2);
        }
        GroupwareServer gw = start(Integer.parseInt(args[0]),
                args.length > 1 ? Paths.get(args[1]) : null, args.length > 2 ? Paths.get(args[2]) : null);
        gw.verbose = true;
        System.out.println("groupware stand-in on http://127.0.0.1:" + gw.getPort() + "  uploads: " + gw.uploadDir);
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (verbose)
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());

            if (path.equals("/ekp/service/file/moblAppsUpload") || path.equals("/ekp/nfuUpload")) {
                send(ex, 200, upload(ex, body), null);
                return;
            }

            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            if (verbose && form.containsKey("userId"))
                System.out.println("  userId=" + form.get("userId"));

            if (path.equals("/ekp/login.do") && "changePassword".equals(form.get("cmd"))) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                sendBytes(ex, 200, ("<html><body><h1>Change password</h1><p>" + esc(form.getOrDefault("userId", ""))
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }

            boolean mobile = path.startsWith("/ekp/mobile/");
            boolean open = path.startsWith("/ekp/openapi/") && openApi;
            if ((!mobile && !open) || !path.endsWith(".do")) {
                sendBytes(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
            String lang = data.containsKey("lang." + form.get("lang")) ? form.get("lang") : "ko";
            String host = ex.getRequestHeaders().getFirst("Host");
            String[] cookie = new String[1];
            String xml = answer(name, form, lang, host, cookie);
            if (xml == null) {
                sendBytes(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, xml, cookie[0]);
        } catch (Exception e) {
            e.printStackTrace();
            sendBytes(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String name, Map<String, String> form, String lang, String host, String[] cookie) {
        String userId = form.getOrDefault("userId", "");
        String[] user = userId.isEmpty() ? null : split(data.get("user." + userId)); // pw|name|depts|expired
        switch (name) {
            case "check":
                return result("00", "", "");
            case "appVersion":
                return "<result code=\"00\" msg=\"\" appVer=\"" + esc(data.getOrDefault("appVer", "0"))
                        + "\" updateYn=\"N\"/>";
            case "langList": {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : data.entrySet())
                    if (e.getKey().startsWith("lang."))
                        sb.append("<lang code=\"").append(esc(e.getKey().substring(5))).append("\" name=\"")
                                .append(esc(e.getValue())).append("\"/>");
                return result("00", "", sb.toString());
            }
            case "affiliates": {
                if (user == null)
                    return result("01", msg(lang, "unknownUser"), "");
                // one entry per company of the user's departments, with the first department there
                StringBuilder sb = new StringBuilder();
                List<String> companies = new ArrayList<>();
                for (String deptId : user[2].split(",")) {
                    String[] dept = split(data.get("dept." + deptId)); // name|cmpId
                    if (dept == null || companies.contains(dept[1]))
                        continue;
                    companies.add(dept[1]);
                    String[] cmp = split(data.get("affiliate." + dept[1])); // name|additional domain
                    sb.append("<affiliate deptId=\"").append(esc(deptId)).append("\" deptName=\"").append(esc(dept[0]))
                            .append("\" cmpId=\"").append(esc(dept[1])).append("\" additionText=\"").append(esc(cmp[0]))
                            .append("\" additionlDomain=\"").append(esc(cmp.length > 1 ? cmp[1] : "")).append("\"/>");
                }
                return result("00", "", sb.toString());
            }
            case "login": {
                if (user == null)
                    return result("01", msg(lang, "unknownUser"), "");
                if (!user[0].equals(form.get("userPw")))
                    return result("99", msg(lang, "wrongPassword"), "");
                if (user.length > 3 && "Y".equals(user[3]))
                    return result("03", msg(lang, "expired"), "");

                String[] depts = user[2].split(",");
                String deptId = form.getOrDefault("deptId", "");
                if (!List.of(depts).contains(deptId))
                    deptId = depts[0];

                String session = UUID.randomUUID().toString();
                sessions.put(session, new String[]{userId, lang});
                cookie[0] = SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly";

                StringBuilder sb = new StringBuilder();
                sb.append("<login empId=\"").append(esc(userId)).append("\" userName=\"").append(esc(user[1]))
                        .append("\" pushMode=\"").append(esc(data.getOrDefault("pushMode", "")))
                        .append("\" gwVer=\"").append(esc(data.getOrDefault("gwVer", "7")))
                        .append("\" mobileDomain=\"").append(esc(host == null ? "" : host))
                        .append("\" emailDomain=\"").append(esc(data.getOrDefault("emailDomain", "")))
                        .append("\" deptId=\"").append(esc(deptId))
                        .append("\" deptName=\"").append(esc(split(data.get("dept." + deptId))[0]))
                        .append("\" autoLoginYN=\"").append(esc(data.getOrDefault("autoLoginYN", "Y"))).append("\"/>");
                for (String d : depts)
                    sb.append("<dept id=\"").append(esc(d)).append("\" name=\"").append(esc(split(data.get("dept." + d))[0]))
                            .append("\" selectYN=\"").append(d.equals(deptId) ? "Y" : "N").append("\"/>");
                return result("00", "", sb.toString());
            }
            case "logout":
                sessions.values().removeIf(s -> s[0].equals(userId));
                return result("00", "", "");
            case "getLogin":
                if (user == null)
                    return result("01", msg(lang, "unknownUser"), "");
                return result("00", "", "<login empId=\"" + esc(userId) + "\" userName=\"" + esc(user[1]) + "\"/>");
            default:
                return null;
        }
    }

    private String upload(HttpExchange ex, byte[] body) throws IOException {
        String[] session = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";"))
                if (c.trim().startsWith(SESSION_COOKIE + "="))
                    session = sessions.get(c.trim().substring(SESSION_COOKIE.length() + 1));
        if (session == null)
            return result("98", msg("ko", "noSession"), "");

        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = null;
        if (b >= 0) {
            byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length + 2; // after the boundary's CRLF
                int next = indexOf(body, boundary, start);
                if (next < 0)
                    break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // before CRLF--boundary
                String name = attr(head, "name");
                if (attr(head, "filename") != null) {
                    fileName = attr(head, "filename");
                    file = content;
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
        if (file == null || fileName == null || fileName.isEmpty())
            return result("97", msg(session[1], "noFile"), "");

        Path dir = Files.createDirectories(uploadDir.resolve(session[0]));
        Path target = dir.resolve(Paths.get(fileName).getFileName().toString());
        Files.write(target, file);
        return "<result code=\"00\" msg=\"\" fileName=\"" + esc(target.getFileName().toString()) + "\" size=\"" + file.length
                + "\" mode=\"" + esc(fields.getOrDefault("mode", "")) + "\" moduleName=\"" + esc(fields.getOrDefault("moduleName", ""))
                + "\" folderId=\"" + esc(fields.getOrDefault("folderId", "")) + "\"/>";
    }

    // ---------------------------------------------------------------- helpers

    private String msg(String lang, String key) {
        String m = data.get("msg." + lang + "." + key);
        return m != null ? m : data.getOrDefault("msg.ko." + key, key);
    }

    private static String result(String code, String msg, String inner) {
        return "<result code=\"" + code + "\" msg=\"" + esc(msg) + "\">" + inner + "</result>";
    }

    private static String[] split(String value) {
        return value == null ? null : value.split("\\|", -1);
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0)
            i = head.indexOf(";" + name + "=\"");
        if (i < 0)
            return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty())
            return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String xml, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        if (setCookie != null)
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        sendBytes(ex, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
