package app.bootstrap;

/**
 * A complaint or reply body as the complaint actions read it: SupportMessagePayload, with its
 * content also named text.
 */
public final class ComplaintContent extends SupportMessagePayload {
    public final String text;

    public ComplaintContent(String content, String screenshot) {
        super(content, screenshot);
        this.text = content;
    }
}
