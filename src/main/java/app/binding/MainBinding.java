package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * One reference per view passed to the constructor. Every field is final and is set exactly once
 * there; this class does no lookup and no null check of its own, so a null argument is stored as
 * it is.
 */
public final class MainBinding {
    /**
     * The fields declared above the constructor and those declared after it form one set, and the
     * constructor assigns every one of them.
     */
    public final LinearLayout actionLayout;
    public final LinearLayout actionsLayout;
    public final TextView authorText;
    public final ProgressBar bannerProgress;
    public final LinearLayout bannerLayout;
    /** bannerLayout and overlayLayout: the connecting and failure overlays (LazyFactory 0). */
    public final LinearLayout loadingOverlay;
    public final LinearLayout errorOverlay;
    public final TextView bannerText;
    public final TextView cancelText;
    public final CoordinatorLayout coordinatorBody;
    public final CoordinatorLayout coordinatorRoot;
    public final FrameLayout bufferFrame;
    public final FrameLayout playerFrame;
    public final FrameLayout seekFrame;
    public final GridLayout gridLayout;
    public final LinearLayout listLayout;
    public final LinearLayout menuLayout;
    /** menuLayout: the feedback form (FeedbackSubmitter). */
    public final LinearLayout feedbackLayout;
    public final TextView menuText;
    public final LinearLayout overlayLayout;
    public final LinearLayout playerLayout;
    public final LinearLayout queueLayout;
    public final ScrollView queueScroll;
    /** queueScroll: the complaint detail's scroll (ActionClickListener kind 3). */
    public final ScrollView journalEntriesView;
    public final EditText searchInput;
    public final LinearLayout toolLayout;
    public final TextView nameText;
    public final TextView scoreText;
    public final RecyclerView trackList;
    /** trackList: the purchased grid (PurchasedPageLoader). */
    public final RecyclerView purchasedRecycler;

    /**
     * Arguments are matched by position only. Many share a type, so swapping two TextView or
     * LinearLayout arguments still compiles and binds the wrong view. Parameter numbers do not
     * follow position: textView70 comes right after textView39.
     */
    public MainBinding(FrameLayout frameLayout, TextView textView, LinearLayout linearLayout, GridLayout gridLayout2, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, ProgressBar progressBar, LinearLayout linearLayout2, ScrollView scrollView, TextView textView5, TextView textView6, LinearLayout linearLayout3, TextView textView7, EditText editText3, LinearLayout linearLayout4, TextView textView8, TextView textView9, LinearLayout linearLayout5, TextView textView10, ProgressBar progressBar2, LinearLayout linearLayout6, ScrollView scrollView2, TextView textView11, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView textView16, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout, TextView textView17, AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout2, TextView textView18, LinearLayout linearLayout7, TextView textView19, TextView textView20, LinearLayout linearLayout8, TextView textView21, TextView textView22, TextView textView23, TextView textView24, TextView textView25, TextView textView26, TextView textView27, ScrollView scrollView3, TextView textView28, LinearLayout linearLayout9, TextView textView29, TextView textView30, TextView textView31, TextView textView32, TextView textView33, TextView textView34, TextView textView35, TextView textView36, TextView textView37, TextView textView38, TextView textView39, TextView textView70, LinearLayout linearLayout10, TextView textView40, ProgressBar progressBar3, TextView textView41, LinearLayout linearLayout11, ScrollView scrollView4, TextView textView42, AppBarLayout appBarLayout2, ImageButton imageButton, LinearLayout linearLayout12, View view, ProgressBar progressBar4, TextView textView43, ImageButton imageButton2, LinearLayout linearLayout13, TextView textView44, ImageButton imageButton3, View view2, TextView textView45, LinearLayout linearLayout14, ImageView imageView, TextView textView46, LinearLayout linearLayout15, ProgressBar progressBar5, TextView textView47, TextView textView48, ImageView imageView2, FrameLayout frameLayout2, TextView textView49, LinearLayout linearLayout16, ImageButton imageButton4, TextView textView50, TextView textView51, RecyclerView recyclerView2, TextView textView52, FrameLayout frameLayout3, SeekBar seekBar, TextView textView53, TextView textView54, FrameLayout frameLayout4, TextView textView55, View view3, TextView textView56, ImageButton imageButton5, PlayerView playerView, TextView textView57, TextView textView58, TextView textView59, LinearLayout linearLayout17, RecyclerView recyclerView3, ProgressBar progressBar6, TextView textView60, CoordinatorLayout coordinatorLayout3, TextView textView61, TextView textView62, TextView textView63, TextView textView64, TextView textView65, TextView textView66, TextView textView67, TextView textView68, TextView textView69, EditText editText4, LinearLayout linearLayout18, ProgressBar progressBar7, TextView textView71, RecyclerView recyclerView4, TextView textView72) {
        // These assignments follow the parameter order, not the order of the field declarations.
        this.rootFrame = frameLayout;
        this.root = frameLayout;
        this.titleText = textView;
        this.contentLayout = linearLayout;
        this.gridLayout = gridLayout2;
        this.inputPrimary = editText;
        this.inputSecondary = editText2;
        this.feedbackInput = editText;
        this.contactField = editText2;
        this.subtitleText = textView2;
        this.captionText = textView3;
        this.headerText = textView4;
        // Seven ProgressBar arguments fill loadingBar, spinner, bannerProgress, toolProgress,
        // playerProgress, progressBar and indicatorBar, in parameter order.
        this.loadingBar = progressBar;
        this.footerLayout = linearLayout2;
        // Four ScrollView arguments fill mainScroll, detailScroll, reviewScroll and queueScroll,
        // in parameter order.
        this.mainScroll = scrollView;
        this.valueText = textView5;
        this.detailText = textView6;
        this.actionsLayout = linearLayout3;
        this.infoText = textView7;
        this.searchInput = editText3;
        this.listLayout = linearLayout4;
        this.emptyText = textView8;
        this.errorText = textView9;
        this.bottomLayout = linearLayout5;
        this.countText = textView10;
        this.spinner = progressBar2;
        this.formLayout = linearLayout6;
        this.detailScroll = scrollView2;
        this.ordersScroll = scrollView2;
        this.badgeText = textView11;
        this.timeText = textView12;
        this.dateText = textView13;
        this.priceText = textView14;
        this.nameText = textView15;
        this.statusText = textView16;
        // Four RecyclerView arguments fill itemList, trackList, itemRecycler and resultList, in
        // parameter order.
        this.homeList = recyclerView;
        // coordinatorLayout fills coordinatorRoot and coordinatorLayout2 fills coordinatorBody.
        // The third CoordinatorLayout argument later fills rootCoordinator.
        this.coordinatorRoot = coordinatorLayout;
        this.toolbarTitle = textView17;
        // There are two AppBarLayout arguments. The first becomes appBar and the second becomes
        // topBar.
        this.appBar = appBarLayout;
        this.coordinatorBody = coordinatorLayout2;
        this.linkText = textView18;
        this.rowLayout = linearLayout7;
        this.descText = textView19;
        this.noteText = textView20;
        this.chipLayout = linearLayout8;
        this.authorText = textView21;
        this.sourceText = textView22;
        this.rateText = textView23;
        this.rankText = textView24;
        this.scoreText = textView25;
        this.ratingText = textView26;
        this.reviewText = textView27;
        this.reviewScroll = scrollView3;
        this.replyText = textView28;
        this.replyLayout = linearLayout9;
        this.likeText = textView29;
        this.shareText = textView30;
        this.commentText = textView31;
        this.favText = textView32;
        this.dismissText = textView33;
        this.feedbackSubmitButton = textView33;
        this.confirmText = textView34;
        this.cancelText = textView35;
        this.retryText = textView36;
        this.helpText = textView37;
        this.updateButton = textView37;
        this.retryButton = textView37;
        this.moreText = textView38;
        this.lessText = textView39;
        // textView70 arrives between textView39 and linearLayout10 and is stored in captionLabel,
        // which is declared near the end of the class.
        this.captionLabel = textView70;
        this.bannerLayout = linearLayout10;
        this.loadingOverlay = linearLayout10;
        this.undoText = textView40;
        this.bannerProgress = progressBar3;
        this.bannerText = textView41;
        this.queueLayout = linearLayout11;
        this.queueScroll = scrollView4;
        this.playText = textView42;
        this.journalEntriesView = scrollView4;
        this.replySendButton = textView42;
        this.topBar = appBarLayout2;
        // Five ImageButton arguments fill backButton, menuButton, closeButton, playButton and
        // optionsButton, in parameter order.
        this.backButton = imageButton;
        this.toolLayout = linearLayout12;
        // Three plain View arguments become dividerView, overlayView and placeholderView, in that
        // order.
        this.dividerView = view;
        this.toolProgress = progressBar4;
        this.queueText = textView43;
        this.menuButton = imageButton2;
        this.menuLayout = linearLayout13;
        this.feedbackLayout = linearLayout13;
        this.toolText = textView44;
        this.closeButton = imageButton3;
        this.overlayView = view2;
        this.menuText = textView45;
        this.overlayLayout = linearLayout14;
        this.errorOverlay = linearLayout14;
        this.thumbImage = imageView;
        this.overlayText = textView46;
        this.playerLayout = linearLayout15;
        this.playerProgress = progressBar5;
        this.thumbText = textView47;
        this.playerTitle = textView48;
        this.coverImage = imageView2;
        // Four FrameLayout arguments fill rootFrame, playerFrame, seekFrame and bufferFrame, in
        // parameter order.
        this.playerFrame = frameLayout2;
        this.playerSubtitle = textView49;
        this.controlsLayout = linearLayout16;
        this.playButton = imageButton4;
        this.timestampText = textView50;
        this.elapsedText = textView51;
        this.trackList = recyclerView2;
        this.purchasedRecycler = recyclerView2;
        this.durationText = textView52;
        this.seekFrame = frameLayout3;
        // The parameter has the same name as the field, so only this.seekBar reaches the field.
        // Without this., the parameter would be assigned to itself and the final field would stay
        // unset.
        this.seekBar = seekBar;
        this.trackText = textView53;
        this.seekStartText = textView54;
        this.bufferFrame = frameLayout4;
        this.seekEndText = textView55;
        this.placeholderView = view3;
        this.bufferText = textView56;
        this.optionsButton = imageButton5;
        // Same shadowing as seekBar: this. is what reaches the field.
        this.playerView = playerView;
        this.labelText = textView57;
        this.summaryText = textView58;
        this.extraText = textView59;
        this.actionLayout = linearLayout17;
        this.itemRecycler = recyclerView3;
        // Same shadowing again: the progressBar parameter hides the field of that name.
        this.progressBar = progressBar6;
        this.notesText = textView60;
        this.rootCoordinator = coordinatorLayout3;
        this.emptyLabel = textView61;
        this.infoLabel = textView62;
        this.detailLabel = textView63;
        this.footerText = textView64;
        this.headerLabel = textView65;
        this.redeemButton = textView65;
        this.hintLabel = textView66;
        this.extraLabel = textView67;
        this.shareAppText = textView68;
        this.titleLabel = textView69;
        // Four EditText arguments fill inputPrimary, inputSecondary, searchInput and, last,
        // inputField.
        this.inputField = editText4;
        this.replyInput = editText4;
        this.reasonField = editText4;
        this.buttonLayout = linearLayout18;
        this.indicatorBar = progressBar7;
        this.resultText = textView71;
        this.resultList = recyclerView4;
        // profileFooter takes the final argument, textView72.
        this.profileFooter = textView72;
        // The player controls read these views under the names below (issue 8).
        this.videoContainer = frameLayout2;
        this.screenRoot = frameLayout;
        this.progress = seekBar;
        this.positionText = textView51;
        this.bufferingIndicator = progressBar5;
        this.centerPlayButton = view3;
        this.playPauseButton = imageButton4;
        this.lockButton = imageButton2;
        this.playerTouchLock = imageButton2;
        this.primaryControls = linearLayout16;
        this.secondaryControls = textView47;
        this.extraControlsPrimary = textView53;
        this.extraControlsSecondary = textView54;
        this.extraControlsCaption = textView57;
        this.feedbackPanel = frameLayout4;
        this.playerHud = frameLayout4;
        this.feedbackIcon = imageView;
        this.feedbackText = textView56;
        this.speedIndicator = textView55;
    }

    /** The player's names for views bound above (video area, controls, gesture feedback). */
    public final FrameLayout videoContainer;
    public final FrameLayout screenRoot;
    public final SeekBar progress;
    public final TextView positionText;
    public final ProgressBar bufferingIndicator;
    public final View centerPlayButton;
    public final ImageButton playPauseButton;
    public final ImageButton lockButton;
    public final ImageButton playerTouchLock;
    public final View primaryControls;
    public final View secondaryControls;
    public final View extraControlsPrimary;
    public final View extraControlsSecondary;
    public final View extraControlsCaption;
    public final FrameLayout feedbackPanel;
    public final FrameLayout playerHud;
    public final ImageView feedbackIcon;
    public final TextView feedbackText;
    public final TextView speedIndicator;

    /**
     * Adding a view needs a new parameter, an assignment and a field. Callers must then pass it at
     * the matching position.
     */
    public final FrameLayout rootFrame;
    /** rootFrame, under the name UpdateInsetsListener reads it by. */
    public final FrameLayout root;
    public final TextView titleText;
    public final LinearLayout contentLayout;
    public final EditText inputPrimary;
    public final EditText inputSecondary;
    /** inputPrimary and inputSecondary: the feedback text and contact (MainActionClickListener 6, SubmitComplaintAction). */
    public final EditText feedbackInput;
    public final EditText contactField;
    public final TextView subtitleText;
    public final TextView captionText;
    public final TextView headerText;
    public final ProgressBar loadingBar;
    public final LinearLayout footerLayout;
    public final ScrollView mainScroll;
    public final TextView valueText;
    public final TextView detailText;
    public final TextView infoText;
    public final TextView emptyText;
    public final TextView errorText;
    public final LinearLayout bottomLayout;
    public final TextView countText;
    public final ProgressBar spinner;
    public final LinearLayout formLayout;
    public final ScrollView detailScroll;
    /** detailScroll, the orders screen (MenuClickListener 20). */
    public final ScrollView ordersScroll;
    public final TextView badgeText;
    public final TextView timeText;
    public final TextView dateText;
    public final TextView priceText;
    public final TextView statusText;
    public final RecyclerView homeList;
    public final TextView toolbarTitle;
    public final AppBarLayout appBar;
    public final TextView linkText;
    public final LinearLayout rowLayout;
    public final TextView descText;
    public final TextView noteText;
    public final LinearLayout chipLayout;
    public final TextView sourceText;
    public final TextView rateText;
    public final TextView rankText;
    public final TextView ratingText;
    public final TextView reviewText;
    public final ScrollView reviewScroll;
    public final TextView replyText;
    public final LinearLayout replyLayout;
    public final TextView likeText;
    public final TextView shareText;
    public final TextView commentText;
    public final TextView favText;
    public final TextView dismissText;
    /** dismissText: the feedback submit button (MainActionClickListener 6). */
    public final TextView feedbackSubmitButton;
    public final TextView confirmText;
    public final TextView retryText;
    public final TextView helpText;
    /** helpText: the failure overlay's repair-version check (DialogButtonListener 0 disables it while the check runs). */
    public final TextView updateButton;
    /** helpText again: the button the repair-version check enables when it ends (RepairVersionCheckTask). */
    public final TextView retryButton;
    public final TextView moreText;
    public final TextView lessText;
    public final TextView undoText;
    public final TextView playText;
    /** playText: the complaint reply send button (MainActionClickListener 9). */
    public final TextView replySendButton;
    public final TextView queueText;
    public final AppBarLayout topBar;
    public final ImageButton backButton;
    public final View dividerView;
    public final ProgressBar toolProgress;
    public final TextView toolText;
    public final ImageButton menuButton;
    public final ImageButton closeButton;
    public final View overlayView;
    public final TextView overlayText;
    public final ImageView thumbImage;
    public final TextView thumbText;
    public final ProgressBar playerProgress;
    public final TextView playerTitle;
    public final TextView playerSubtitle;
    public final ImageView coverImage;
    public final TextView timestampText;
    public final LinearLayout controlsLayout;
    public final ImageButton playButton;
    public final TextView elapsedText;
    public final TextView durationText;
    public final TextView trackText;
    public final SeekBar seekBar;
    public final TextView seekStartText;
    public final TextView seekEndText;
    public final TextView bufferText;
    public final View placeholderView;
    public final TextView labelText;
    public final ImageButton optionsButton;
    public final PlayerView playerView;
    public final TextView summaryText;
    public final TextView extraText;
    public final TextView notesText;
    public final RecyclerView itemRecycler;
    public final ProgressBar progressBar;
    public final CoordinatorLayout rootCoordinator;
    public final TextView emptyLabel;
    public final TextView infoLabel;
    public final TextView detailLabel;
    public final TextView footerText;
    public final TextView headerLabel;
    /** The Mine screen's points-exchange entry (headerLabel) under the name ExchangeConfirmListener reads. */
    public final TextView redeemButton;
    public final TextView hintLabel;
    public final TextView extraLabel;
    public final TextView shareAppText;
    public final TextView titleLabel;
    public final TextView captionLabel;
    public final EditText inputField;
    /** inputField: the complaint reply input (ReplySender, MainActionClickListener 9, ActionClickListener kind 3). */
    public final EditText replyInput;
    public final EditText reasonField;
    public final LinearLayout buttonLayout;
    public final ProgressBar indicatorBar;
    public final TextView resultText;
    public final RecyclerView resultList;
    public final TextView profileFooter;
}
