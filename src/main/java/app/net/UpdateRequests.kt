package app.net

import app.update.UpdateInfo
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** A download base or other absolute URL as an HttpUrl; a malformed one throws IllegalArgumentException. */
fun parseUrl(url: String): HttpUrl = url.toHttpUrl()

/** The GET of a release's APK: the download base plus the signed apkPath. */
fun downloadRequest(base: HttpUrl, info: UpdateInfo): Request =
    Request.Builder().url(base.newBuilder().addPathSegments(info.apkPath.removePrefix("/")).build()).build()
