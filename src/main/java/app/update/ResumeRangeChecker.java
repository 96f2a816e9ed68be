/*
 * Decides whether a resumed update download can append to the bytes already held or must restart.
 * It works from the offset, the expected total length, the HTTP status and the Content-Range
 * header. Any inconsistent combination throws IllegalArgumentException instead of returning.
 */
package app.update;

import app.json.ActivityState;

import helpers.StringFormatter;

import kotlin.text.Regex;

import kotlin.text.MatchResult;

public abstract class ResumeRangeChecker {
    public static final Regex contentRangePattern = new Regex("^bytes ([0-9]+)-([0-9]+)/([0-9]+)$");

    public static ResumeDecision resolveResume(long offset, long totalLength, int statusCode, String contentRange) {
        // offset must lie in [0, totalLength), so a 100-byte file accepts offsets 0 through 99.
        if (0 > offset || offset >= totalLength) {
            throw new IllegalArgumentException("更新续传位置无效");
        }
        // With no bytes held, only a plain 200 without Content-Range is accepted.
        if (offset == 0) {
            if (statusCode == 200 && contentRange == null) {
                return new ResumeDecision(false);
            }
            throw new IllegalArgumentException("更新服务返回异常分段响应");
        }
        // A 200 at a nonzero offset means the whole file came back, so the result is a restart. A
        // Content-Range sent with it is contradictory.
        if (statusCode == 200) {
            if (contentRange != null) {
                throw new IllegalArgumentException("更新服务分段响应矛盾");
            }
            return new ResumeDecision(false);
        }
        if (statusCode != 206) {
            throw new IllegalArgumentException(StringFormatter.newBuilder("更新服务不支持安全续传：HTTP ", statusCode).toString());
        }
        // A missing header becomes empty, which then fails the pattern match.
        if (contentRange == null) {
            contentRange = "";
        }
        MatchResult match = contentRangePattern.matchEntire(contentRange);
        if (match == null) {
            throw new IllegalArgumentException("更新续传范围无效");
        }
        long start = Long.parseLong(match.getGroupValues().get(1));
        long end = Long.parseLong(match.getGroupValues().get(2));
        long total = Long.parseLong(match.getGroupValues().get(3));
        // The range must run from offset to the last byte of the expected length: offset 40 with a
        // total of 100 needs exactly "bytes 40-99/100".
        if (start == offset && total == totalLength && end == totalLength - 1 && end >= start) {
            return new ResumeDecision(true);
        }
        throw new IllegalArgumentException("更新续传范围不一致");
    }
}
