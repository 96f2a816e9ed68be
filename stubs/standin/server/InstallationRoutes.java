/*
 * Stand-in for the app's server (test side only): installation registration, the installation
 * credential check every later call goes through, and device activation (proof challenge, then
 * the app's SHA256withECDSA signature over the challenge, checked with the key it sent).
 */
package standin.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Pattern;

public final class InstallationRoutes {
    static final Pattern DEVICE_ID = Pattern.compile("[A-Za-z0-9_-]{1,128}");
    static final Pattern CLIENT_VERSION = Pattern.compile("\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}");
    /** How long a proof challenge stays valid after its notBefore, in seconds (the app allows up to 900). */
    static final long CHALLENGE_SECONDS = 300;

    private InstallationRoutes() {
    }

    static void install(StandInServer server) {
        Router router = server.router;
        router.add(server::isApiHost, "POST", "/v1/installations", request -> {
            JSONObject body = request.json();
            String deviceId = body.optString("deviceId", "");
            String clientVersion = body.optString("clientVersion", "");
            String adHash = body.isNull("adHash") ? null : body.optString("adHash");
            if (!DEVICE_ID.matcher(deviceId).matches() || !CLIENT_VERSION.matcher(clientVersion).matches()
                    || (adHash != null && adHash.length() > 128)) {
                throw new Router.ApiError(400, "INVALID_INSTALLATION", "安装信息无效", false);
            }
            Store.Installation installation = server.store.register(deviceId, clientVersion, adHash);
            return Router.Response.json(201, new JSONObject()
                    .put("installationId", installation.id)
                    .put("installationToken", installation.token));
        });
        router.add(server::isApiHost, "POST", "/v1/installations/proof/challenge", request -> {
            Store.Installation installation = server.requireInstallation(request);
            PublicKey key = proofKey(request.json().optString("publicKey", ""));
            synchronized (installation) {
                JSONObject answer = new JSONObject().put("activated", installation.activated).put("algorithm", "SHA256withECDSA");
                if (!installation.activated) {
                    long now = System.currentTimeMillis() / 1000;
                    installation.proofKey = key;
                    installation.challengeId = Crypto.randomToken(18);
                    installation.challenge = Crypto.randomToken(32);
                    installation.notBefore = now + server.proofDelaySeconds;
                    installation.expiresAt = installation.notBefore + CHALLENGE_SECONDS;
                    answer.put("challengeId", installation.challengeId).put("challenge", installation.challenge)
                            .put("notBefore", installation.notBefore).put("expiresAt", installation.expiresAt);
                }
                return Router.Response.json(200, answer.put("installReward", reward(server, installation)));
            }
        });
        router.add(server::isApiHost, "POST", "/v1/installations/proof/activate", request -> {
            Store.Installation installation = server.requireInstallation(request);
            JSONObject body = request.json();
            synchronized (installation) {
                if (installation.activated) {
                    return Router.Response.json(200, activation(server, installation, true));
                }
                if (installation.challengeId == null || !installation.challengeId.equals(body.optString("challengeId"))) {
                    throw new Router.ApiError(404, "CHALLENGE_NOT_FOUND", "设备证明挑战不存在", false);
                }
                long now = System.currentTimeMillis() / 1000;
                if (now > installation.expiresAt) {
                    installation.challengeId = null;
                    throw new Router.ApiError(410, "CHALLENGE_EXPIRED", "设备证明挑战已过期", false);
                }
                if (now < installation.notBefore) {
                    throw new Router.ApiError(409, "ACTIVATION_TOO_EARLY", "设备激活过早", true, installation.notBefore - now);
                }
                if (!verify(installation.proofKey, installation.challenge, body.optString("signature", ""))) {
                    throw new Router.ApiError(400, "PROOF_INVALID", "设备证明签名无效", false);
                }
                installation.activated = true;
                installation.challengeId = null;
                installation.rewardPoints = server.installPoints;
                if (installation.rewardPoints > 0) {
                    server.store.owner(installation).addPoints(installation.rewardPoints, "install", 0, "安装奖励");
                }
                return Router.Response.json(200, activation(server, installation, false));
            }
        });
    }

    /** An EC P-256 public key, X.509 SubjectPublicKeyInfo in standard Base64. */
    static PublicKey proofKey(String base64) {
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
            if (((ECPublicKey) key).getParams().getCurve().getField().getFieldSize() == 256) return key;
        } catch (Exception invalid) {
            // falls through to the error below
        }
        throw new Router.ApiError(400, "INVALID_PUBLIC_KEY", "设备证明公钥无效", false);
    }

    static boolean verify(PublicKey key, String challenge, String signatureBase64) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(key);
            signature.update(challenge.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(signatureBase64));
        } catch (Exception invalid) {
            return false;
        }
    }

    static JSONObject reward(StandInServer server, Store.Installation installation) throws Exception {
        int gross = installation.activated ? installation.rewardPoints : server.installPoints;
        return new JSONObject().put("state", installation.activated ? "granted" : "pending")
                .put("grossPoints", gross).put("spentPoints", 0).put("netPoints", gross);
    }

    static JSONObject activation(StandInServer server, Store.Installation installation, boolean already) throws Exception {
        return new JSONObject().put("activated", true).put("alreadyActivated", already)
                .put("reward", reward(server, installation)).put("points", server.store.owner(installation).points);
    }
}
