package app.util;

import app.bootstrap.SupportMessagePayload;

/**
 * Builds the body of a complaint or of a reply to one.
 */
public final class ComplaintContents {
    /** Longest text a complaint or reply may carry. */
    public static final int MAX_CONTENT_LENGTH = 2000;

    private ComplaintContents() {
    }

    /** The trimmed text, which must not be blank or longer than 2000 characters, and the screenshot, if any. */
    public static SupportMessagePayload buildComplaintContent(String text, String screenshot) {
        // text must not be null. Trimming first makes whitespace-only text count as empty, and
        // surrounding spaces don't count toward the limit.
        String content = text.trim();
        if (content.isEmpty()) {
            throw new IllegalArgumentException("请输入内容");
        }
        if (content.length() > MAX_CONTENT_LENGTH) {
            throw new IllegalArgumentException("内容不能超过 " + MAX_CONTENT_LENGTH + " 个字");
        }
        // A null or blank screenshot is sent as null. A non-blank one is kept as given, untrimmed.
        return new SupportMessagePayload(content, screenshot == null || screenshot.trim().isEmpty() ? null : screenshot);
    }
}
