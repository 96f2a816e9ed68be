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
     * LinearLayout arguments still compiles and binds the wrong view. Each parameter is named after
     * the first field it fills.
     */
    public MainBinding(FrameLayout rootFrame, TextView titleText, LinearLayout contentLayout, GridLayout gridLayout, EditText inputPrimary, EditText inputSecondary, TextView subtitleText, TextView captionText, TextView headerText, ProgressBar loadingBar, LinearLayout footerLayout, ScrollView mainScroll, TextView valueText, TextView detailText, LinearLayout actionsLayout, TextView infoText, EditText searchInput, LinearLayout listLayout, TextView emptyText, TextView errorText, LinearLayout bottomLayout, TextView countText, ProgressBar spinner, LinearLayout formLayout, ScrollView detailScroll, TextView badgeText, TextView timeText, TextView dateText, TextView priceText, TextView nameText, TextView statusText, RecyclerView homeList, CoordinatorLayout coordinatorRoot, TextView toolbarTitle, AppBarLayout appBar, CoordinatorLayout coordinatorBody, TextView linkText, LinearLayout rowLayout, TextView descText, TextView noteText, LinearLayout chipLayout, TextView authorText, TextView sourceText, TextView rateText, TextView rankText, TextView scoreText, TextView ratingText, TextView reviewText, ScrollView reviewScroll, TextView replyText, LinearLayout replyLayout, TextView likeText, TextView shareText, TextView commentText, TextView favText, TextView dismissText, TextView confirmText, TextView cancelText, TextView retryText, TextView helpText, TextView moreText, TextView lessText, TextView captionLabel, LinearLayout bannerLayout, TextView undoText, ProgressBar bannerProgress, TextView bannerText, LinearLayout queueLayout, ScrollView queueScroll, TextView playText, AppBarLayout topBar, ImageButton backButton, LinearLayout toolLayout, View dividerView, ProgressBar toolProgress, TextView queueText, ImageButton menuButton, LinearLayout menuLayout, TextView toolText, ImageButton closeButton, View overlayView, TextView menuText, LinearLayout overlayLayout, ImageView thumbImage, TextView overlayText, LinearLayout playerLayout, ProgressBar playerProgress, TextView thumbText, TextView playerTitle, ImageView coverImage, FrameLayout playerFrame, TextView playerSubtitle, LinearLayout controlsLayout, ImageButton playButton, TextView timestampText, TextView elapsedText, RecyclerView trackList, TextView durationText, FrameLayout seekFrame, SeekBar seekBar, TextView trackText, TextView seekStartText, FrameLayout bufferFrame, TextView seekEndText, View placeholderView, TextView bufferText, ImageButton optionsButton, PlayerView playerView, TextView labelText, TextView summaryText, TextView extraText, LinearLayout actionLayout, RecyclerView itemRecycler, ProgressBar progressBar, TextView notesText, CoordinatorLayout rootCoordinator, TextView emptyLabel, TextView infoLabel, TextView detailLabel, TextView footerText, TextView headerLabel, TextView hintLabel, TextView extraLabel, TextView shareAppText, TextView titleLabel, EditText inputField, LinearLayout buttonLayout, ProgressBar indicatorBar, TextView resultText, RecyclerView resultList, TextView profileFooter) {
        // These assignments follow the parameter order, not the order of the field declarations.
        this.rootFrame = rootFrame;
        this.root = rootFrame;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.gridLayout = gridLayout;
        this.inputPrimary = inputPrimary;
        this.inputSecondary = inputSecondary;
        this.feedbackInput = inputPrimary;
        this.contactField = inputSecondary;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.headerText = headerText;
        // Seven ProgressBar arguments fill loadingBar, spinner, bannerProgress, toolProgress,
        // playerProgress, progressBar and indicatorBar, in parameter order.
        this.loadingBar = loadingBar;
        this.footerLayout = footerLayout;
        // Four ScrollView arguments fill mainScroll, detailScroll, reviewScroll and queueScroll,
        // in parameter order.
        this.mainScroll = mainScroll;
        this.valueText = valueText;
        this.detailText = detailText;
        this.actionsLayout = actionsLayout;
        this.infoText = infoText;
        this.searchInput = searchInput;
        this.listLayout = listLayout;
        this.emptyText = emptyText;
        this.errorText = errorText;
        this.bottomLayout = bottomLayout;
        this.countText = countText;
        this.spinner = spinner;
        this.formLayout = formLayout;
        this.detailScroll = detailScroll;
        this.ordersScroll = detailScroll;
        this.badgeText = badgeText;
        this.timeText = timeText;
        this.dateText = dateText;
        this.priceText = priceText;
        this.nameText = nameText;
        this.statusText = statusText;
        // Four RecyclerView arguments fill itemList, trackList, itemRecycler and resultList, in
        // parameter order.
        this.homeList = homeList;
        // The first CoordinatorLayout argument fills coordinatorRoot and the second coordinatorBody.
        // The third CoordinatorLayout argument later fills rootCoordinator.
        this.coordinatorRoot = coordinatorRoot;
        this.toolbarTitle = toolbarTitle;
        // There are two AppBarLayout arguments. The first becomes appBar and the second becomes
        // topBar.
        this.appBar = appBar;
        this.coordinatorBody = coordinatorBody;
        this.linkText = linkText;
        this.rowLayout = rowLayout;
        this.descText = descText;
        this.noteText = noteText;
        this.chipLayout = chipLayout;
        this.authorText = authorText;
        this.sourceText = sourceText;
        this.rateText = rateText;
        this.rankText = rankText;
        this.scoreText = scoreText;
        this.ratingText = ratingText;
        this.reviewText = reviewText;
        this.reviewScroll = reviewScroll;
        this.replyText = replyText;
        this.replyLayout = replyLayout;
        this.likeText = likeText;
        this.shareText = shareText;
        this.commentText = commentText;
        this.favText = favText;
        this.dismissText = dismissText;
        this.feedbackSubmitButton = dismissText;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.retryText = retryText;
        this.helpText = helpText;
        this.updateButton = helpText;
        this.retryButton = helpText;
        this.moreText = moreText;
        this.lessText = lessText;
        // captionLabel arrives between lessText and bannerLayout and is stored in captionLabel,
        // which is declared near the end of the class.
        this.captionLabel = captionLabel;
        this.bannerLayout = bannerLayout;
        this.loadingOverlay = bannerLayout;
        this.undoText = undoText;
        this.bannerProgress = bannerProgress;
        this.bannerText = bannerText;
        this.queueLayout = queueLayout;
        this.queueScroll = queueScroll;
        this.playText = playText;
        this.journalEntriesView = queueScroll;
        this.replySendButton = playText;
        this.topBar = topBar;
        // Five ImageButton arguments fill backButton, menuButton, closeButton, playButton and
        // optionsButton, in parameter order.
        this.backButton = backButton;
        this.toolLayout = toolLayout;
        // Three plain View arguments become dividerView, overlayView and placeholderView, in that
        // order.
        this.dividerView = dividerView;
        this.toolProgress = toolProgress;
        this.queueText = queueText;
        this.menuButton = menuButton;
        this.menuLayout = menuLayout;
        this.feedbackLayout = menuLayout;
        this.toolText = toolText;
        this.closeButton = closeButton;
        this.overlayView = overlayView;
        this.menuText = menuText;
        this.overlayLayout = overlayLayout;
        this.errorOverlay = overlayLayout;
        this.thumbImage = thumbImage;
        this.overlayText = overlayText;
        this.playerLayout = playerLayout;
        this.playerProgress = playerProgress;
        this.thumbText = thumbText;
        this.playerTitle = playerTitle;
        this.coverImage = coverImage;
        // Four FrameLayout arguments fill rootFrame, playerFrame, seekFrame and bufferFrame, in
        // parameter order.
        this.playerFrame = playerFrame;
        this.playerSubtitle = playerSubtitle;
        this.controlsLayout = controlsLayout;
        this.playButton = playButton;
        this.timestampText = timestampText;
        this.elapsedText = elapsedText;
        this.trackList = trackList;
        this.purchasedRecycler = trackList;
        this.durationText = durationText;
        this.seekFrame = seekFrame;
        // The parameter has the same name as the field, so only this.seekBar reaches the field.
        // Without this., the parameter would be assigned to itself and the final field would stay
        // unset.
        this.seekBar = seekBar;
        this.trackText = trackText;
        this.seekStartText = seekStartText;
        this.bufferFrame = bufferFrame;
        this.seekEndText = seekEndText;
        this.placeholderView = placeholderView;
        this.bufferText = bufferText;
        this.optionsButton = optionsButton;
        // Same shadowing as seekBar: this. is what reaches the field.
        this.playerView = playerView;
        this.labelText = labelText;
        this.summaryText = summaryText;
        this.extraText = extraText;
        this.actionLayout = actionLayout;
        this.itemRecycler = itemRecycler;
        // Same shadowing again: the progressBar parameter hides the field of that name.
        this.progressBar = progressBar;
        this.notesText = notesText;
        this.rootCoordinator = rootCoordinator;
        this.emptyLabel = emptyLabel;
        this.infoLabel = infoLabel;
        this.detailLabel = detailLabel;
        this.footerText = footerText;
        this.headerLabel = headerLabel;
        this.redeemButton = headerLabel;
        this.hintLabel = hintLabel;
        this.extraLabel = extraLabel;
        this.shareAppText = shareAppText;
        this.titleLabel = titleLabel;
        // Four EditText arguments fill inputPrimary, inputSecondary, searchInput and, last,
        // inputField.
        this.inputField = inputField;
        this.replyInput = inputField;
        this.reasonField = inputField;
        this.buttonLayout = buttonLayout;
        this.indicatorBar = indicatorBar;
        this.resultText = resultText;
        this.resultList = resultList;
        // profileFooter takes the final argument.
        this.profileFooter = profileFooter;
        // The player controls read these views under the names below.
        this.videoContainer = playerFrame;
        this.screenRoot = rootFrame;
        this.progress = seekBar;
        this.positionText = elapsedText;
        this.bufferingIndicator = playerProgress;
        this.centerPlayButton = placeholderView;
        this.playPauseButton = playButton;
        this.lockButton = menuButton;
        this.playerTouchLock = menuButton;
        this.primaryControls = controlsLayout;
        this.secondaryControls = thumbText;
        this.extraControlsPrimary = trackText;
        this.extraControlsSecondary = seekStartText;
        this.extraControlsCaption = labelText;
        this.feedbackPanel = bufferFrame;
        this.playerHud = bufferFrame;
        this.feedbackIcon = thumbImage;
        this.feedbackText = bufferText;
        this.speedIndicator = seekEndText;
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
