package emoji;

import android.util.SparseArray;

import androidx.emoji2.text.TypefaceEmojiRasterizer;

/**
 * One node of the emoji trie, keyed by code point; data is set on nodes that end an emoji. emoji2's
 * MetadataRepo.Node is package-private.
 */
public final class EmojiNode {
    public SparseArray<EmojiNode> children;
    /**
     * Null on nodes that do not end an emoji.
     */
    public TypefaceEmojiRasterizer data;
}
