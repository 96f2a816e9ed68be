package app.bootstrap;

/**
 * The signed-in account (issue 7 fills it in). The player reads its id to drop a video's detail
 * that arrives after the account changed.
 */
public final class AccountInfo {
    public final String id;

    public AccountInfo(String id) {
        this.id = id;
    }
}
