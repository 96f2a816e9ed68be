/*
 * Stand-in for the app's server (test side only): accounts. An installation starts with its own
 * anonymous account (its profile answers with the installation's id); registering binds a phone
 * and password to it as a new account, logging in signs the installation in to an existing account
 * and rotates the installation's token. Either one sets Installation.accountId, and what the
 * anonymous owner had (Store.Owner: points, videos, orders) goes to the account. Passwords are kept
 * salted and hashed.
 */
package standin.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class AccountRoutes {
    static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /** One registered account. */
    public static final class Account {
        public final String id;
        public final String userNo;
        public final String phone;
        final String salt;
        final byte[] passwordHash;

        Account(String id, String userNo, String phone, String password) {
            this.id = id;
            this.userNo = userNo;
            this.phone = phone;
            this.salt = Crypto.randomHex(16);
            this.passwordHash = hash(salt, password);
        }
    }

    private static volatile AccountRoutes installed;

    /** A token the next login hands out in place of a fresh one (a test's malformed token), or null. */
    public volatile String nextLoginToken;

    private final Map<String, Account> byId = new ConcurrentHashMap<>();
    private final Map<String, Account> byPhone = new ConcurrentHashMap<>();

    /** The accounts of the running server. */
    public static AccountRoutes get() {
        return installed;
    }

    /** An account made as if registered elsewhere (on no installation). */
    public synchronized Account addAccount(String phone, String password) {
        Account account = new Account(Crypto.randomToken(18), userNo(), phone, password);
        byId.put(account.id, account);
        byPhone.put(phone, account);
        return account;
    }

    public Account accountOfPhone(String phone) {
        return byPhone.get(phone);
    }

    static void install(StandInServer server) {
        AccountRoutes accounts = new AccountRoutes();
        installed = accounts;
        Router router = server.router;
        router.add(server::isApiHost, "GET", "/v1/account/profile", request ->
                Router.Response.json(200, accounts.profile(server, server.requireInstallation(request))));
        router.add(server::isApiHost, "POST", "/v1/account/register", request -> {
            Store.Installation installation = server.requireInstallation(request);
            JSONObject body = request.json();
            String phone = checkedPhone(body);
            String password = checkedPassword(body);
            synchronized (accounts) {
                if (accounts.byPhone.containsKey(phone)) {
                    throw new Router.ApiError(409, "PHONE_TAKEN", "该手机号已注册，请直接登录", false);
                }
                if (accounts.accountOf(installation) != null) {
                    throw new Router.ApiError(409, "ALREADY_BOUND", "当前设备已绑定账号", false);
                }
                Account account = accounts.addAccount(phone, password);
                String anonymous = installation.owner();
                installation.accountId = account.id;
                server.store.moveOwner(anonymous, installation.owner());
                return Router.Response.json(201, accounts.accountJson(server, installation, false, false, false));
            }
        });
        router.add(server::isApiHost, "POST", "/v1/account/login", request -> {
            Store.Installation installation = server.requireInstallation(request);
            JSONObject body = request.json();
            String phone = body.optString("phone", "");
            Account account = accounts.byPhone.get(phone);
            if (account == null || !MessageDigest.isEqual(account.passwordHash, hash(account.salt, body.optString("password", "")))) {
                throw new Router.ApiError(403, "LOGIN_FAILED", "手机号或密码错误", false);
            }
            synchronized (accounts) {
                boolean merged = installation.accountId == null;
                String anonymous = installation.owner();
                installation.accountId = account.id;
                if (merged) server.store.moveOwner(anonymous, installation.owner());
                installation.token = accounts.nextLoginToken != null ? accounts.nextLoginToken : Crypto.randomToken(32);
                accounts.nextLoginToken = null;
                return Router.Response.json(200, accounts.accountJson(server, installation, true, merged, merged)
                        .put("installationToken", installation.token));
            }
        });
    }

    /** The profile of the installation's account (its own anonymous one before a register or login), its owner's points. */
    private JSONObject profile(StandInServer server, Store.Installation installation) throws Exception {
        Account account = accountOf(installation);
        return new JSONObject().put("accountId", account == null ? installation.id : account.id)
                .put("userNo", account == null ? anonymousUserNo(installation) : account.userNo)
                .put("phoneMasked", account == null ? JSONObject.NULL : mask(account.phone)).put("registered", account != null)
                .put("points", server.store.owner(installation).points);
    }

    /** The account as the app's DsAccountUpdate reads it (after a register, a login, a website code), from what its owner has. */
    JSONObject accountJson(StandInServer server, Store.Installation installation, boolean rotated, boolean merged, boolean changed) throws Exception {
        Store.Owner owner = server.store.owner(installation);
        synchronized (owner) {
            return profile(server, installation).put("phoneVerified", false)
                    .put("accessUntil", owner.accessUntil > Store.now() ? owner.accessUntil : JSONObject.NULL)
                    .put("accessPackageName", JSONObject.NULL).put("accessPermanent", false).put("accessSource", JSONObject.NULL)
                    .put("webCodeLinked", owner.videos.containsValue("code")).put("ownedVideoCount", owner.videos.size())
                    .put("registrationBonus", 0).put("bonusAppliedToVideo", false).put("installationId", installation.id)
                    .put("installationTokenRotated", rotated).put("merged", merged).put("entitlementsChanged", changed);
        }
    }

    private Account accountOf(Store.Installation installation) {
        String id = installation.accountId;
        return id == null ? null : byId.get(id);
    }

    private static String checkedPhone(JSONObject body) {
        String phone = body.optString("phone", "");
        if (!PHONE.matcher(phone).matches()) throw new Router.ApiError(400, "INVALID_PHONE", "请输入正确的11位手机号", false);
        return phone;
    }

    private static String checkedPassword(JSONObject body) {
        String password = body.optString("password", "");
        boolean bad = password.length() < 8 || password.length() > 64 || password.isBlank();
        for (int i = 0; i < password.length() && !bad; i++) bad = Character.isISOControl(password.charAt(i));
        if (bad) throw new Router.ApiError(400, "INVALID_PASSWORD", "密码需为8至64位，且不能全为空格或包含控制字符", false);
        return password;
    }

    private String userNo() {
        String number;
        do {
            number = String.valueOf(10_000_000 + Crypto.RANDOM.nextInt(90_000_000));
        } while (containsUserNo(number));
        return number;
    }

    private boolean containsUserNo(String number) {
        for (Account account : byId.values()) {
            if (account.userNo.equals(number)) return true;
        }
        return false;
    }

    /** An anonymous installation's number, taken from its id (9 digits, apart from accounts' 8). */
    static String anonymousUserNo(Store.Installation installation) {
        return String.valueOf(100_000_000 + Long.parseLong(installation.id.substring(0, 7), 16) % 900_000_000);
    }

    static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    static byte[] hash(String salt, String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
