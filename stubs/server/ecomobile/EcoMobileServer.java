/*
 * Stand-in for the EcoMobile REST server that EcoTM talks to (the real one cannot be had). It does
 * the real work on its own data: a seed file (stubs/server/seed.json) loaded at start, then what
 * the app posts. Every call the app makes is answered in the shapes its parsers read; posts are
 * kept in memory (received()) and change what later calls answer.
 *
 * Run:   java -cp <classpath> ecomobile.EcoMobileServer [port] [seed.json] [download folder]
 * Tests: new EcoMobileServer(0, seed, downloads).start(), then port().
 */
package ecomobile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class EcoMobileServer {

    private static final String API = "/EcoMobile/rest/ecomobile/ecotrimobile/";

    private final HttpServer http;
    private final File downloads;
    private final JsonObject db;
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private int nextKey = 1000;

    public EcoMobileServer(int port, File seed, File downloads) throws IOException {
        this.db = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.downloads = downloads;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
    }

    public EcoMobileServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The forms posted to one call (its path after the API base, e.g. "save_tri/"). */
    public synchronized List<Map<String, String>> received(String call) {
        return new ArrayList<>(received.getOrDefault(call, new ArrayList<>()));
    }

    /** The data as the posts changed it: the seed's tables and version. */
    public JsonObject db() {
        return db;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        File dl = new File(args.length > 2 ? args[2] : "target/downloads");
        EcoMobileServer s = new EcoMobileServer(port, seed, dl).start();
        System.out.println("EcoMobile stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String method = ex.getRequestMethod();
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                if (path.equals("/EcoMobile") || path.equals("/EcoMobile/")) {
                    reply = "EcoMobile";
                } else if (path.startsWith("/download/Android/")) {
                    download(ex, new File(downloads, path.substring("/download/Android/".length())), method);
                    return;
                } else if (path.startsWith(API)) {
                    String call = path.substring(API.length());
                    Map<String, String> form = method.equals("POST") ? form(ex) : new HashMap<>();
                    reply = method.equals("POST") ? post(call, form) : get(split(call));
                    if (reply == null) {
                        status = 404;
                        reply = "";
                    }
                } else {
                    status = 404;
                    reply = "";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e);
        }
        send(ex, status, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static String[] split(String call) {
        String[] parts = call.split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return parts;
    }

    private String get(String[] p) {
        String call = String.join("/", p);
        if (call.equals("get/version")) {
            return db.get("version").getAsString();
        } else if (p.length == 4 && call.startsWith("get/user/")) {
            JsonObject driver = find("chauffeurs", "login", p[2]);
            return driver != null && driver.get("password").getAsString().equals(p[3]) ? driver.get("clef").getAsString() : "0";
        } else if (p.length == 4 && call.startsWith("get/list/camionClient/")) {
            return camionClient(num(p[3])).toString();
        } else if (p.length == 3 && call.startsWith("verif/badge/")) {
            return badge(find("badges", "numRFID", p[2])).toString();
        } else if (p.length == 3 && call.startsWith("verif/caracterisation/")) {
            return badge(find("badges", "numBadge", p[2])).toString();
        } else if (p.length == 5 && call.startsWith("get/list/article/reception/")) {
            return articles(find("articles", "clefArticle", p[4]), "tri").toString();
        } else if (p.length == 6 && call.startsWith("get/list/article/caracterisation/")) {
            return articles(find("articles", "clefArticle", p[4]), "caracterisation").toString();
        } else if (p.length == 9 && call.startsWith("get/list/entree/")) {
            return entrees(p).toString();
        } else if (p.length == 5 && call.startsWith("get/list/tri/")) {
            return tri(num(p[3]), num(p[4])).toString();
        } else if (p.length == 3 && call.startsWith("get/article/")) {
            return search(p[2].toLowerCase(Locale.ROOT)).toString();
        }
        return null;
    }

    private String post(String call, Map<String, String> form) {
        received.computeIfAbsent(call, k -> new ArrayList<>()).add(form);
        switch (call) {
            case "save_tri_reception/":
                return find("badges", "clefBadgePont", form.get("clefBadgePont")) == null ? "0" : String.valueOf(++nextKey);
            case "save_motif_non_prelevement/":
                return String.valueOf(++nextKey);
            case "save_prelevement_realise/":
                db.getAsJsonArray("caracterisations").add(newCaracterisation(
                        JsonParser.parseString(form.get("badgePont")).getAsJsonObject(), Boolean.parseBoolean(form.get("isSortie"))));
                return pending().toString();
            case "save_tri_caracterisation/":
                int clef = JsonParser.parseString(form.get("caracterisation")).getAsJsonObject().get("clefCaracterisationEcotmMobile").getAsInt();
                JsonObject car = find("caracterisations", "clefCaracterisationEcotmMobile", String.valueOf(clef));
                if (car == null || car.has("fait")) return "0";
                car.addProperty("fait", true);
                return String.valueOf(++nextKey);
            case "save_tri/":
                return saveTri(form);
            case "send/image/":
            case "send/signature/":
            case "send/image/caracterisation":
            case "send/mail/reception/":
            case "send/log/":
                return "OK";
            default:
                received.get(call).remove(form);
                return null;
        }
    }

    private JsonObject camionClient(int clefChauffeur) {
        JsonObject driver = find("chauffeurs", "clef", String.valueOf(clefChauffeur));
        JsonObject o = new JsonObject();
        o.add("listClient", db.getAsJsonArray("clients"));
        o.add("listCamion", db.getAsJsonArray("camions"));
        JsonArray flux = new JsonArray();
        for (JsonElement a : db.getAsJsonArray("articles")) {
            if (a.getAsJsonObject().has("tri")) flux.add(article(a.getAsJsonObject()));
        }
        o.add("listArticle", flux);
        o.add("listChantier", db.getAsJsonArray("chantiers"));
        JsonArray params = new JsonArray();
        int i = 0;
        for (String name : new String[]{"IDENTIFICATIONBADGE", "CARACTERISATIONENTRANTE", "2SIGNATURES"}) {
            JsonObject param = new JsonObject();
            param.addProperty("clefParamEcotm", ++i);
            param.addProperty("param", name);
            param.addProperty("actif", driver != null && driver.getAsJsonArray("params").toString().contains("\"" + name + "\""));
            params.add(param);
        }
        o.add("listParamEcotm", params);
        o.add("listCaracterisation", pending());
        JsonArray badges = new JsonArray();
        for (JsonElement b : db.getAsJsonArray("badges")) badges.add(badge(b.getAsJsonObject()));
        o.add("listBadgePont", badges);
        JsonObject pont = driver != null && driver.has("pontBascule") ? driver.getAsJsonObject("pontBascule") : new JsonObject();
        if (!pont.has("clefPontBascule")) pont.addProperty("clefPontBascule", 0);
        o.add("pontBascule", pont);
        return o;
    }

    private JsonObject badge(JsonObject b) {
        JsonObject o = new JsonObject();
        if (b == null) {
            o.addProperty("clefBadgePont", 0);
            return o;
        }
        for (String k : new String[]{"clefBadgePont", "numBadge", "numRFID", "clefClient", "immatCamion", "immatCamionTransporteur",
                "clefArticle", "clefChantier", "clefMouvCaracterisation", "clefBonCaracterisation", "clefSiteCaracterisation"}) {
            o.addProperty(k, b.has(k) ? b.get(k).getAsString() : "0");
        }
        o.addProperty("isCaracterisation", b.has("isCaracterisation") && b.get("isCaracterisation").getAsBoolean());
        return o;
    }

    private static JsonObject article(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"clefArticle", "codeArticle", "libelleArticle", "uniteArticle"}) o.add(k, a.get(k));
        return o;
    }

    private JsonArray articles(JsonObject flux, String list) {
        JsonArray out = new JsonArray();
        if (flux != null && flux.has(list)) {
            for (JsonElement k : flux.getAsJsonArray(list)) out.add(article(find("articles", "clefArticle", k.getAsString())));
        }
        return out;
    }

    private JsonArray search(String text) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("codeArticle").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    || a.get("libelleArticle").getAsString().toLowerCase(Locale.ROOT).contains(text)) out.add(article(a));
        }
        return out;
    }

    private JsonArray pending() {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("caracterisations")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (c.has("fait") && c.get("fait").getAsBoolean()) continue;
            c.remove("fait");
            out.add(c);
        }
        return out;
    }

    private JsonObject newCaracterisation(JsonObject badge, boolean isSortie) {
        int key = ++nextKey;
        JsonObject client = find("clients", "clefClient", str(badge, "clefClient"));
        JsonObject chantier = find("chantiers", "clefChantier", str(badge, "clefChantier"));
        JsonObject article = find("articles", "clefArticle", str(badge, "clefArticle"));
        Date now = new Date();
        JsonObject c = new JsonObject();
        c.addProperty("clefCaracterisationEcotmMobile", key);
        c.addProperty("clefClient", num(str(badge, "clefClient")));
        c.addProperty("nomClient", client == null ? "" : client.get("nomClient").getAsString());
        c.addProperty("clefChantier", num(str(badge, "clefChantier")));
        c.addProperty("numChantier", chantier == null ? "" : chantier.get("numChantier").getAsString());
        String numBadge = str(badge, "numBadge");
        c.addProperty("numBadge", numBadge.isEmpty() ? "S" + key : numBadge);
        c.addProperty("clefBon", num(str(badge, "clefBonCaracterisation")));
        c.addProperty("clefArticle", num(str(badge, "clefArticle")));
        c.addProperty("dateReception", new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(now));
        c.addProperty("heureReception", new SimpleDateFormat("HH:mm", Locale.FRENCH).format(now));
        c.addProperty("clefSite", num(str(badge, "clefSiteCaracterisation")));
        c.addProperty("libelleArticle", article == null ? "" : article.get("libelleArticle").getAsString());
        c.addProperty("clefBadgePont", num(str(badge, "clefBadgePont")));
        c.addProperty("isSortie", isSortie);
        return c;
    }

    /** p: get, list, entree, chauffeur, clefClient, clefCamion, clefCamionClient, clefCamionTransporteur, validated. */
    private JsonArray entrees(String[] p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("entrees")) {
            JsonObject en = e.getAsJsonObject();
            JsonObject camion = find("camions", "clefCamion", en.get("clefCamion").getAsString());
            if (!match(p[4], en.get("clefClient").getAsString()) || !match(p[5], en.get("clefCamion").getAsString())
                    || !match(p[6], str(camion, "clefCamionClient")) || !match(p[7], str(camion, "clefCamionTransporteur"))
                    || en.get("valide").getAsBoolean() != p[8].equals("1")) continue;
            JsonObject client = find("clients", "clefClient", en.get("clefClient").getAsString());
            JsonObject o = new JsonObject();
            o.add("ligneBon", en.get("ligneBon"));
            JsonObject c = new JsonObject();
            c.add("nom", client.get("nomClient"));
            c.add("clefClient", client.get("clefClient"));
            o.add("client", c);
            o.add("article", article(find("articles", "clefArticle", en.get("clefArticle").getAsString())));
            JsonObject cam = camion.deepCopy();
            for (String k : new String[]{"clefCamionClient", "clefCamionTransporteur"}) if (!cam.has(k)) cam.addProperty(k, 0);
            o.add("camion", cam);
            o.add("bon", en.get("bon"));
            JsonObject driver = find("chauffeurs", "clef", p[3]);
            o.addProperty("nomChauffeur", driver == null ? "" : driver.get("nom").getAsString());
            out.add(o);
        }
        return out;
    }

    private static boolean match(String filter, String value) {
        return num(filter) == 0 || filter.equals(value);
    }

    private JsonArray tri(int clefBon, int clefArticle) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("tri")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject entree = find("entrees", "clefLigneBon", t.get("clefLigneBon").getAsString());
            if (t.get("clefBon").getAsInt() == clefBon && (entree == null || entree.get("clefArticle").getAsInt() == clefArticle)) out.add(t);
        }
        return out;
    }

    private String saveTri(Map<String, String> form) {
        String clefLigneBon = form.get("clefLigneBon");
        JsonObject entree = find("entrees", "clefLigneBon", clefLigneBon);
        if (entree == null) return "0";
        JsonArray tri = db.getAsJsonArray("tri");
        for (int i = tri.size() - 1; i >= 0; i--) {
            if (tri.get(i).getAsJsonObject().get("clefLigneBon").getAsString().equals(clefLigneBon)) tri.remove(i);
        }
        for (JsonElement e : JsonParser.parseString(form.get("listLigneTri")).getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            // the line of the entry's own article carries what remains of it, not a sorted part
            if (num(str(l, "clefArticle")) <= 0 || num(str(l, "clefArticle")) == entree.get("clefArticle").getAsInt()) continue;
            JsonObject t = new JsonObject();
            t.addProperty("clefArticle", num(str(l, "clefArticle")));
            t.addProperty("clefLigneBon", num(clefLigneBon));
            t.addProperty("clefBon", num(form.get("clefBon")));
            t.addProperty("clefUnite", 0);
            t.addProperty("libelle", str(l, "libelle"));
            t.addProperty("libelleUnite", str(l, "libelleUnite"));
            t.addProperty("codeArticle", str(l, "codeArticle"));
            t.addProperty("quantite", l.has("quantite") ? l.get("quantite").getAsDouble() : 0);
            t.addProperty("pourcentage", l.has("pourcentage") ? l.get("pourcentage").getAsDouble() : 0);
            tri.add(t);
        }
        entree.addProperty("valide", true);
        return String.valueOf(++nextKey);
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            JsonElement v = o.has(key) ? o.get(key) : key.equals("clefLigneBon") && o.has("ligneBon") ? o.getAsJsonObject("ligneBon").get(key) : null;
            if (v != null && v.getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private void download(HttpExchange ex, File file, String method) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, new byte[0]);
        } else if (method.equals("HEAD")) {
            ex.getResponseHeaders().add("Content-Length", String.valueOf(file.length()));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Cache-Control", "no-cache, no-store");
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
