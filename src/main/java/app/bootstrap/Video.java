/*
 * Holds one catalogue video: a numeric id, title, cover, duration text, a seconds count and a hit
 * count. VideoPage and PurchasedVideoPage compare their item lists element by element, so equals
 * and hashCode here also decide page equality. Both cover all six fields.
 */
package app.bootstrap;

import app.util.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class Video {
    public final int id;
    public final String title;
    public final String cover;
    /**
     * Kept as text alongside the numeric seconds, and equals checks both. Two videos with the same
     * seconds but differently written durations are therefore not equal.
     */
    public final String duration;
    public final int seconds;
    public final int hits;

    public Video(int id, String title, String cover, String duration, int seconds, int hits) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.duration = duration;
        this.seconds = seconds;
        this.hits = hits;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Video)) {
            return false;
        }
        Video video = (Video) obj;
        if (this.id != video.id || !Intrinsics.areEqual(this.title, video.title) || !Intrinsics.areEqual(this.cover, video.cover) || !Intrinsics.areEqual(this.duration, video.duration) || this.seconds != video.seconds || this.hits != video.hits) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds id, title, cover, duration and seconds, then adds hits last.
        return Integer.hashCode(this.hits) + StringFormatter.hashInt(this.seconds, StringFormatter.hashString(StringFormatter.hashString(StringFormatter.hashString(Integer.hashCode(this.id) * 31, this.title, 31), this.cover, 31), this.duration, 31), 31);
    }

    public final String toString() {
        // Printed under the label DsVideo.
        StringBuilder sb = new StringBuilder("DsVideo(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", cover=");
        sb.append(this.cover);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", seconds=");
        sb.append(this.seconds);
        sb.append(", hits=");
        sb.append(this.hits);
        sb.append(")");
        return sb.toString();
    }
}
