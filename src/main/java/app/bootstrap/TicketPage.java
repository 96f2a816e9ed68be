/*
 * Holds one page of complaint tickets with its page number, page size and a flag for further
 * pages, compared and hashed over all four.
 */
package app.bootstrap;

import app.util.StringFormatter;
import java.util.ArrayList;

public final class TicketPage {
    /**
     * Compared as an ordered list, so the same tickets in a different order make two pages
     * unequal.
     */
    public final ArrayList<ComplaintTicket> items;
    public final int page;
    /**
     * Stored as given and never checked against items.size().
     */
    public final int size;
    public final boolean hasMore;

    public TicketPage(ArrayList items, int page, int size, boolean hasMore) {
        this.items = items;
        this.page = page;
        this.size = size;
        this.hasMore = hasMore;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TicketPage)) {
            return false;
        }
        TicketPage that = (TicketPage) obj;
        if (!this.items.equals(that.items)) {
            return false;
        }
        if (this.page != that.page) {
            return false;
        }
        if (this.size != that.size) {
            return false;
        }
        return this.hasMore == that.hasMore;
    }

    @Override
    public final int hashCode() {
        int hash = this.items.hashCode() * 31;
        // page and size are chained through StringFormatter.hashInt onto the scaled list hash, and
        // the Boolean.hashCode of hasMore is added last.
        int pageHash = StringFormatter.hashInt(this.page, hash, 31);
        int sizeHash = StringFormatter.hashInt(this.size, pageHash, 31);
        return Boolean.hashCode(this.hasMore) + sizeHash;
    }

    @Override
    public final String toString() {
        // Prints under the label DsComplaintPage, while the ComplaintPage class prints as
        // DsComplaintDetail, so these log labels do not follow the class names.
        return "DsComplaintPage(items=" + this.items + ", page=" + this.page + ", size=" + this.size + ", hasMore=" + this.hasMore + ")";
    }
}
