/*
 * Stand-in for the app's server (test side only): the catalog. Categories, the paged video list (category,
 * keyword, free flag, shuffle; pages after the first need the cursor the page before gave, and a cursor the
 * server no longer knows is refused), and the cover images on the media host (plain one-colour PNGs it makes).
 * It starts with a small catalog; a test may add videos, clear them or expire the cursors.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class CatalogRoutes {
    public static final int MAX_PAGE_SIZE = 50;
    /** Cover colours, one per video by id: distinct, mid-tone hues. */
    public static final int[] COVER_COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};

    public static final class Category {
        public final int id;
        public final String name;

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Video {
        public final int id;
        public final String title;
        public final int categoryId;
        public final boolean free;
        public final int seconds;
        public final int hits;

        Video(int id, String title, int categoryId, boolean free, int seconds, int hits) {
            this.id = id;
            this.title = title;
            this.categoryId = categoryId;
            this.free = free;
            this.seconds = seconds;
            this.hits = hits;
        }

        public String cover() {
            return "https://" + StandInServer.MEDIA_HOST + "/covers/" + id + ".png";
        }

        JSONObject json() throws JSONException {
            String duration = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            return new JSONObject().put("id", id).put("title", title).put("cover", cover())
                    .put("duration", duration).put("seconds", seconds).put("hits", hits);
        }
    }

    /** What a cursor stands for: the query it belongs to, the page it opens and the shuffle seed. */
    private static final class Cursor {
        final String query;
        final int page;
        final long seed;

        Cursor(String query, int page, long seed) {
            this.query = query;
            this.page = page;
            this.seed = seed;
        }
    }

    private final List<Category> categories = new CopyOnWriteArrayList<>();
    private final List<Video> videos = new CopyOnWriteArrayList<>();
    private final Map<String, Cursor> cursors = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> covers = new ConcurrentHashMap<>();

    private CatalogRoutes() {
        String[] names = {"热门推荐", "剧情", "喜剧", "动作", "纪录片", "动画", "音乐"};
        for (int i = 0; i < names.length; i++) categories.add(new Category(i + 1, names[i]));
        for (int n = 1; n <= 45; n++) {
            videos.add(new Video(n, "示例影片 " + n, 1 + (n - 1) % names.length, n % 3 == 0, 300 + n * 97 % 3000, n * 131));
        }
    }

    static CatalogRoutes install(StandInServer server) {
        CatalogRoutes catalog = new CatalogRoutes();
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/categories", request -> {
            server.requireInstallation(request);
            JSONArray list = new JSONArray();
            for (Category category : catalog.categories) list.put(new JSONObject().put("id", category.id).put("name", category.name));
            return Router.Response.json(200, new JSONObject().put("categories", list));
        });
        router.add(server::isApiHost, "GET", "/v1/videos", request -> {
            server.requireInstallation(request);
            return Router.Response.json(200, catalog.page(request.query));
        });
        router.add(StandInServer.MEDIA_HOST, "GET", "/covers/{name}", request -> {
            String name = request.params.get("name");
            Video video = name.matches("[1-9]\\d{0,8}\\.png") ? catalog.video(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
            if (video == null) throw new Router.ApiError(404, "NOT_FOUND", "未找到", false);
            byte[] png = catalog.covers.computeIfAbsent(video.id % COVER_COLOURS.length, i -> png(320, 180, COVER_COLOURS[i]));
            return new Router.Response(200, "image/png", png);
        });
        return catalog;
    }

    /** One page of the list the query names (page, size, categoryId, keyword, free, shuffle, cursor). */
    JSONObject page(Map<String, String> query) throws Exception {
        int page = intParam(query, "page", 1, Integer.MAX_VALUE, "INVALID_PAGE");
        int size = intParam(query, "size", 1, MAX_PAGE_SIZE, "INVALID_PAGE");
        int categoryId = query.containsKey("categoryId") ? intParam(query, "categoryId", 1, Integer.MAX_VALUE, "INVALID_CATEGORY") : 0;
        if (categoryId > 0 && categories.stream().noneMatch(c -> c.id == categoryId)) {
            throw new Router.ApiError(404, "CATEGORY_NOT_FOUND", "分类不存在", false);
        }
        String keyword = query.getOrDefault("keyword", "").trim();
        if (keyword.length() > 64) throw new Router.ApiError(400, "INVALID_KEYWORD", "搜索词过长", false);
        boolean free = "1".equals(query.get("free"));
        boolean shuffle = "1".equals(query.get("shuffle"));
        String key = categoryId + "|" + keyword.toLowerCase(Locale.ROOT) + "|" + free + "|" + shuffle + "|" + size;
        long seed;
        String token = query.get("cursor");
        if (page > 1 || token != null) {
            Cursor cursor = token == null ? null : cursors.get(token);
            if (cursor == null || cursor.page != page || !cursor.query.equals(key)) {
                throw new Router.ApiError(400, "INVALID_CURSOR", "列表已更新，请重新加载", false);
            }
            seed = cursor.seed;
        } else {
            seed = Crypto.RANDOM.nextLong();
        }

        List<Video> matches = new ArrayList<>();
        for (Video video : videos) {
            if ((categoryId == 0 || video.categoryId == categoryId) && (!free || video.free)
                    && video.title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                matches.add(video);
            }
        }
        matches.sort((a, b) -> Integer.compare(b.id, a.id));
        if (shuffle) Collections.shuffle(matches, new Random(seed));
        JSONObject answer = Router.page(matches, page, size, Video::json);
        if (answer.getBoolean("hasMore")) {
            String next = Crypto.randomToken(16);
            cursors.put(next, new Cursor(key, page + 1, seed));
            answer.put("nextCursor", next);
        }
        return answer;
    }

    private static int intParam(Map<String, String> query, String name, int min, int max, String errorCode) {
        return Router.number(query.get(name), min, max, errorCode, "参数 " + name + " 无效");
    }

    // The test-facing API.

    public List<Category> categories() {
        return List.copyOf(categories);
    }

    public List<Video> videos() {
        return List.copyOf(videos);
    }

    public Video video(int id) {
        for (Video video : videos) {
            if (video.id == id) return video;
        }
        return null;
    }

    /** Adds a video (the next id) to a category. */
    public synchronized Video addVideo(String title, int categoryId, boolean free) {
        int id = 1;
        for (Video video : videos) id = Math.max(id, video.id + 1);
        Video video = new Video(id, title, categoryId, free, 600, 0);
        videos.add(video);
        return video;
    }

    public void clearVideos() {
        videos.clear();
    }

    /** Forgets every cursor given so far, as when the server's list changed: their next pages are refused. */
    public void expireCursors() {
        cursors.clear();
    }

    /** A PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) raw.writeBytes(row);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) packed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
