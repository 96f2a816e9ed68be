package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.vellevia.ds.R;

/**
 * Views of the share / points sheet (layout sheet_share): the balance line, the share link, the
 * invite code, the plans, the share and exchange buttons and the error line that retries the sheet's load.
 */
public final class ShareViews {
    public final View root;
    public final TextView pointsText;
    public final TextView linkText;
    public final TextView inviteText;
    public final TextView errorView;
    public final TextView exchangeButton;
    public final TextView shareButton;
    /** The plan cards (ProductListLoader, renderPackages). */
    public final LinearLayout plansLayout;

    /**
     * An id missing from the given root leaves its field null; nothing here checks that the views
     * exist.
     */
    public ShareViews(View root) {
        this.root = root;
        this.pointsText = root.findViewById(R.id.shareSheetPoints);
        this.linkText = root.findViewById(R.id.shareSheetLink);
        this.inviteText = root.findViewById(R.id.shareSheetInvite);
        this.errorView = root.findViewById(R.id.shareSheetError);
        this.exchangeButton = root.findViewById(R.id.shareSheetExchange);
        this.shareButton = root.findViewById(R.id.shareSheetShare);
        this.plansLayout = root.findViewById(R.id.shareSheetPlans);
    }
}
