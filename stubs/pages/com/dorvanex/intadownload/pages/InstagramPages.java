/*
 * Stand-in for Instagram's post pages, for the tests: an HTTP server on 127.0.0.1, on a free port,
 * serving the posts its caller gives it. GET /p/<id>/ answers a page with og:image, og:video (for
 * a video post) and window._sharedData naming the owner (a post page without it when no owner is
 * given); the picture, the profile picture and the video are served beside it. A post's address can
 * also answer the login page. An unknown id gets a 404 not-found page. Inside the test JVM,
 * https://www.instagram.com is sent here, and any other https address is refused, so no request
 * leaves the machine.
 */
package com.dorvanex.intadownload.pages;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstagramPages {
    private static final String PORT = "instagram.pages.port";
    private static final byte[] NOT_FOUND = "<!DOCTYPE html><html><body><h1>Page not found</h1></body></html>".getBytes(StandardCharsets.UTF_8);
    private static InstagramPages running;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The server of this JVM, started at the first call, with no posts. */
    public static synchronized InstagramPages start() throws IOException {
        if (running == null) {
            running = new InstagramPages();
            System.setProperty(PORT, String.valueOf(running.server.getAddress().getPort()));
            try {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route() : null);
            } catch (Error alreadySet) {
                // set by an earlier class loader of this JVM; it reads the port property too
            }
        }
        running.files.clear();
        return running;
    }

    private InstagramPages() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves a post; video is null for an image post, username null for a page without window._sharedData. */
    public void add(String id, String username, byte[] profilePicture, byte[] picture, byte[] video) {
        JsonObject owner = new JsonObject();
        owner.addProperty("username", username);
        owner.addProperty("profile_pic_url", address() + "/avatar/" + id + ".jpg");
        JsonObject media = new JsonObject();
        media.add("owner", owner);
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", media);
        JsonObject post = new JsonObject();
        post.add("graphql", graphql);
        JsonArray postPage = new JsonArray();
        postPage.add(post);
        JsonObject entryData = new JsonObject();
        entryData.add("PostPage", postPage);
        JsonObject sharedData = new JsonObject();
        sharedData.add("entry_data", entryData);

        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head>")
                .append("<meta property=\"og:image\" content=\"").append(address()).append("/img/").append(id).append(".jpg\" />");
        if (video != null) {
            page.append("<meta property=\"og:video\" content=\"").append(address()).append("/video/").append(id).append(".mp4\" />");
            files.put("/video/" + id + ".mp4", video);
        }
        page.append("</head><body>");
        if (username != null) {
            page.append("<script type=\"text/javascript\">window._sharedData = ").append(sharedData).append(";</script>");
        }
        page.append("</body></html>");
        files.put("/p/" + id + "/", page.toString().getBytes(StandardCharsets.UTF_8));
        files.put("/img/" + id + ".jpg", picture);
        files.put("/avatar/" + id + ".jpg", profilePicture);
    }

    /** Serves the login page at a post's address, as Instagram answers when it asks for a login first. */
    public void addLoginPage(String id) {
        files.put("/p/" + id + "/", ("<!DOCTYPE html><html><head><meta property=\"og:image\" content=\"" + address() + "/img/login.png\" />"
                + "</head><body><script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\"LoginAndSignupPage\":[{}]}};</script>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.getOrDefault(path, NOT_FOUND);
        exchange.getResponseHeaders().set("Content-Type", body == NOT_FOUND || path.startsWith("/p/")
                ? "text/html; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(body == NOT_FOUND ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** https://www.instagram.com/... to this server; every other https address is refused. */
    private static class Route extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Any other https host is refused here, where the JDK's handler would connect to it.
            if (!"www.instagram.com".equals(url.getHost())) {
                throw new IOException("No request leaves the machine: " + url);
            }
            // Unlike the JDK's own https handler, this gives a plain HttpURLConnection to the
            // loopback port, not an HttpsURLConnection, so a cast to HttpsURLConnection fails; any
            // port in the URL is ignored.
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
        }
    }
}
