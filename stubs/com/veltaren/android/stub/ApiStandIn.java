/*
 * Stand-in for the course platform's API server, which can't be had here: it answers the app's
 * client from {users: [{token, id, email, fraud, courses: [ids]}], courses: [{id, curriculum}]}.
 * Standalone on 127.0.0.1: ApiStandIn PORT DATA.json
 */
package com.veltaren.android.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStandIn implements HttpHandler {

    static class User {
        String token;
        long id;
        String email;
        boolean fraud;
        long[] courses;
    }

    static class Data {
        User[] users;
        JsonObject[] courses;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;
    /** Lectures marked complete, as userId/lectureId. */
    public final Set<String> completed = ConcurrentHashMap.newKeySet();

    public ApiStandIn(int port, String json) throws IOException {
        data = gson.fromJson(json, Data.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ApiStandIn(Integer.parseInt(args[0]), Files.readString(Path.of(args[1])));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = "" + exchange.getRequestURI().getQuery();
        long id = Long.parseLong("0" + path.replaceAll("\\D", ""));
        User user = null;
        Object body = null;
        for (User each : data.users) {
            if (("Bearer " + each.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                user = each;
            }
        }
        if (user == null) {
            body = 405;
        } else if (path.equals("/users/me")) {
            body = Map.of("id", user.id, "email", user.email);
        } else if (path.equals("/users/me/uservoice-sso")) {
            body = "sso-" + Integer.toHexString(gson.toJson(user).hashCode());
        } else if (path.matches("/users/\\d+/fraud")) {
            for (User each : data.users) {
                body = each.id == id && each.fraud ? Map.of("id", each.id, "email", each.email) : body;
            }
        } else if (path.equals("/users/me/courses")) {
            int size = query.startsWith("page_size=") ? Integer.parseInt(query.substring(10)) : user.courses.length;
            List<Object> courses = new ArrayList<>();
            for (int i = 0; i < Math.min(size, user.courses.length); i++) {
                courses.add(Map.of("id", user.courses[i]));
            }
            body = Map.of("courses", courses, "pagination", Map.of("total", user.courses.length));
        } else if (path.matches("/courses/\\d+")) {
            for (JsonObject course : data.courses) {
                body = course.get("id").getAsLong() == id ? course : body;
            }
        } else if (path.matches("/lectures/\\d+/complete")) {
            if (query.equals("complete=true")) {
                completed.add(user.id + "/" + id);
            }
            body = Map.of();
        }
        byte[] bytes = gson.toJson(body).getBytes();
        exchange.sendResponseHeaders(user == null ? 405 : body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
