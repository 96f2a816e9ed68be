/*
 * Holds direct references to the views of one large screen so that other code can use them as
 * fields. The single constructor takes every view as a positional argument and stores each one in
 * the public final field of the same name. Nothing is inflated, looked up, checked or changed. The
 * views span many types: text labels, linear, frame, grid and coordinator layouts, scroll and
 * recycler views, progress bars, a SeekBar and a media3 PlayerView. Which field holds which view
 * depends only on the order in which the caller passes them.
 */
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
 * All fields are public and final, so Java requires the constructor to assign each one exactly
 * once; adding a view means a new field, a new parameter at a chosen position and one matching
 * assignment, or the class no longer compiles.
 */
public final class MainBinding {
    /**
     * Fields from here to purchasedRecycler sit above the constructor and the rest below it; this
     * split has no effect on behaviour, since only parameter order decides which view lands in
     * which field.
     */
    public final LinearLayout actionLayout;
    public final LinearLayout actionsLayout;
    public final TextView authorText;
    public final ProgressBar bannerProgress;
    public final LinearLayout loadingOverlay;
    public final TextView bannerText;
    public final TextView cancelText;
    public final CoordinatorLayout coordinatorBody;
    public final CoordinatorLayout coordinatorRoot;
    public final FrameLayout playerHud;
    public final FrameLayout videoContainer;
    public final FrameLayout seekFrame;
    /**
     * gridLayout is the only GridLayout, so unlike most fields it cannot receive a neighbouring
     * view through an ordering slip without a compile error.
     */
    public final GridLayout gridLayout;
    public final LinearLayout listLayout;
    public final LinearLayout feedbackLayout;
    public final TextView menuText;
    public final LinearLayout errorOverlay;
    public final LinearLayout playerLayout;
    public final LinearLayout queueLayout;
    public final ScrollView ticketScroll;
    public final EditText searchInput;
    public final LinearLayout toolLayout;
    public final TextView nameText;
    public final TextView scoreText;
    public final RecyclerView purchasedRecycler;

    /**
     * Arguments are matched by position only. Many share a type, so swapping two TextView or
     * LinearLayout arguments still compiles and binds the wrong view. Each parameter is named after
     * the first field it fills.
     */
    public MainBinding(FrameLayout rootFrame, TextView titleText, LinearLayout contentLayout, GridLayout gridLayout, EditText feedbackInput, EditText contactField, TextView subtitleText, TextView captionText, TextView headerText, ProgressBar loadingBar, LinearLayout footerLayout, ScrollView mainScroll, TextView valueText, TextView detailText, LinearLayout actionsLayout, TextView infoText, EditText searchInput, LinearLayout listLayout, TextView emptyText, TextView errorText, LinearLayout bottomLayout, TextView countText, ProgressBar spinner, LinearLayout formLayout, ScrollView ordersScroll, TextView badgeText, TextView timeText, TextView dateText, TextView priceText, TextView nameText, TextView statusText, RecyclerView homeList, CoordinatorLayout coordinatorRoot, TextView toolbarTitle, AppBarLayout appBar, CoordinatorLayout coordinatorBody, TextView linkText, LinearLayout rowLayout, TextView descText, TextView noteText, LinearLayout chipLayout, TextView authorText, TextView sourceText, TextView rateText, TextView rankText, TextView scoreText, TextView ratingText, TextView reviewText, ScrollView reviewScroll, TextView replyText, LinearLayout replyLayout, TextView likeText, TextView shareText, TextView commentText, TextView favText, TextView feedbackSubmitButton, TextView confirmText, TextView cancelText, TextView retryText, TextView updateButton, TextView moreText, TextView lessText, TextView captionLabel, LinearLayout loadingOverlay, TextView undoText, ProgressBar bannerProgress, TextView bannerText, LinearLayout queueLayout, ScrollView ticketScroll, TextView replySendButton, AppBarLayout topBar, ImageButton backButton, LinearLayout toolLayout, View dividerView, ProgressBar toolProgress, TextView queueText, ImageButton lockButton, LinearLayout feedbackLayout, TextView toolText, ImageButton closeButton, View overlayView, TextView menuText, LinearLayout errorOverlay, ImageView feedbackIcon, TextView overlayText, LinearLayout playerLayout, ProgressBar bufferingIndicator, TextView secondaryControls, TextView playerTitle, ImageView coverImage, FrameLayout videoContainer, TextView playerSubtitle, LinearLayout primaryControls, ImageButton playPauseButton, TextView timestampText, TextView positionText, RecyclerView purchasedRecycler, TextView durationText, FrameLayout seekFrame, SeekBar seekBar, TextView extraControlsPrimary, TextView extraControlsSecondary, FrameLayout playerHud, TextView speedIndicator, View centerPlayButton, TextView feedbackText, ImageButton optionsButton, PlayerView playerView, TextView extraControlsCaption, TextView summaryText, TextView extraText, LinearLayout actionLayout, RecyclerView itemRecycler, ProgressBar progressBar, TextView notesText, CoordinatorLayout rootCoordinator, TextView emptyLabel, TextView infoLabel, TextView detailLabel, TextView footerText, TextView redeemButton, TextView hintLabel, TextView extraLabel, TextView shareAppText, TextView titleLabel, EditText replyInput, LinearLayout buttonLayout, ProgressBar indicatorBar, TextView resultText, RecyclerView resultList, TextView profileFooter) {
        // Nothing is validated: a null argument is stored as it is and surfaces only when some
        // caller dereferences that field.
        this.rootFrame = rootFrame;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.gridLayout = gridLayout;
        this.feedbackInput = feedbackInput;
        this.contactField = contactField;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.headerText = headerText;
        // Seven ProgressBar arguments fill loadingBar, spinner, bannerProgress, toolProgress,
        // bufferingIndicator, progressBar and indicatorBar, in parameter order.
        this.loadingBar = loadingBar;
        this.footerLayout = footerLayout;
        // Four ScrollView arguments fill mainScroll, ordersScroll, reviewScroll and ticketScroll,
        // in parameter order.
        this.mainScroll = mainScroll;
        this.valueText = valueText;
        this.detailText = detailText;
        // actionsLayout is one of eighteen LinearLayout arguments, running from contentLayout to
        // buttonLayout; after TextView this is the most repeated parameter type, so these slots
        // are the easiest to mix up.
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
        this.ordersScroll = ordersScroll;
        this.badgeText = badgeText;
        this.timeText = timeText;
        this.dateText = dateText;
        this.priceText = priceText;
        this.nameText = nameText;
        // statusText is filled straight from its argument, unlike ActivityBinding.statusText,
        // which that class looks up by id.
        this.statusText = statusText;
        // Four RecyclerView arguments fill itemList, purchasedRecycler, itemRecycler and resultList, in
        // parameter order.
        this.homeList = homeList;
        // The first CoordinatorLayout argument fills coordinatorRoot and the second coordinatorBody.
        // The third CoordinatorLayout argument later fills rootCoordinator.
        this.coordinatorRoot = coordinatorRoot;
        this.toolbarTitle = toolbarTitle;
        // appBar and topBar are the only AppBarLayout arguments; appBar comes right after
        // toolbarTitle and topBar right after replySendButton, and exchanging them still compiles.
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
        // feedbackSubmitButton is a TextView, as are updateButton, replySendButton and
        // redeemButton, so only TextView members are reachable through these button-named fields;
        // changing one to Button means changing the field and its parameter together.
        this.feedbackSubmitButton = feedbackSubmitButton;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.retryText = retryText;
        this.updateButton = updateButton;
        this.moreText = moreText;
        this.lessText = lessText;
        // captionLabel arrives between lessText and loadingOverlay and is stored in captionLabel,
        // which is declared near the end of the class.
        this.captionLabel = captionLabel;
        // loadingOverlay and errorOverlay are typed as LinearLayout, so views added to them at
        // runtime are laid out in a line rather than stacked on top of each other.
        this.loadingOverlay = loadingOverlay;
        this.undoText = undoText;
        // bannerProgress and bannerText are adjacent parameters of different types, so the
        // compiler would reject a swap between these two.
        this.bannerProgress = bannerProgress;
        this.bannerText = bannerText;
        this.queueLayout = queueLayout;
        this.ticketScroll = ticketScroll;
        this.replySendButton = replySendButton;
        this.topBar = topBar;
        // Five ImageButton arguments fill backButton, lockButton, closeButton, playPauseButton and
        // optionsButton, in parameter order.
        this.backButton = backButton;
        this.toolLayout = toolLayout;
        // Three plain View arguments become dividerView, overlayView and centerPlayButton, in that
        // order.
        this.dividerView = dividerView;
        this.toolProgress = toolProgress;
        this.queueText = queueText;
        this.lockButton = lockButton;
        this.feedbackLayout = feedbackLayout;
        this.toolText = toolText;
        this.closeButton = closeButton;
        this.overlayView = overlayView;
        this.menuText = menuText;
        this.errorOverlay = errorOverlay;
        // feedbackIcon and coverImage are the only ImageView arguments, received in that order.
        this.feedbackIcon = feedbackIcon;
        this.overlayText = overlayText;
        this.playerLayout = playerLayout;
        this.bufferingIndicator = bufferingIndicator;
        // secondaryControls is a TextView while primaryControls is a LinearLayout, so the two
        // control fields share no members beyond those of View.
        this.secondaryControls = secondaryControls;
        this.playerTitle = playerTitle;
        this.coverImage = coverImage;
        // Four FrameLayout arguments fill rootFrame, videoContainer, seekFrame and playerHud, in
        // parameter order.
        this.videoContainer = videoContainer;
        this.playerSubtitle = playerSubtitle;
        this.primaryControls = primaryControls;
        // playPauseButton is an ImageButton, whereas centerPlayButton is typed only as View, so
        // image methods such as setImageResource are available on the first but not on the second
        // without a cast.
        this.playPauseButton = playPauseButton;
        this.timestampText = timestampText;
        this.positionText = positionText;
        this.purchasedRecycler = purchasedRecycler;
        this.durationText = durationText;
        this.seekFrame = seekFrame;
        // seekBar is the only SeekBar argument, and no change listener is attached to it here.
        this.seekBar = seekBar;
        // extraControlsPrimary and extraControlsSecondary are adjacent TextView arguments, and
        // extraControlsCaption follows after six other arguments; only their positions tell them
        // apart.
        this.extraControlsPrimary = extraControlsPrimary;
        this.extraControlsSecondary = extraControlsSecondary;
        this.playerHud = playerHud;
        this.speedIndicator = speedIndicator;
        this.centerPlayButton = centerPlayButton;
        this.feedbackText = feedbackText;
        this.optionsButton = optionsButton;
        // playerView is the only media3 PlayerView argument; storing the reference does not attach
        // a Player to it.
        this.playerView = playerView;
        this.extraControlsCaption = extraControlsCaption;
        this.summaryText = summaryText;
        this.extraText = extraText;
        this.actionLayout = actionLayout;
        this.itemRecycler = itemRecycler;
        this.progressBar = progressBar;
        this.notesText = notesText;
        this.rootCoordinator = rootCoordinator;
        this.emptyLabel = emptyLabel;
        this.infoLabel = infoLabel;
        this.detailLabel = detailLabel;
        this.footerText = footerText;
        this.redeemButton = redeemButton;
        this.hintLabel = hintLabel;
        this.extraLabel = extraLabel;
        this.shareAppText = shareAppText;
        this.titleLabel = titleLabel;
        // Four EditText arguments fill feedbackInput, contactField, searchInput and, last,
        // replyInput.
        this.replyInput = replyInput;
        this.buttonLayout = buttonLayout;
        this.indicatorBar = indicatorBar;
        this.resultText = resultText;
        this.resultList = resultList;
        // profileFooter takes the final argument.
        this.profileFooter = profileFooter;
    }

    /**
     * rootFrame is the first constructor argument; nothing in this class treats it as the parent
     * of the other views.
     */
    public final FrameLayout rootFrame;
    public final TextView titleText;
    public final LinearLayout contentLayout;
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
    public final TextView feedbackSubmitButton;
    public final TextView confirmText;
    public final TextView retryText;
    public final TextView updateButton;
    public final TextView moreText;
    public final TextView lessText;
    public final TextView undoText;
    public final TextView replySendButton;
    public final TextView queueText;
    public final AppBarLayout topBar;
    /**
     * backButton shares its name and its ImageButton type with ActivityBinding.backButton, but
     * each binding holds its own reference.
     */
    public final ImageButton backButton;
    public final View dividerView;
    public final ProgressBar toolProgress;
    public final TextView toolText;
    public final ImageButton lockButton;
    public final ImageButton closeButton;
    public final View overlayView;
    public final TextView overlayText;
    public final ImageView feedbackIcon;
    public final TextView secondaryControls;
    public final ProgressBar bufferingIndicator;
    public final TextView playerTitle;
    public final TextView playerSubtitle;
    public final ImageView coverImage;
    public final TextView timestampText;
    public final LinearLayout primaryControls;
    public final ImageButton playPauseButton;
    public final TextView positionText;
    public final TextView durationText;
    public final TextView extraControlsPrimary;
    public final SeekBar seekBar;
    public final TextView extraControlsSecondary;
    public final TextView speedIndicator;
    public final TextView feedbackText;
    public final View centerPlayButton;
    public final TextView extraControlsCaption;
    public final ImageButton optionsButton;
    public final PlayerView playerView;
    public final TextView summaryText;
    public final TextView extraText;
    public final TextView notesText;
    public final RecyclerView itemRecycler;
    /**
     * progressBar here is set only from its argument and is separate from
     * ActivityBinding.progressBar, which that class finds by id.
     */
    public final ProgressBar progressBar;
    public final CoordinatorLayout rootCoordinator;
    public final TextView emptyLabel;
    public final TextView infoLabel;
    public final TextView detailLabel;
    public final TextView footerText;
    public final TextView redeemButton;
    public final TextView hintLabel;
    public final TextView extraLabel;
    public final TextView shareAppText;
    public final TextView titleLabel;
    public final TextView captionLabel;
    public final EditText replyInput;
    public final LinearLayout buttonLayout;
    public final ProgressBar indicatorBar;
    public final TextView resultText;
    public final RecyclerView resultList;
    public final TextView profileFooter;
}
