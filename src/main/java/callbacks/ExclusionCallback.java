package callbacks;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

import emoji.ProcessCallback;

/**
 * Marks the emoji that spans the whole excluded text as excluded and stops there (emoji2's
 * EmojiProcessor.MarkExclusionCallback, package-private). kind 2 is that callback.
 */
public final class ExclusionCallback implements ProcessCallback {
    public final String exclusion;
    public final int kind;

    public ExclusionCallback(String exclusion, int kind) {
        this.exclusion = exclusion;
        this.kind = kind;
    }

    @Override
    public boolean handleEmoji(CharSequence sequence, int start, int end, TypefaceEmojiRasterizer metadata) {
        // Only an emoji spanning the whole excluded text, from 0 to its length, is marked.
        if (start == 0 && end == this.exclusion.length()) {
            metadata.setExclusion(true);
            // Returning false stops the processor. Returning true lets it look for further emoji.
            return false;
        }
        return true;
    }

    @Override
    public Object getResult() {
        // The callback itself is the result.
        return this;
    }
}
