package emoji;

/**
 * Walking state of the emoji processor over the trie (emoji2's EmojiProcessor.ProcessorSm is
 * package-private). State 2 means walking inside a possible emoji.
 */
public final class ProcessorStateMachine {
    public final EmojiNode rootNode;
    public EmojiNode currentNode;
    public EmojiNode flushNode;
    /**
     * State 1 is the start state, the one reset() returns to.
     */
    public int state = 1;
    public int currentDepth;
    public int lastCodePoint;

    public ProcessorStateMachine(EmojiNode rootNode) {
        this.rootNode = rootNode;
        this.currentNode = rootNode;
    }

    /**
     * Back to the root at depth 0. lastCodePoint is left unchanged.
     */
    public void reset() {
        this.state = 1;
        this.currentNode = this.rootNode;
        this.currentDepth = 0;
    }

    /**
     * A single code point is shown as emoji when its metadata says so by default, or when it was
     * followed by the emoji variation selector U+FE0F.
     */
    public boolean isEmojiStyle() {
        // currentNode must carry data here, or this throws NullPointerException.
        return this.currentNode.data.isDefaultEmoji() || this.lastCodePoint == 0xFE0F;
    }
}
