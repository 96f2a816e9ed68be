package compat;

import android.app.Notification;

/**
 * The API 29 steps of the notification build (androidx NotificationCompatBuilder.Api29Impl, which
 * is not public): allow system actions, no bubble.
 */
public final class BuilderHelper {
    private BuilderHelper() {
    }

    public static void applyApi29Options(Notification.Builder builder) {
        // This call exists from API 29 only, so use it on 29 and above.
        builder.setAllowSystemGeneratedContextualActions(true);
    }

    public static void applyApi29Metadata(Notification.Builder builder) {
        // Null metadata means the notification shows no bubble.
        builder.setBubbleMetadata(null);
    }
}
