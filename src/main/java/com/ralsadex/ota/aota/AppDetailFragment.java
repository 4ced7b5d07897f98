/*
 * Shows one app's update state and store detail in a bottom sheet dialog. setupDialog reads the
 * "appinfo" and "open_type" arguments, binds the views and lets refreshViews draw the status area
 * from the AppUpdateInfo. It then hides the detail container and starts an asynchronous detail
 * request whose callback receives the fragment; showDetail later fills the description, what's new
 * text and screenshots from appDetail. updateInfo re-renders when the caller pushes fresh info for
 * the same package, and sendMessageOnce forwards work to the Handler given through setHandler. The
 * static AppFragment.detailVisible flag is set in setupDialog and onResume, cleared in onPause,
 * and checked by showDetail.
 */
package com.ralsadex.ota.aota;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.ota.AppFragment;
import com.ralsadex.ota.R;
import com.ralsadex.ota.downloadengine.AsyncImageLoader;
import com.ralsadex.ota.model.AppDetail;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.network.AppApi;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.network.StringConverterFactory;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.widget.BaseImageView;
import com.ralsadex.ota.widget.ExpandableTextView;

import retrofit2.Retrofit;

public class AppDetailFragment extends BottomSheetDialogFragment {
    /**
     * Holds detailContainer's layout height from the layout file; setupDialog saves it here before
     * forcing the container to height 0.
     */
    double collapsedHeight;
    /**
     * Starts as an empty AppDetail in setupDialog; showDetail reads description, content and
     * screenshots from it, so it must be filled before showDetail runs.
     */
    AppDetail appDetail;
    /**
     * Comes from the "appinfo" argument and is replaced only by updateInfo for the same package;
     * every refreshViews call renders from it.
     */
    AppUpdateInfo appUpdateInfo;
    /**
     * Stays null until setHandler is called; while it is null, sendMessageOnce drops messages.
     */
    private Handler handler;
    ImageView closeButton;
    private BaseImageView iconView;
    private Button actionButton;
    private LinearLayout screenshotsLayout;
    private AsyncImageLoader imageLoader;
    private TextView titleText;
    private TextView sizeText;
    private TextView noticeText;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView progressText;
    private View detailSection;
    LinearLayout detailContainer;
    private ExpandableTextView descriptionView;
    private ExpandableTextView contentView;
    TextView nameText;
    private TextView subtitleText;
    ProgressBar loadingProgress;
    TextView loadingText;
    /**
     * bindViews sets this to "%.1f " followed by the mb string, and refreshViews formats sizes
     * with it, so bindViews must run first.
     */
    private String progressFormat = null;
    int themeColor;
    /**
     * Read from the "open_type" argument; the value 1 opens the sheet already expanded.
     */
    private int openType = 0;
    ViewGroup.LayoutParams layoutParams;
    View rootView;
    long lastTimestamp = 0;
    /**
     * Registered on the sheet's BottomSheetBehavior in setupDialog, and also called directly with
     * offset 1 when the sheet opens expanded.
     */
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new AppDetailSheetCallback(this);

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // translucent status bar
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Inflated without a parent; it is attached to the dialog only at setContentView further
        // down.
        rootView = View.inflate(getContext(), R.layout.layout_app_detail, null);
        Logger.info("AppDetailFragment", "setupDialog");
        // Set early so that a showDetail call reaching this fragment before onResume is not
        // rejected.
        AppFragment.detailVisible = true;
        
        
        // Both arguments must be present; a missing "appinfo" leaves appUpdateInfo null and
        // refreshViews fails at its first line.
        appUpdateInfo = this.getArguments().getParcelable("appinfo");
        openType = this.getArguments().getInt("open_type");
        
        // Empty placeholder until the detail request completes; the loading views stay visible
        // until then.
        appDetail = new AppDetail();
                
        // bindViews must come before refreshViews because it creates the image loader and the size
        // format that refreshViews uses.
        bindViews(rootView);
        refreshViews();
        
        // Keeps the original height in collapsedHeight, then sets the height to 0 so the detail
        // container takes no space.
        layoutParams = detailContainer.getLayoutParams();
        collapsedHeight = layoutParams.height;
        layoutParams.height = 0;
        detailContainer.setLayoutParams(layoutParams);
        
        // The close button starts disabled; nothing in setupDialog enables it.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(new DismissClickListener(this));
        
        View sheet = rootView.findViewById(R.id.detail_sheet);
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        // Sizes the sheet to 86.5% of the screen height, for example 2000 px gives 1730 px.
        params.height = (int)(getResources().getDisplayMetrics().heightPixels * 0.865);
        
        themeColor = getResources().getColor(R.color.theme_color);
        
        this.nameText.setText(appUpdateInfo.getName());
   
        // Must run before rootView.getParent() below, since rootView has no parent until it is
        // placed in the dialog.
        dialog.setContentView(rootView);
        
        // A fresh Retrofit instance is built per dialog on the shared HttpHelper client, with
        // responses converted as plain strings.
        Retrofit retrofit = new Retrofit.Builder()
                .client(HttpHelper.INSTANCE.getHttpClient())
                .addConverterFactory(StringConverterFactory.create())
                .baseUrl("https://ota-api.example/api/app/")
                .build();
        final AppApi appApi = retrofit.create(AppApi.class);
        // The numeric app id is turned into a string by concatenating it with an empty string; the
        // result arrives later through AppDetailFetchCallback.
        appApi.getAppDetail(appUpdateInfo.getAppId() + "", OtaUtils.getRequestParam())
                .enqueue(new AppDetailFetchCallback(this));
        
        // The parent is the dialog's sheet container, and the cast assumes its layout params are
        // CoordinatorLayout params.
        View parent = (View) rootView.getParent();
        CoordinatorLayout.LayoutParams parentParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = parentParams.getBehavior();
        
        if(behavior != null && behavior instanceof BottomSheetBehavior) {
            // When opened expanded, the state is set at once and onSlide(rootView, 1) is called by
            // hand, so the callback applies its fully expanded handling without a user drag.
            if (openType == 1) {
                ((BottomSheetBehavior)behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
                behaviorCallback.onSlide(rootView, 1);
            }
            
            ((BottomSheetBehavior)behavior).setBottomSheetCallback(behaviorCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppFragment.detailVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("AppDetailFragment", "onPause");
        AppFragment.detailVisible = false;
    }

    /**
     * Ignores info whose package name or the current package name is null, and info for any other
     * package; otherwise it swaps in the new info and redraws.
     */
    public void updateInfo(AppUpdateInfo info) {
        if(info.getPackageName() == null || appUpdateInfo.getPackageName() == null) {
            return;
        }
        
        if(!info.getPackageName().equals(appUpdateInfo.getPackageName())){
            return;
        }
        appUpdateInfo = info;
        refreshViews();
    }

    /**
     * Finds every view and puts the sheet in its loading state, with the detail section hidden and
     * the loading spinner and text shown.
     */
    private void bindViews(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.detail_name);
        subtitleText = (TextView) rootView.findViewById(R.id.detail_subtitle);
        detailContainer = (LinearLayout) rootView.findViewById(R.id.detail_container);
        closeButton = (ImageView) rootView.findViewById(R.id.detail_close);
        
        this.iconView = (BaseImageView) rootView.findViewById(R.id.icon);            
        this.actionButton = (Button)rootView.findViewById(R.id.app_update_button);
        this.titleText = (TextView)rootView.findViewById(R.id.app_name_text);
        this.sizeText = (TextView)rootView.findViewById(R.id.detail_size);
        this.noticeText = (TextView)rootView.findViewById(R.id.app_content);
        this.progressBar = (ProgressBar)rootView.findViewById(R.id.app_progress);
        this.statusText = (TextView)rootView.findViewById(R.id.app_description);
        this.progressText = (TextView)rootView.findViewById(R.id.app_download_size);
        
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.detail_loading_progress);
        loadingText = (TextView) rootView.findViewById(R.id.detail_loading_text);
        screenshotsLayout = (LinearLayout) rootView.findViewById(R.id.detail_screenshots);
        detailSection = rootView.findViewById(R.id.detail_section);
        // The description and what's new blocks reuse one section layout, so section_text and
        // section_title are looked up inside each block rather than from the root.
        descriptionView = (ExpandableTextView) rootView.findViewById(R.id.detail_description_section)
        		.findViewById(R.id.section_text);
        contentView = (ExpandableTextView) rootView.findViewById(R.id.detail_whats_new_section)
        		.findViewById(R.id.section_text);
        ((TextView) rootView.findViewById(R.id.detail_description_section).findViewById(R.id.section_title))
        	.setText(getActivity().getResources().getString(R.string.app_description_title));
        ((TextView) rootView.findViewById(R.id.detail_whats_new_section).findViewById(R.id.section_title))
        	.setText(getActivity().getResources().getString(R.string.app_detail_what_new));
        // The description collapses to 5 lines and the what's new text to 3.
        descriptionView.setMaxCollapsedLines(5);
        contentView.setMaxCollapsedLines(3);
        detailSection.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        
        imageLoader = new AsyncImageLoader(getActivity(), true);
        progressFormat = "%.1f " + getActivity().getString(R.string.mb);
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }
    /**
     * Redraws the header and status area from appUpdateInfo and swaps the action button's click
     * listener to fit the status; a status with no matching case leaves every view as it was.
     */
    private void refreshViews() {
        titleText.setText(appUpdateInfo.getName());
            
        iconView.setTag(appUpdateInfo.getIcon());
        // When getBitmap returns null, the default app icon is shown in its place.
        if(imageLoader.getBitmap(getActivity(),iconView,appUpdateInfo.getIcon(),1) == null){
            iconView.setImageResource(R.drawable.ota_app_default);
        }
        
        long appSize = appUpdateInfo.getSize();
        int appStatus = appUpdateInfo.getUpdateStatus();             
        
        String des = appUpdateInfo.getAppContent();
        // The notice appears only when there is update text and the app is not already installed;
        // for an app with isFollowing 1 it gets a bold HTML prefix with the "new" string.
        if(!TextUtils.isEmpty(des) && appStatus != Ota.App.STATUS_INSTALL_SUCCESS){
            if(appUpdateInfo.getIsFollowing() == 1 ){
                des = "<a><strong><font color='#88000000'>[" + getActivity().getResources().getString(R.string.app_list_item_new) + "] </strong></font>"
                    + des + "</a>";
            }
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(Html.fromHtml(des));
        }else{
            noticeText.setVisibility(View.GONE);
        }
        
        long downloadSize = appUpdateInfo.getDownloadSize();             
        // Multiplies before dividing to keep integer precision. For example, 512 of 2048 bytes
        // gives 25; an app without a size gives 0.
        int prog = appSize == 0 ? 0 : (int)(downloadSize * 100 / appSize);
        String downloadFormat = "";
        String totalSize = "";
        
        // Bytes become megabytes by dividing by 1024 twice, so 1572864 bytes formats as 1.5.
        downloadFormat = String.format(progressFormat, downloadSize / 1024f / 1024f);
        totalSize = String.format(progressFormat, appSize / 1024f / 1024f); 
        // Drops the last three characters of the downloaded text, then appends "/" and the total;
        // with a two-character unit, 1572864 of 3145728 bytes reads as 1.5/3.0 followed by the
        // unit once.
        downloadFormat = 
        downloadFormat.substring(0, downloadFormat.length() - 3) + "/" + totalSize;
        
        Logger.info("AppDetailFragment",appUpdateInfo.getName() + ", appStatus:" + appStatus
        		+ ", cancelStatu:" + appUpdateInfo.getCancelStatus());

        switch (appStatus) {
            case Ota.App.STATUS_IDLE:
            // Idle, canceled and failed-install apps show the total size and a start button
            // labelled update or install by isFollowing; a failed install relabels it retry and
            // shows the failed title formatted with an empty argument instead of the size.
            case Ota.App.STATUS_CANCELED:
            case Ota.App.STATUS_INSTALL_FAIL:
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(totalSize);
                 if(appUpdateInfo.getIsFollowing() == 1 ){
                   actionButton.setText(R.string.update_button_tx); 
                }else{
                    actionButton.setText(R.string.install);
                }
                if(appStatus == Ota.App.STATUS_INSTALL_FAIL){
                	actionButton.setText(R.string.app_retry);
                    String note = String.format(getActivity().getResources().getString(R.string.app_dialog_install_failed_title), "");
                    sizeText.setText(note);
                }
                actionButton.setOnClickListener(new StartDownloadClickListener(this));
                break;
            // Downloading shows a determinate bar at prog percent and a pause button, then
            // updateWaitingState picks the status text.
            case Ota.App.STATUS_DOWNLOADING:                
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.GONE);
                sizeText.setText(downloadFormat);
                sizeText.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(downloadFormat);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(prog);
                actionButton.setText(R.string.app_pause);
                actionButton.setOnClickListener(new PauseClickListener(this));
                updateWaitingState();
                break;
            // The throttled retry listener is set first; updateCancelState runs afterwards and may
            // replace both the listener and the button text for the network wait reasons.
            case Ota.App.STATUS_PAUSED:
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                sizeText.setText(downloadFormat);
                sizeText.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(downloadFormat);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(prog);
                actionButton.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.GONE);
                actionButton.setOnClickListener(new ThrottledRetryClickListener(this));
                updateCancelState();                                
                break;
            // Installed apps get an open button and the total size, with all progress views
            // hidden.
            case Ota.App.STATUS_INSTALL_SUCCESS:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.app_open);
                sizeText.setText(totalSize);
                sizeText.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
                actionButton.setOnClickListener(new OpenOrDismissClickListener(this));
                break;
            // Download success and installing share one look: an indeterminate bar and an action
            // button that is invisible but keeps its space; the click listener is left unchanged.
            case Ota.App.DOWNLOAD_SUCCESS:
            case Ota.App.STATUS_INSTALLING:
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                sizeText.setText(totalSize);
                progressBar.setIndeterminate(true);
                actionButton.setVisibility(View.INVISIBLE);
                noticeText.setVisibility(View.GONE);
                statusText.setText(R.string.status_installing);
                break;           
            
            // Queued apps show an indeterminate bar with the total size and a cancel button.
            case Ota.App.STATUS_QUEUED:
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                sizeText.setText(totalSize);
                sizeText.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(totalSize);
                progressBar.setIndeterminate(true);
                statusText.setText(R.string.app_queued);
                actionButton.setText(R.string.firmware_cancel);
                noticeText.setVisibility(View.GONE);
                actionButton.setOnClickListener(new CancelClickListener(this));                
                break;
                
        }
        
    }
    
    /**
     * Chooses the status text and button label from the pause or error reason. Only the Wi-Fi and
     * mobile waits replace the click listener; every other case keeps the listener set by
     * refreshViews. A missing file or a full disk hides the progress views and shows the reason in
     * the notice instead.
     */
    private void updateCancelState(){
    	switch(appUpdateInfo.getCancelStatus()){
            case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                statusText.setText(R.string.firmware_notification_wifi_wait);
                actionButton.setText(R.string.app_resume);
                actionButton.setOnClickListener(new ThrottledStartClickListener(this));
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                statusText.setText(R.string.network_waiting_for_internet);
                actionButton.setText(R.string.app_resume);
                actionButton.setOnClickListener(new RetryDownloadClickListener(this));
                break;
            case Ota.App.PAUSE_REASON_BY_USER:
                actionButton.setText(R.string.app_resume);
                statusText.setText(R.string.firmware_notification_paused);
                break;
            case Ota.App.STATUS_NETWORK_ERROR:
                actionButton.setText(R.string.app_retry);
                statusText.setText(R.string.firmware_no_connect_to_server);
                break;
            case Ota.App.STATUS_UNKNOWN_ERROR:
            case Ota.App.STATUS_SDCARD_REMOVED_ERROR:
            case Ota.App.STATUS_FILR_CAN_NOT_FOUND:
                actionButton.setText(R.string.app_retry);                
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(R.string.cannot_found_file);
                sizeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                break;
            case Ota.App.STATUS_FILE_ERROR:                
                actionButton.setText(R.string.app_retry);
                statusText.setText(R.string.firmware_file_corrupted);
                break;
            case Ota.App.STATUS_UNHANDLED_HTTP_CODE:
                actionButton.setText(R.string.app_retry);
                statusText.setText(R.string.firmware_no_connect_to_server);
                break;
            case Ota.App.STATUS_HTTP_TIMEOUT_EXCEPTION:
                actionButton.setText(R.string.app_retry);
                statusText.setText(R.string.firmware_no_connect_to_server);
                break;
            case Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR:
                actionButton.setText(R.string.app_retry);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(R.string.not_enough_space_title);
                sizeText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                break;
        }
                
    }
    
    /**
     * Only changes the status text; any cancel status not listed leaves the previous text in
     * place.
     */
    private void updateWaitingState(){
        switch(appUpdateInfo.getCancelStatus()){
            case Ota.App.PAUSE_REASON_NOT_PAUSE:
                statusText.setText(R.string.status_running);
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                statusText.setText(R.string.firmware_notification_wifi_wait);
                break;
            case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                statusText.setText("WAITING MOBILE DATA");
                break;
        }
    }
    
    /**
     * Adds at most one pending message per what value: it returns early when no handler is set or
     * when a message with the same what is already queued. The message carries msg as its obj.
     */
    final void sendMessageOnce(Object msg,int what){
        if(handler == null){
            return;
        }
            
        if(handler.hasMessages(what)){
            return;
        }
        
        handler.removeMessages(what);
        
        Message m = Message.obtain(handler,what,msg);
        
        handler.sendMessage(m);
              
    }
       
    

    /**
     * Returns quietly when the detail sheet is not marked visible or the fragment is not attached,
     * so a late network result does not touch a closed sheet.
     */
    final void showDetail(){
        if(!AppFragment.detailVisible || !isAdded())
            return;

        descriptionView.setText(appDetail.getDescription());
        contentView.setText(appDetail.getAppContent());
        detailSection.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        
        if (null != screenshotsLayout){
            // Screenshot views are built only while the strip is empty, so repeated calls reuse
            // the views already added instead of adding them again.
            if (appDetail.getScreenshot() != null && screenshotsLayout.getChildCount() == 0) {
                String[] images = appDetail.getScreenshot();
                if (images != null) {
                    int rightMargin = dpToPx(14);
                    int screenWidthPixel = getResources().getDisplayMetrics().widthPixels;
                    int horizontalPaddingPixel = dpToPx(28);
                    // two and a half screenshots fit across the screen
                    int screenshotWidthPixel = Math.round((screenWidthPixel - horizontalPaddingPixel
                            - getActivity().getResources().getDimension(R.dimen.screenshot_margin) * 2) / 2.5f);
                    // Height is 5/3 of the width, so 379 px wide becomes 632 px tall.
                    int screenshotHeightPixel = Math.round(screenshotWidthPixel * 5 / 3.0f);
                    final int screenshotCount = images.length;
                    for (int i = 0; i < screenshotCount; ++i) {
                        BaseImageView screenshot = new BaseImageView(getActivity());
                        screenshot.setIndex(i);
                        // The screenshot's index is stored as a tag keyed by a string resource id.
                        screenshot.setTag(R.string.activity_title, Integer.valueOf(i));
                        screenshot.setScaleType(ImageView.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                           screenshotWidthPixel,
                           screenshotHeightPixel);
                        // Adds end spacing between screenshots but not after the last one.
                        if ((i + 1) != screenshotCount) {
                           params.setMarginEnd(rightMargin);
                        } else {
                           params.setMarginEnd(0);
                        }
                        screenshot.setLayoutParams(params);
                        screenshotsLayout.addView(screenshot);
                    }
                    screenshotsLayout.setVisibility(View.VISIBLE);
                } else {
                    screenshotsLayout.setVisibility(View.GONE);
                }
            }
        }        
        // Runs on every call, so images are requested again for views built by an earlier call.
        loadScreenshots(appDetail);
    }    
    
	/**
	 * Pairs each URL with the strip child at the same index, skipping empty URLs and missing
	 * children, and shows the default screenshot wherever getBitmap returns null.
	 */
	private void loadScreenshots(AppDetail appDetail) {
        String[] images = appDetail.getScreenshot();
        if (images != null) {
            ViewGroup container = screenshotsLayout;
           
            int len = images.length;
            for (int i = 0; i < len; ++i) {
                BaseImageView currentImageView = (BaseImageView)container.getChildAt(i);
                if (!TextUtils.isEmpty(images[i]) && currentImageView != null
                        && imageLoader.getBitmap(getActivity(), currentImageView, images[i], 2) == null) {
                    currentImageView.setImageResource(R.drawable.screenshot_default);
                }
            }
        }
    }
    
    /**
     * Scales dp by densityDpi / 160, so 14 dp at 480 dpi gives 42 px; it returns 0 when the
     * fragment is not attached.
     */
    private int dpToPx(int dp) {
        int pixel = 0;
        if (!isAdded()) {
        	return pixel;
        }
        pixel = Math.round(getResources().getDisplayMetrics().densityDpi * dp / 160.0f);
        return pixel;
    }
}
