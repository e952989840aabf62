/*
 * A small working stand-in for the app's news server. It serves the channel lists, articles,
 * pictures, albums, comment pages, feedback and update files the app asks for, reading its data
 * from stubs/data (relative to the working directory, i.e. the project root) and keeping what it
 * receives (comments, feedback) in memory. Used by the tests through NewsServer.start(), and
 * runnable alone from the project root:  java stubs/server/NewsServer.java
 * Requests are dispatched by Host header (stubs/hosts maps every name to 127.0.0.1) and path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class NewsServer {
    public static final int PORT = 80;
    public static final Path DATA = Paths.get("stubs", "data");
    /** Every comment/reply accepted by comment.newsapp.example (m=reply), in arrival order; index = pid. */
    public static final List<Map<String, String>> comments = new CopyOnWriteArrayList<>();
    /** Every feedback accepted by app.newsapp.example/app/api/addComment, in arrival order. */
    public static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=utf-8", bytes("not found"));
    private static HttpServer server;
    private static volatile boolean log;

    private record Reply(int code, String type, byte[] body) {}

    /** Starts the server once; later calls do nothing. Its threads are daemons, so the JVM can exit. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 50);
            s.createContext("/", NewsServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(NewsServer::daemon));
            Thread starter = daemon(s::start); // the dispatcher thread inherits its daemon flag
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("NewsServer cannot bind 127.0.0.1:" + PORT, e);
        } catch (InterruptedException e) {
            throw new IllegalStateException("interrupted while starting NewsServer", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "news-server");
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws InterruptedException {
        log = true;
        start();
        System.out.println("NewsServer listening on 127.0.0.1:" + PORT + " (data " + DATA.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        try {
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "")
                    .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Reply r;
            try {
                Map<String, String> q = params(ex);
                r = switch (host) {
                    case "api.news-app.example" -> api(path, q);
                    case "m.newsapp.example" -> mobile(path);
                    case "img.example" -> file(DATA.resolve("img"), path, "image/png");
                    case "common.newsapp.example" -> path.matches("/app/zx/album/[\\w-]+\\.json")
                            ? file(DATA.resolve("album"), path.substring("/app/zx/album/".length()),
                                    "application/json; charset=utf-8")
                            : NOT_FOUND;
                    case "comment.newsapp.example" -> path.equals("/index.php") ? comment(q) : NOT_FOUND;
                    case "app.newsapp.example" -> app(path, q);
                    default -> NOT_FOUND;
                };
            } catch (IllegalArgumentException e) {
                r = new Reply(400, "text/plain; charset=utf-8", bytes("bad request: " + e.getMessage()));
            } catch (Exception e) {
                r = new Reply(500, "text/plain; charset=utf-8", bytes("error: " + e));
            }
            if (log) System.err.println(r.code() + " " + ex.getRequestMethod() + " " + host + ex.getRequestURI());
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), head || r.body().length == 0 ? -1 : r.body().length);
            if (!head) ex.getResponseBody().write(r.body());
        } catch (IOException ignored) { // client went away
        } finally {
            ex.close();
        }
    }

    /** Query string plus (for POST/PUT) the form body, URL-decoded as UTF-8; body values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (!ex.getRequestMethod().equalsIgnoreCase("GET") && !ex.getRequestMethod().equalsIgnoreCase("HEAD"))
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** api.news-app.example/api/?c=app&m=index|isvalid&url=/zx/focus ... */
    private static Reply api(String path, Map<String, String> q) throws IOException {
        if (!path.equals("/api/") && !path.equals("/api") || !"app".equals(q.get("c"))) return NOT_FOUND;
        Path f = inside(DATA.resolve("index"), q.getOrDefault("url", "") + ".json");
        if (f == null || !Files.isRegularFile(f)) return NOT_FOUND;
        Map<?, ?> channel = (Map<?, ?>) Json.parse(Files.readString(f));
        String updateTime = String.valueOf(channel.get("updateTime"));
        switch (q.getOrDefault("m", "")) {
            case "isvalid":
                return json(Map.of("isValid", updateTime.equals(q.get("updateTime")) ? 1 : 0));
            case "index":
                List<?> all = (List<?>) channel.get("list");
                int size = intParam(q, "pageSize", Math.max(1, all.size())), num = intParam(q, "pageNum", 1);
                if (size < 1 || num < 1) throw new IllegalArgumentException("pageSize and pageNum must be >= 1");
                long from = (long) (num - 1) * size;
                List<?> page = from >= all.size() ? List.of()
                        : all.subList((int) from, (int) Math.min(all.size(), from + size));
                Map<String, Object> out = new LinkedHashMap<>(Map.of("updateTime", updateTime));
                out.put("count", String.valueOf(all.size()));
                out.put("list", page);
                return json(out);
            default:
                return NOT_FOUND;
        }
    }

    /** m.newsapp.example: article pages (sent as gb2312), update info and apk downloads. */
    private static Reply mobile(String path) throws IOException {
        Matcher m = Pattern.compile("/zx/(\\w+)\\.shtml").matcher(path);
        if (m.matches()) {
            Path f = DATA.resolve("news").resolve(m.group(1) + ".html");
            if (!Files.isRegularFile(f)) return NOT_FOUND;
            return new Reply(200, "text/html; charset=gb2312", Files.readString(f).getBytes(GB2312));
        }
        if (path.equals("/pub/down/update_info.xml"))
            return file(DATA.resolve("down"), "update_info.xml", "text/xml; charset=utf-8");
        if (path.matches("/pub/down/[\\w.-]+\\.apk"))
            return file(DATA.resolve("down"), path.substring("/pub/down/".length()),
                    "application/vnd.android.package-archive");
        return NOT_FOUND;
    }

    /** comment.newsapp.example/index.php?m=get_info|work|reply */
    private static Reply comment(Map<String, String> q) {
        switch (q.getOrDefault("m", "")) {
            case "get_info":
                return json(Map.of("data", Map.of("tid", "7" + digits(q, "aid"))));
            case "work":
                return commentPage(digits(q, "aid"), intParam(q, "num", 10), intParam(q, "page", 1),
                        q.getOrDefault("time", ""), q.getOrDefault("sign", ""));
            case "reply":
                String message = q.get("message");
                if (message == null || message.trim().isEmpty()) return json(Map.of("msg", "评论内容不能为空"));
                comments.add(Collections.unmodifiableMap(new LinkedHashMap<>(q)));
                return json(Map.of("msg", "评论成功"));
            default:
                return NOT_FOUND;
        }
    }

    /** app.newsapp.example: feedback and recommended apps. */
    private static Reply app(String path, Map<String, String> q) throws IOException {
        if (path.equals("/app/api/addComment")) {
            String content = q.get("content");
            if (content == null || content.trim().isEmpty()) return text("fail");
            feedback.add(Collections.unmodifiableMap(new LinkedHashMap<>(q)));
            return text("success");
        }
        if (path.equals("/app/api/recommend")) {
            List<Object> apps = new ArrayList<>((List<?>) Json.parse(Files.readString(DATA.resolve("apps.json"))));
            String exclude = q.get("exculde");
            apps.removeIf(a -> exclude != null && exclude.equals(((Map<?, ?>) a).get("name")));
            return json(apps);
        }
        return NOT_FOUND;
    }

    private static String aidOf(Map<String, String> c) {
        String aid = c.getOrDefault("aid", ""), tid = c.getOrDefault("tid", "");
        return !aid.isEmpty() ? aid : tid.startsWith("7") ? tid.substring(1) : "";
    }

    /** Stored comments of one article, newest first, num per page; each li's pid is its index in comments. */
    private static Reply commentPage(String aid, int num, int page, String time, String sign) {
        if (num < 1 || page < 1) throw new IllegalArgumentException("num and page must be >= 1");
        List<Map<String, String>> all = new ArrayList<>(comments);
        List<Integer> ids = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (aid.equals(aidOf(all.get(i)))) ids.add(i);
        int from = (int) Math.min(ids.size(), (long) (page - 1) * num), to = (int) Math.min(ids.size(), (long) from + num);
        StringBuilder items = new StringBuilder();
        for (int pid : ids.subList(from, to)) {
            Map<String, String> c = all.get(pid);
            items.append("<li id=\"c").append(pid).append("\"><p class=\"msg\">").append(esc(c.get("message"))).append("</p>");
            if (c.containsKey("pid")) items.append("<p class=\"quote\">回复 #").append(esc(c.get("pid"))).append("</p>");
            items.append("<a href=\"javascript:void(0)\" onclick=\"alert('").append(pid).append("')\">回复</a></li>\n");
        }
        boolean more = to < ids.size();
        String html = PAGE.replace("{{COUNT}}", "" + ids.size()).replace("{{MORE}}", more ? "1" : "0")
                .replace("{{MORESTYLE}}", more ? "" : "display:none").replace("{{AID}}", aid)
                .replace("{{NUM}}", "" + num).replace("{{PAGE}}", "" + page)
                .replace("{{TIME}}", jsString(time)).replace("{{SIGN}}", jsString(sign))
                .replace("{{ITEMS}}", items); // last, so comment text is never substituted
        return new Reply(200, "text/html; charset=utf-8", bytes(html));
    }

    private static final String PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>评论</title></head><body>
            <h3>共 <span id="count">{{COUNT}}</span> 条评论</h3><div id="msg"></div>
            <ul id="list" data-more="{{MORE}}">
            {{ITEMS}}</ul>
            <a id="more" href="javascript:void(0)" style="{{MORESTYLE}}" onclick="get_more_comment(T, S)">加载更多</a>
            <script>
            var AID = '{{AID}}', NUM = {{NUM}}, PAGE = {{PAGE}}, T = {{TIME}}, S = {{SIGN}};
            function ajax(method, p, done) {
              var a = [], x = new XMLHttpRequest(), u = 'http://comment.newsapp.example/index.php';
              for (var k in p) a.push(k + '=' + encodeURIComponent(p[k] == null ? '' : p[k]));
              x.open(method, method == 'GET' ? u + '?' + a.join('&') : u, true);
              x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
              x.onreadystatechange = function () { if (x.readyState == 4 && x.status == 200) done(x.responseText); };
              x.send(method == 'POST' ? a.join('&') : null);
            }
            function load(page, time, sign, replace) {
              ajax('GET', {m: 'work', aid: AID, num: NUM, page: page, time: time, sign: sign}, function (t) {
                var d = document.createElement('div'), l = document.getElementById('list'), n;
                d.innerHTML = t; n = d.querySelector('#list');
                if (replace) l.innerHTML = '';
                while (n.firstChild) l.appendChild(n.firstChild);
                PAGE = page; T = time; S = sign;
                document.getElementById('count').textContent = d.querySelector('#count').textContent;
                document.getElementById('more').style.display = n.getAttribute('data-more') == '1' ? '' : 'none';
              });
            }
            function post(p) {
              ajax('POST', p, function (t) {
                var m = document.getElementById('msg').textContent = JSON.parse(t).msg;
                if (m == '评论成功') load(1, p.time, p.sign, true);
              });
            }
            function yzz_comment_arc_reply(tid, message, time, sign) { yzz_comment_reply(null, tid, message, time, sign); }
            function yzz_comment_reply(pid, tid, message, time, sign) {
              var p = {m: 'reply', aid: AID, tid: tid, message: message, time: time, sign: sign};
              if (pid != null) p.pid = pid;
              post(p);
            }
            function get_more_comment(time, sign) { load(PAGE + 1, time, sign, false); }
            </script></body></html>
            """;

    private static Reply file(Path base, String rel, String type) throws IOException {
        Path f = inside(base, rel);
        if (f == null || !Files.isRegularFile(f)) return NOT_FOUND;
        return new Reply(200, type, Files.readAllBytes(f));
    }

    /** base/rel, or null if rel escapes base. */
    private static Path inside(Path base, String rel) {
        Path b = base.normalize(), p = b.resolve(rel.replaceFirst("^/+", "")).normalize();
        return p.startsWith(b) && !p.equals(b) ? p : null;
    }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
    }

    private static String digits(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || !v.matches("\\d+")) throw new IllegalArgumentException(name + " must be numeric");
        return v;
    }

    private static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", bytes(Json.write(o))); }

    private static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", bytes(s)); }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A JSON string literal that is safe inside a script element. */
    private static String jsString(String s) { return Json.write(s).replace("<", "\\u003c"); }

    /** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, numbers → BigDecimal. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw j.err();
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

        private boolean eat(char c) {
            ws();
            return i < s.length() && s.charAt(i) == c && ++i > 0;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    if (eat(':')) m.put(k, value()); else throw err();
                } while (eat(','));
                if (!eat('}')) throw err();
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                if (!eat(']')) throw err();
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[] {"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw err();
            return new java.math.BigDecimal(s.substring(start, i));
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw err();
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') { i++; return b.toString(); }
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                else { int k = "bfnrt".indexOf(c); b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : c); }
            }
            throw err();
        }

        static String write(Object v) { return write(new StringBuilder(), v).toString(); }

        private static StringBuilder write(StringBuilder b, Object v) {
            if (v instanceof String str) {
                b.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    write(b.append(sep), String.valueOf(e.getKey())).append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) write(k == 0 ? b : b.append(','), l.get(k));
                b.append(']');
            } else {
                b.append(v); // numbers, booleans, null
            }
            return b;
        }
    }
}
