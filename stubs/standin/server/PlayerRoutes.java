/*
 * Stand-in for the app's server (test side only): the player's routes. A video's detail,
 * playback sessions with a preview lease, the session heartbeat that renews the lease, the
 * settlement of a session the app left, and the media file itself (a short WAV made here).
 *
 * The preview rules: an owner that has not bought a video (and the video is not free) may watch
 * previewSeconds of it in all. A session hands out the preview in leases of at most leaseSeconds;
 * each heartbeat and the settlement charge the lease handed out before (it was the app's to use),
 * then a heartbeat grants the next lease from what is left. Nothing is left: lease 0, blocked.
 * The videos are the catalog's (CatalogRoutes) with a preview of DEFAULT_PREVIEW_SECONDS, unless a
 * test added its own here. An owner is entitled to a video when the video is free, or from what its
 * record has (Store.Owner.entitled: bought, unlocked with points, from a website code, a day pass or
 * a bought period until its end).
 */
package standin.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerRoutes {
    /** One video of the catalog as the player sees it. */
    public static final class Video {
        public final int id;
        public final String title;
        public final int seconds;
        public final int previewSeconds;
        public final boolean free;
        public volatile int hits;

        Video(int id, String title, int seconds, int previewSeconds, boolean free) {
            this.id = id;
            this.title = title;
            this.seconds = seconds;
            this.previewSeconds = previewSeconds;
            this.free = free;
        }
    }

    /** One playback session. */
    public static final class Session {
        public final String id;
        public final String owner;
        public final int videoId;
        /** The lease handed out and not charged yet, in seconds. */
        public int granted;
        public int heartbeats;
        public boolean settled;
        public int settledPosition;
        public boolean settledPlaying;

        Session(String id, String owner, int videoId) {
            this.id = id;
            this.owner = owner;
            this.videoId = videoId;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Video> videos = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Preview seconds used, by owner and video ("owner|id"). */
    private final Map<String, Integer> used = new ConcurrentHashMap<>();
    private volatile int leaseSeconds = 10;
    private volatile int heartbeatSeconds = 15;
    /** The preview of a catalog video, in seconds. */
    public static final int DEFAULT_PREVIEW_SECONDS = 30;
    /** The media file is a short WAV: at most this many seconds of the video. */
    static final int MAX_MEDIA_SECONDS = 120;

    private PlayerRoutes(StandInServer server) {
        this.server = server;
    }

    /** Adds a video: [seconds] long (its WAV too), [previewSeconds] of preview (1..3600). */
    public Video addVideo(int id, String title, int seconds, int previewSeconds, boolean free) {
        Video video = new Video(id, title, seconds, previewSeconds, free);
        videos.put(id, video);
        return video;
    }

    /** The longest lease one session hands out at a time, in seconds. */
    public void setLeaseSeconds(int seconds) {
        leaseSeconds = seconds;
    }

    public void setHeartbeatSeconds(int seconds) {
        heartbeatSeconds = seconds;
    }

    public Session session(String id) {
        return sessions.get(id);
    }

    /** Preview seconds the owner has left for the video. */
    public int previewRemaining(String owner, int videoId) {
        Video video = video(videoId);
        return Math.max(0, video.previewSeconds - used.getOrDefault(owner + "|" + videoId, 0));
    }

    private boolean entitled(String owner, Video video) {
        return video.free || server.store.owner(owner).entitled(video.id);
    }

    /** Charges the session's outstanding lease against the owner's preview. */
    private void charge(Session session) {
        if (session.granted > 0) {
            used.merge(session.owner + "|" + session.videoId, session.granted, Integer::sum);
            session.granted = 0;
        }
    }

    private Video video(int id) {
        Video video = find(id);
        if (video == null) throw new Router.ApiError(404, "VIDEO_NOT_FOUND", "影片不存在", false);
        return video;
    }

    /** The video (one a test added, else the catalog's), or null. */
    Video find(int id) {
        return videos.computeIfAbsent(id, key -> {
            CatalogRoutes.Video listed = server.catalog.video(key);
            if (listed == null) return null;
            Video added = new Video(key, listed.title, listed.seconds, Math.min(DEFAULT_PREVIEW_SECONDS, listed.seconds), listed.free);
            added.hits = listed.hits;
            return added;
        });
    }

    private Session ownSession(Router.Request request, String owner) {
        Session session = sessions.get(request.params.get("sessionId"));
        if (session == null || !session.owner.equals(owner)) {
            throw new Router.ApiError(404, "SESSION_NOT_FOUND", "播放会话不存在", false);
        }
        return session;
    }

    static JSONObject videoJson(Video video) throws Exception {
        return new JSONObject().put("id", video.id).put("title", video.title)
                .put("cover", "https://" + StandInServer.MEDIA_HOST + "/covers/" + video.id + ".png")
                .put("duration", String.format("%02d:%02d:%02d", video.seconds / 3600, video.seconds / 60 % 60, video.seconds % 60))
                .put("seconds", video.seconds).put("hits", video.hits);
    }

    static PlayerRoutes install(StandInServer server) {
        PlayerRoutes routes = new PlayerRoutes(server);
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/videos/{id}", request -> {
            String owner = server.requireInstallation(request).owner();
            Video video = routes.video(parseId(request.params.get("id")));
            boolean entitled = routes.entitled(owner, video);
            return Router.Response.json(200, new JSONObject().put("video", videoJson(video))
                    .put("entitled", entitled).put("isFree", video.free)
                    .put("paywallMode", entitled ? "none" : "preview").put("shareUnlockEnabled", false)
                    .put("previewSeconds", video.previewSeconds)
                    .put("previewRemaining", routes.previewRemaining(owner, video.id)));
        });
        router.add(server::isApiHost, "POST", "/v1/playback/sessions", request -> {
            String owner = server.requireInstallation(request).owner();
            JSONObject body = request.json();
            Video video = routes.video(body.optInt("videoId", 0));
            if (body.optInt("previewLeaseVersion", 0) != 1) {
                throw new Router.ApiError(400, "PREVIEW_LEASE_VERSION", "试看租约版本不受支持", false);
            }
            Session session = new Session(Crypto.randomHex(16), owner, video.id);
            boolean entitled = routes.entitled(owner, video);
            int remaining = routes.previewRemaining(owner, video.id);
            session.granted = entitled ? 0 : Math.min(routes.leaseSeconds, remaining);
            routes.sessions.put(session.id, session);
            video.hits++;
            return Router.Response.json(201, new JSONObject().put("sessionId", session.id)
                    .put("entitled", entitled).put("previewSeconds", video.previewSeconds)
                    .put("previewRemaining", remaining).put("previewLeaseVersion", entitled ? 0 : 1)
                    .put("leaseSeconds", session.granted).put("heartbeatSeconds", routes.heartbeatSeconds)
                    .put("manifestUrl", "https://" + StandInServer.MEDIA_HOST + "/v/" + video.id + ".wav?session=" + session.id)
                    .put("video", videoJson(video)));
        });
        router.add(server::isApiHost, "POST", "/v1/playback/sessions/{sessionId}/heartbeat", request -> {
            String owner = server.requireInstallation(request).owner();
            Session session = routes.ownSession(request, owner);
            synchronized (session) {
                if (session.settled) throw new Router.ApiError(409, "SESSION_SETTLED", "播放会话已结束", false);
                Video video = routes.video(session.videoId);
                session.heartbeats++;
                boolean entitled = routes.entitled(owner, video);
                if (entitled) {
                    session.granted = 0;
                } else {
                    routes.charge(session);
                    session.granted = Math.min(routes.leaseSeconds, routes.previewRemaining(owner, video.id));
                }
                int remaining = routes.previewRemaining(owner, video.id);
                return Router.Response.json(200, new JSONObject().put("entitled", entitled)
                        .put("previewRemaining", remaining).put("leaseSeconds", session.granted)
                        .put("blocked", !entitled && remaining == 0));
            }
        });
        router.add(server::isApiHost, "POST", "/v1/playback/sessions/{sessionId}/settle", request -> {
            Session session = routes.ownSession(request, server.requireInstallation(request).owner());
            JSONObject body = request.json();
            synchronized (session) {
                if (body.optInt("videoId", 0) != session.videoId) {
                    throw new Router.ApiError(400, "SETTLEMENT_INVALID", "结算信息无效", false);
                }
                if (!session.settled) {
                    routes.charge(session);
                    session.settled = true;
                    session.settledPosition = Math.max(0, body.optInt("positionSeconds", 0));
                    session.settledPlaying = body.optBoolean("wasPlaying", false);
                }
                return Router.Response.json(200, new JSONObject().put("sessionId", session.id).put("settled", true));
            }
        });
        router.add(StandInServer.MEDIA_HOST, "GET", "/v/{file}", request -> {
            String file = request.params.get("file");
            Session session = routes.sessions.get(request.query.getOrDefault("session", ""));
            if (!file.endsWith(".wav") || session == null || session.settled
                    || session.videoId != parseId(file.substring(0, file.length() - 4))) {
                throw new Router.ApiError(403, "MEDIA_FORBIDDEN", "无权播放", false);
            }
            return new Router.Response(200, "audio/wav", wav(Math.min(routes.video(session.videoId).seconds, MAX_MEDIA_SECONDS)));
        });
        return routes;
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Router.ApiError(404, "VIDEO_NOT_FOUND", "影片不存在", false);
        }
    }

    /** A WAV of the given length: 8 kHz mono 16-bit PCM, a quiet 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        ByteBuffer data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            data.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        out.writeBytes(header.array());
        out.writeBytes(data.array());
        return out.toByteArray();
    }
}
