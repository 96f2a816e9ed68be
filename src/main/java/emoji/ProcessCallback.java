package emoji;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

/**
 * Receives each emoji that the emoji processor (app.json.ActivityState kind 3) finds; emoji2 keeps
 * its own EmojiProcessCallback package-private.
 */
public interface ProcessCallback {
    /**
     * Returning false stops processing. Returning true continues with the next emoji.
     */
    boolean handleEmoji(CharSequence sequence, int start, int end, TypefaceEmojiRasterizer metadata);

    Object getResult();
}
