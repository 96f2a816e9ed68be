/*
 * Stand-in for the app's server (test side only): the small HTTP router of StandInServer. Routes
 * match a host (or a set of hosts), a method and a path pattern whose {name} segments become
 * parameters. Handlers answer with a Response or throw an ApiError, which becomes the JSON error
 * body the app's client reads: {"errorCode", "message", "retryable", "retryAfter"}. The list routes
 * share its paging: number (a query's page, size or id) and page (one page of a list as JSON).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class Router implements HttpHandler {
    /** Largest request body read; a bigger one is refused with 413. */
    public static final int MAX_BODY = 1 << 20;

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final Predicate<String> host;
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(Predicate<String> host, String method, String pattern, Handler handler) {
            this.host = host;
            this.method = method;
            this.pattern = pattern.split("/", -1);
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != pattern.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                String part = pattern[i];
                if (part.startsWith("{") && part.endsWith("}")) {
                    if (path[i].isEmpty()) return null;
                    params.put(part.substring(1, part.length() - 1), decode(path[i]));
                } else if (!part.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    /** Adds a route for one host name ("*" for any host). */
    public void add(String host, String method, String pattern, Handler handler) {
        add("*".equals(host) ? h -> true : host::equals, method, pattern, handler);
    }

    /** Adds a route for the hosts the predicate accepts (lowercase names, no port). */
    public void add(Predicate<String> host, String method, String pattern, Handler handler) {
        routes.add(new Route(host, method, pattern, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (ApiError error) {
            response = error.toResponse();
        } catch (Exception error) {
            error.printStackTrace();
            response = new ApiError(500, "INTERNAL", String.valueOf(error), true).toResponse();
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        boolean noBody = response.body.length == 0 || response.status == 204 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, noBody ? -1 : Math.max(response.body.length, response.declaredLength));
        if (!noBody) {
            // A body shorter than its declared length fails the close, and the server then drops the
            // connection mid-answer (an interrupted transfer).
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String host = hostOf(exchange);
        String[] path = exchange.getRequestURI().getRawPath().split("/", -1);
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.host.test(host)) continue;
            Map<String, String> params = route.match(path);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equals(exchange.getRequestMethod())) continue;
            return route.handler.handle(new Request(exchange, host, params, readBody(exchange)));
        }
        if (pathKnown) throw new ApiError(405, "METHOD_NOT_ALLOWED", "方法不允许", false);
        throw new ApiError(404, "NOT_FOUND", "未找到", false);
    }

    private static String hostOf(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = "";
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) host = host.substring(0, colon);
        return host.toLowerCase(Locale.ROOT);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readNBytes(MAX_BODY + 1);
        if (body.length > MAX_BODY) throw new ApiError(413, "BODY_TOO_LARGE", "请求过大", false);
        return body;
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** A whole number of min..max; anything else, or none, is a 400 with this error code and message. */
    static int number(String raw, int min, int max, String errorCode, String message) {
        try {
            int value = Integer.parseInt(raw);
            if (value >= min && value <= max) return value;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new ApiError(400, errorCode, message, false);
    }

    /** How a list route answers one item. */
    interface ItemJson<T> {
        JSONObject json(T item) throws Exception;
    }

    /** Page (from 1) of size items of a list: {"items", "page", "size", "hasMore"}. */
    static <T> JSONObject page(List<T> list, int page, int size, ItemJson<T> itemJson) throws Exception {
        int from = (int) Math.min((long) (page - 1) * size, list.size());
        JSONArray items = new JSONArray();
        for (T item : list.subList(from, (int) Math.min((long) from + size, list.size()))) items.put(itemJson.json(item));
        return new JSONObject().put("items", items).put("page", page).put("size", size).put("hasMore", (long) page * size < list.size());
    }

    /** One request as a handler sees it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange, String host, Map<String, String> params, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.host = host;
            this.path = exchange.getRequestURI().getRawPath();
            this.params = params;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; anything else is a 400. */
        public JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new ApiError(400, "INVALID_JSON", "请求格式错误", false);
            }
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** A Content-Length above the body's: the answer is cut short (an interrupted transfer). */
        public int declaredLength = -1;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, JSONObject body) {
            return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response empty(int status) {
            return new Response(status, null, new byte[0]);
        }

        public Response declared(int length) {
            declaredLength = length;
            return this;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** An API error; its fields are those of the app's DsApiException. */
    public static final class ApiError extends RuntimeException {
        public final int status;
        public final String errorCode;
        public final boolean retryable;
        public final Long retryAfter;

        public ApiError(int status, String errorCode, String message, boolean retryable) {
            this(status, errorCode, message, retryable, null);
        }

        public ApiError(int status, String errorCode, String message, boolean retryable, Long retryAfter) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
            this.retryable = retryable;
            this.retryAfter = retryAfter;
        }

        Response toResponse() {
            try {
                JSONObject body = new JSONObject().put("errorCode", errorCode).put("message", getMessage()).put("retryable", retryable);
                if (retryAfter != null) body.put("retryAfter", retryAfter.longValue());
                Response response = Response.json(status, body);
                return retryAfter == null ? response : response.header("Retry-After", String.valueOf(retryAfter));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
