/*
 * Stand-in for the web site that the app reads (http://mirplus.info), which can't be reached
 * here: a small HTTP server keeping accounts, sessions and messages in memory. The app reaches
 * it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<its port>, so it
 * sees absolute URIs. Its pages carry only what the app's selectors read.
 * Run: java -cp target/classes site.SiteStandIn stubs/site-data.txt 8080
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class SiteStandIn {

    static final String GUEST = "пользователь: Гость";
    static final int PAGE = 30;

    static class User {
        int id;
        String login, password, nick, city, age;
        boolean photo;
        Date lastSeen = new Date();
    }

    static class Message {
        int id, from, to;
        String text, date;
        boolean read, deletedBySender, deletedByRecipient;
    }

    final HttpServer server;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>(); // PHPSESSID -> user, 0 guest
    final List<Message> messages = new ArrayList<Message>();
    int lastMessageId = 1000;

    public SiteStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SiteStandIn site = new SiteStandIn(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        // lines: user <TAB> id login password nick city age photo(yes|no)
        //        message <TAB> from to date read(yes|no) text
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("user")) {
                site.addUser(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6], f[7].equals("yes"));
            } else if (f[0].equals("message")) {
                site.addMessage(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[5], f[3],
                        f[4].equals("yes"));
            }
        }
        System.out.println("site stand-in on 127.0.0.1:" + site.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(int id, String login, String password, String nick,
            String city, String age, boolean photo) {
        User u = new User();
        u.id = id;
        u.login = login;
        u.password = password;
        u.nick = nick;
        u.city = city;
        u.age = age;
        u.photo = photo;
        users.put(id, u);
    }

    public synchronized int addMessage(int from, int to, String text, String date, boolean read) {
        Message m = new Message();
        m.id = ++lastMessageId;
        m.from = from;
        m.to = to;
        m.text = text;
        m.date = date;
        m.read = read;
        messages.add(m);
        return m.id;
    }

    // the site forgets every session, as when they time out
    public synchronized void expireSessions() {
        sessions.clear();
    }

    // the texts that the user's page lists: tp 1 received, 2 sent, 3 unread; newest first
    public synchronized List<String> texts(int userId, int tp) {
        List<String> texts = new ArrayList<String>();
        for (Message m : box(userId, tp)) texts.add(m.text);
        return texts;
    }

    List<Message> box(int userId, int tp) {
        List<Message> box = new ArrayList<Message>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            boolean in = m.to == userId && !m.deletedByRecipient && (tp == 1 || tp == 3 && !m.read);
            if (in || tp == 2 && m.from == userId && !m.deletedBySender) box.add(m);
        }
        return box;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) {
            q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/foto/")) {
            photo(ex, Integer.parseInt(path.replaceAll("\\D", "")));
            return;
        }
        String sid = cookie(ex);
        if (sid == null || !sessions.containsKey(sid)) {
            // a first visit opens a session, as PHP does
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, 0);
            ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
        }
        if (path.equals("/") && "login".equals(q.get("p"))) {
            if (q.containsKey("log")) sessions.put(sid, signIn(q.get("log"), q.get("pas")));
            reply(ex, 200, loginPage(users.get(sessions.get(sid))));
            return;
        }
        User me = users.get(sessions.get(sid));
        if (me == null) {
            reply(ex, 403, "<html><body>Войдите на сайт</body></html>");
            return;
        }
        me.lastSeen = new Date();
        if (path.equals("/") && "user".equals(q.get("p")) && users.containsKey(num(q.get("id")))) {
            reply(ex, 200, profile(users.get(num(q.get("id")))));
        } else if (path.equals("/mod/cmc_view.php")) {
            reply(ex, 200, view(me, num(q.get("tp")), num(q.get("lm"))));
        } else if (path.equals("/mod/cmc_post.php")) {
            String text = q.get("mes");
            boolean ok = text != null && !text.trim().isEmpty() && users.containsKey(num(q.get("to")));
            if (ok) addMessage(me.id, num(q.get("to")), text, now(), false);
            reply(ex, ok ? 200 : 400, ok ? "ok" : "error");
        } else if (path.equals("/mod/cmc_del.php") || path.equals("/mod/cmc_read.php")) {
            Message m = own(me, num(q.get("id")), num(q.get("tp")));
            if (m != null && path.endsWith("del.php")) {
                if (m.to == me.id) m.deletedByRecipient = true;
                else m.deletedBySender = true;
            } else if (m != null && m.to == me.id) {
                m.read = true;
            }
            reply(ex, m != null ? 200 : 404, m != null ? "ok" : "error");
        } else {
            reply(ex, 404, "<html><body>Нет такой страницы</body></html>");
        }
    }

    int signIn(String login, String password) {
        for (User u : users.values()) {
            if (u.login.equals(login) && u.password.equals(password)) return u.id;
        }
        return 0;
    }

    // a message in the user's inbox (tp 1) or outbox (tp 2)
    Message own(User me, int id, int tp) {
        for (Message m : messages) {
            if (m.id == id && (tp == 1 ? m.to : m.from) == me.id) return m;
        }
        return null;
    }

    String loginPage(User me) {
        StringBuilder html = new StringBuilder("<html><body><table><tr><td class=\"bg5\">"
                + "<a class=\"bbs_grey\" href=\"?p=login\">" + (me == null ? GUEST : esc(me.nick))
                + "</a></td></tr></table>");
        for (int i = 1; i < 8; i++) html.append("<div class=\"nav4\"><a href=\"?p=nav" + i + "\">" + i + "</a></div>");
        if (me != null) html.append("<div class=\"nav4\"><a href=\"?p=user&id=" + me.id + "\">Анкета</a></div>");
        return html.append("</body></html>").toString();
    }

    String profile(User u) {
        return "<html><body><table class=\"p4\"><tbody><tr><td>"
                + (u.photo ? "<img class=\"con1\" src=\"foto/" + u.id + ".jpg\">" : "")
                + "</td></tr></tbody><tbody><tr><td>Ник</td><td>" + esc(u.nick)
                + "</td><td>Город</td><td>" + esc(u.city) + "</td></tr></tbody></table></body></html>";
    }

    String view(User me, int tp, int offset) {
        List<Message> box = box(me.id, tp);
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = offset; i < Math.min(offset + PAGE, box.size()); i++) {
            Message m = box.get(i);
            User other = users.get(m.from == me.id ? m.to : m.from);
            html.append("<div class=\"em_blok clear" + (m.to == me.id && !m.read ? " sel_yell" : "")
                    + "\"><div class=\"em_sys\" id=\"m" + m.id + "\"></div>"
                    + "<a class=\"em_nick\" href=\"?p=user&id=" + other.id + "\">" + esc(other.nick) + "</a>"
                    + (other.photo ? "<img class=\"em_foto\" src=\"foto/" + other.id + ".jpg\">" : "")
                    + "<span class=\"em_age\">" + esc(other.age) + "</span><span class=\"em_visit\">на сайте "
                    + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(other.lastSeen) + "</span>"
                    + "<span class=\"em_date\">" + m.date + "</span><div class=\"em_text\">"
                    + esc(m.text) + "</div></div>");
        }
        return html.append("</body></html>").toString();
    }

    // each user's photo: a square of a colour of their own
    void photo(HttpExchange ex, int id) throws IOException {
        if (!users.containsKey(id) || !users.get(id).photo) {
            reply(ex, 404, "");
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(id * 0.37f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        ex.getResponseHeaders().add("Content-Type", "image/jpeg");
        send(ex, 200, jpeg.toByteArray());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";\\s*")) {
                    if (c.startsWith("PHPSESSID=")) return c.substring(10);
                }
            }
        }
        return null;
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int status, String html) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        send(ex, status, html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
