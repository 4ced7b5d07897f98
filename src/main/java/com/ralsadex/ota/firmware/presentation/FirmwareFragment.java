/*
 * Shows the firmware-update screen and turns taps on it into calls on a shared FirmwareContract
 * presenter. In onViewCreated the fragment takes FirmwarePresenter's singleton and attaches itself
 * as its view, onStart starts it, and onDestroyView detaches it. The presenter then drives the
 * screen through the FirmwareView callbacks, each of which first hides everything with
 * resetViewItems and then shows and fills only the views for its state. Taps go through onClick,
 * which picks check, startDownload, stopDownload or install from the presenter's current state.
 * check and startDownload first ask UpdateConditions for an integer code that either lets the
 * action through or leads to a warning. While an update is verified, a battery broadcast receiver
 * is registered, tracked by batteryLevelRegistered and unregistered again in onStop and
 * onDestroyView.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.SystemUpdatesActivity;
import com.ralsadex.ota.firmware.FirmwareContract;
import com.ralsadex.ota.firmware.FirmwareView;
import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.statemachine.ErrorState;
import com.ralsadex.ota.provider.Ota.State;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.UpdatePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is its own click listener, so the four clickable views wired in onCreateView all
 * share onClick and are told apart there by view id.
 */
public class FirmwareFragment extends Fragment implements FirmwareView, View.OnClickListener {
    public static final String TAG = FirmwareFragment.class.getSimpleName();

    /**
     * Key for an int extra on the hosting activity's intent. onResume opens the install dialog
     * when the extra equals EXTRA_INSTALL_TRIGGER_VALUE, the presenter is VERIFIED and the battery
     * check does not return 6.
     */
    public static final String EXTRA_INSTALL_TRIGGER_NAME = "EXTRA_INSTALL_TRIGGER_NAME";
    public static final int EXTRA_INSTALL_TRIGGER_VALUE = 1;
    public static final String EXTRA_LATER_TRIGGER_NAME = "EXTRA_LATER_TRIGGER_NAME";
    public static final int EXTRA_LATER_TRIGGER_VALUE = 3;

    /**
     * Static and mutable, so its value outlives any one fragment instance. It starts at -1, and
     * onDownloading logs the current value before setting it to 0.
     */
    public static int PAUSE_REASON = -1;

    /**
     * Progress values are computed as (int)(100 * downloaded / total), which matches this maximum.
     */
    private final int MAX_PROGRESS = 100;
    private Button btnInstall;
    private ImageView ivInfo;
    private ImageView ivState;
    private TextView tvSystemVersion;
    private TextView tvStateExtra;
    private ProgressBar pbState;
    private TextView tvUpdate;
    private TextView tvStateMessageExtra;
    private TextView tvBatteryInfo;
    private ImageView ivBottomrightState;

    /**
     * Package-private rather than private, so other classes in this package can reach these two
     * views directly.
     */
    ProgressBar pbProgress;
    SceneTextView tvStateMessage;

    /**
     * Holds the upper-cased try-again label, filled in onCreateView. showPauseByNoInternet
     * compares tvUpdate's text to it to tell whether the retry label is on screen, so every place
     * that shows the label must use this exact string.
     */
    private String tryAgain;
    /**
     * Last update description read by applyNewVersionInfoVisible. It is kept when the presenter
     * later has no download task, so the info icon can still be shown from an earlier description.
     */
    private String newVersionDesc;
    /**
     * Set by setPresenter in onViewCreated. Only startDownload checks it for null, so every other
     * method here needs to run after that call.
     */
    FirmwareContract mPresenter;


    private String systemVersion() {
        return OtaUtils.getSystemVersion(getContext());
    }

    /**
     * Picks a label by how long ago the last check was: up to 10 min, up to 60 min, up to 24 h, up
     * to 7 days, or older. A clock set back makes deltaTime negative, which falls into the first
     * bucket.
     */
    private String formatLastCheckTime() {
        long lastCheckTime = mPresenter.getLastCheckTime();
        long deltaTime = System.currentTimeMillis() - lastCheckTime;

        // A stored time of -1 returns the never-checked label before any of the age buckets is
        // tried; deltaTime is computed but not used on this path.
        if (lastCheckTime == -1) {
            return getString(R.string.text_never_check_title);
        }

        if (deltaTime <= 10 * 60 * 1000) {
            return getString(R.string.text_just_now_title);
        }

        if (deltaTime <= 60 * 60 * 1000) {
            // Minutes are truncated. A delta of 1,500,000 ms is 1500 s and gives 25. Deltas just
            // past the ten-minute bucket start at 10.
            int mins = (int) ((deltaTime / 1000) / 60);
            return String.format(getString(R.string.text_some_mins_ago_title), mins);
        }

        if (deltaTime <= 24 * 60 * 60 * 1000) {

            // Within a day the label shows the clock time of the last check rather than a count of
            // hours.
            Calendar c = getCalendar();
            c.setTimeInMillis(lastCheckTime);

            String hhmmStr;
            if (!DateFormat.is24HourFormat(getContext())){
                // Calendar.HOUR is 0 at noon and midnight; a 12-hour clock shows 12
                int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                // The minute is padded to two digits, so 9:05 does not show as 9:5.
                hhmmStr = hour + ":" + String.format("%02d", c.get(Calendar.MINUTE));
                if (c.get(Calendar.AM_PM) == Calendar.AM) {
                    hhmmStr += " am";
                } else {
                    hhmmStr += " pm";
                }
            } else {
                hhmmStr = DateFormat.format("HH:mm", c).toString();
            }

            return String.format(getString(R.string.text_some_hour_ago_title), hhmmStr);
        }

        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int, so this week limit
        // is exact when compared with the long delta.
        if (deltaTime <= 7 * 24 * 60 * 60 * 1000) {
            Calendar c = getCalendar();
            c.setTimeInMillis(lastCheckTime);

            getLocale();
            // The weekday uses the long display form in the default locale, so it is the full day
            // name and not an abbreviation.
            String weekday = c.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault());

            return String.format(getString(R.string.text_some_days_ago_title), weekday);
        }

        // Beyond a week, the user's date format is consulted only to learn whether month comes
        // before day. The pattern is then replaced by a full month name and a two-digit day in
        // that order.
        SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateFormat(getContext());
        String pattern = formatter.toLocalizedPattern();
        // If the pattern has no 'M', indexOf returns -1, which is below any index of 'd', so the
        // month-first form is chosen.
        if (pattern.indexOf('M') < pattern.indexOf('d')) {
            formatter.applyLocalizedPattern("MMMM dd");
        } else {
            formatter.applyLocalizedPattern("dd MMMM");
        }
        String day = formatter.format(new Date(lastCheckTime));
        return String.format(getString(R.string.text_date_ago_title), day);
    }

    private Calendar getCalendar() {
        // Up to API level 25 the plain default locale is used. Newer levels ask for the default of
        // the display category; getLocale makes the same split.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return Calendar.getInstance(Locale.getDefault());
        }

        return Calendar.getInstance(Locale.getDefault(Locale.Category.DISPLAY));
    }

    /**
     * Joins the presenter's firmware version and its formatted size in parentheses, with a
     * backspace character between them. onChecked shows the result under the state message.
     */
    private String newVersionInfo() {
        String res = mPresenter.getFirmwareVersion();

        res = res + "\b" +
                "(" + OtaUtils.formatSize(mPresenter.getFirmwareSize()) + ")";
        return res;
    }

    /**
     * Falls back to the installed system version when the presenter reports a null or empty
     * firmware version.
     */
    private String newVersion() {
        String res = mPresenter.getFirmwareVersion();
        if (TextUtils.isEmpty(res)) {
            res = OtaUtils.getSystemVersion(getContext());
        }

        return res;
    }

    /**
     * Only the input device with id 0 is examined. A missing device counts as no keyboard, and any
     * keyboard type other than alphabetic also returns false.
     */
    private boolean hasPhysicalKeyboard() {
        InputDevice inputDevice = InputDevice.getDevice(0);
        if (inputDevice != null) {
            int type = inputDevice.getKeyboardType();
            return type == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without an alphabetic keyboard the 9-patch layout replaces the first one, and the first
        // inflated view is dropped. Both layouts must therefore define every view id looked up
        // below.
        boolean use9Patch = !hasPhysicalKeyboard();
        View v = inflater.inflate(R.layout.fragment_firmware, container, false);
        if (use9Patch) {
            v = inflater.inflate(R.layout.fragment_firmware_9patch, container, false);
        }

        ivInfo = (ImageView) v.findViewById(R.id.iv_info);
        tvSystemVersion = (TextView) v.findViewById(R.id.tv_system_version);
        pbState = (ProgressBar) v.findViewById(R.id.pb_state);
        ivState = (ImageView) v.findViewById(R.id.iv_state);
        tvStateExtra = (TextView) v.findViewById(R.id.tv_state_extra);
        tvStateMessage = (SceneTextView) v.findViewById(R.id.tv_state_message);
        tvStateMessageExtra = (TextView) v.findViewById(R.id.tv_state_message_extra);
        tvUpdate = (TextView) v.findViewById(R.id.tv_update);
        pbProgress = (ProgressBar) v.findViewById(R.id.pb_progress);
        btnInstall = (Button) v.findViewById(R.id.btn_install);
        tvBatteryInfo = (TextView) v.findViewById(R.id.tv_battery_info);
        ivBottomrightState = (ImageView) v.findViewById(R.id.iv_bottomright_state);

        ivInfo.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
        ivBottomrightState.setOnClickListener(this);

        pbProgress.setMax(MAX_PROGRESS);

        tvSystemVersion.setText(systemVersion());

        tryAgain = getResources().getString(R.string.try_again).toUpperCase();

        return v;
    }

    @Override
    public  void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set here, before onStart calls mPresenter.start(), so it is in place
        // for the first lifecycle call that uses it.
        setPresenter(FirmwarePresenter.getInstance());
        mPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attachView call in onViewCreated.
        mPresenter.detachView();
        // onVerified may register the receiver after onStop, while the screen is in background.
        if (batteryLevelRegistered) {
            getActivity().unregisterReceiver(batteryReceiver);
            batteryLevelRegistered = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Code 7 from checkAutoUpdateBlock redraws the screen as the root warning on every resume,
        // whatever the presenter last showed. check() reacts to the same code with a dialog
        // instead.
        if(UpdateConditions.checkAutoUpdateBlock(getContext()) == 7){
            showWarningDeviceRoot();
        }

        // Only a VERIFIED presenter needs the battery watch or the install trigger.
        if (mPresenter.currentState() == State.VERIFIED) {
            int batteryNg = UpdateConditions.checkBatteryLow(getContext());
            // 6 is the same battery code that makes onVerified switch to showBatteryNotEnough.
            if (batteryNg == 6) {
                // The flag keeps repeated resumes from registering the receiver twice. onStop and
                // onDestroyView unregister it and clear the flag.
                if (!batteryLevelRegistered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    getActivity().registerReceiver(batteryReceiver, filter);
                    batteryLevelRegistered = true;
                }
            } else {
                // The extra is read from the activity's intent and is not removed here. With the
                // value 1, every resume in VERIFIED with a good battery opens the install dialog
                // again. A missing extra reads as -1.
                int value = getActivity().getIntent()
                        .getIntExtra(EXTRA_INSTALL_TRIGGER_NAME, -1);
                if (value == EXTRA_INSTALL_TRIGGER_VALUE) {
                    install();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (batteryLevelRegistered) {
            getActivity().unregisterReceiver(batteryReceiver);
            batteryLevelRegistered = false;
        }
    }

    /**
     * Messages other than the no-root one go through Html.fromHtml and appear under the
     * device-roots title. The no-root text is set by resource id instead. The single button has no
     * listener, so it only closes the dialog.
     */
    private void showAttention(int msgRes) {
        Spanned msgSpan = Html.fromHtml(getString(msgRes));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.dialog_i_know_title, null);
        if (msgRes == R.string.text_no_root_attention_to_backup_msg) {
            builder.setTitle(R.string.dialog_i_know_attention_title);
            builder.setMessage(msgRes);
        } else {
            builder.setTitle(R.string.dialog_device_roots_title);
            builder.setMessage(msgSpan);
        }
        builder.create().show();
    }

    /**
     * Turns a block code from UpdateConditions into feedback for the user. Codes without a case
     * fall through with no feedback. For example, check() receiving code 4 shows nothing at all.
     */
    private void showBaseEnsureWarning(int state) {
        switch (state) {
            case 1:
                Toast.makeText(getActivity(),
                        R.string.text_base_version_mismatch_msg,
                        Toast.LENGTH_SHORT).show();
                break;

            case 2:
                Toast.makeText(getActivity(),
                        R.string.text_base_module_mismatch_msg,
                        Toast.LENGTH_SHORT).show();
                break;

            case 5:
                showAttention(R.string.text_systemui_mos_attention_to_backup_msg);
                break;

            case 7:
                showAttention(R.string.text_no_root_attention_to_backup_msg);
                break;

            case 9:
                // getView() is null once the view has been destroyed. In that case the hint is
                // dropped rather than shown.
                View root = getView();
                if (root != null) {
                    Snackbar.make(root, R.string.hint_no_profile_title, Snackbar.LENGTH_SHORT)
                            .show();
                }
                break;

            case 11:
                showStorageError(R.string.text_storage_is_full_msg);
                break;
        }
    }

    private void check() {
        // Only code 0 lets the check run. Code 8 has its own screen, and every other code goes to
        // showBaseEnsureWarning.
        int state = UpdateConditions.checkAutoUpdateBlock(getActivity());
        switch (state) {
            case 0:
                mPresenter.checkUpdate(getContext(), false);
                break;

            case 8:
                showCheckFailedByNoInternet();
                break;

            default:
                showBaseEnsureWarning(state);
                break;
        }
    }

    /**
     * Package-private so it can be called from outside onClick. The one-second retry in
     * showPauseByNoInternet calls it this way.
     */
    void startDownload() {
        if (mPresenter == null){
            return;
        }

        // Returns without acting unless the presenter is CHECKED, DOWNLOADING or PAUSED. This also
        // stops a delayed retry that fires after the state has moved on.
        if (!(mPresenter.currentState() == State.CHECKED
                || mPresenter.currentState() == State.DOWNLOADING
                || mPresenter.currentState() == State.PAUSED)) {
            return;
        }

        // Manual downloads are gated by checkManualUpdateBlock, a different check from the
        // automatic one used by check().
        int state = UpdateConditions.checkManualUpdateBlock(getActivity());
        Logger.info(TAG, "pcType" +state);
        switch (state) {
            case 0:
                mPresenter.startDownload();
                break;

            case 4:
                // A download paused with reason 1 resumes at once without the dialog. Any other
                // paused reason asks the user first.
                if (mPresenter.getDownloadTask().getPausedReason() == 1) {
                    mPresenter.startDownload();
                    return;
                }

                // The dialog names only the bytes still to fetch. With a 1,000 MB image and 400 MB
                // already downloaded, it formats 600 MB.
                String msg = getString(R.string.text_running_on_mobile_network_msg,
                        OtaUtils.formatSize(mPresenter.getFirmwareSize()
                        - mPresenter.getFirmwareDownloadedSize()));

                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.text_not_on_wifi_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.dialog_resume_title,
                                new StartDownloadListener(this))
                        .setNegativeButton(R.string.dialog_cancel_title, null)
                        .show();
                break;

            case 8:
                // Code 8 goes through showPauseByNoInternet, which may call this method once more
                // after a second.
                showPauseByNoInternet();
                break;


            default:
                showBaseEnsureWarning(state);
                break;
        }
    }

    private void stopDownload() {
        // Records the pause together with the current download task, then pauses the presenter
        // with reason code 3.
        ReportUtil.recordOperation(OtaApp.getInstance(), "55",
                "999", mPresenter.getDownloadTask());
        mPresenter.pauseDownload(3);
    }

    /**
     * onClick and onResume both reach linkedInstall through this method.
     */
    private void install() {
        linkedInstall();
    }


    private void linkedInstall() {
        Logger.debug(TAG, "linkedInstall");
        // Uses the platform android.app.AlertDialog, not the support AlertDialog used elsewhere in
        // this class, so its look can differ from the other dialogs here.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.send_report_dialog_title);
        dialog.setMessage(R.string.dialog_ota_newversion_install_msg);
        String titleInstruction = getResources().getString(R.string.text_title_instruction);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding values are in pixels, so the indent of the instruction text changes with screen
        // density.
        layout.setPadding(75,60,0,0);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView ulInstr = new TextView(getActivity());
        ulInstr.setText(titleInstruction);
        ulInstr.setTextColor(getResources().getColor(R.color.common_high_light));
        // Tapping the instruction text goes to InstallTipClickListener. The install action sits
        // only under the positive button.
        ulInstr.setOnClickListener(new InstallTipClickListener(this));
        layout.addView(ulInstr, tParams);
        dialog.setView(layout);
        dialog.setPositiveButton(R.string.text_install_link_title,
                new InstallListener(this));
        dialog.setNegativeButton(R.string.send_later_title,
                new DismissDialogListener(this));
        dialog.create().show();
    }


    @Override
    public void onClick(View v) {
        // tv_update and iv_bottomright_state both act on the presenter state, but only tv_update
        // handles ERROR, VERIFIED and DOWNLOADING. Any state without a case does nothing.
        switch (v.getId()) {
            case R.id.tv_update:
                switch (mPresenter.currentState()) {
                    case ERROR:
                    case VERIFIED:
                        // From ERROR or VERIFIED, the presenter is cleared with argument 0 before
                        // a fresh check is started.
                        mPresenter.clear(0);
                        check();
                        break;

                    case IDLE:
                        check();
                        break;

                    case CHECKED:
                    case PAUSED:
                        startDownload();
                        break;

                    case DOWNLOADING:
                        stopDownload();
                        break;
                }
                break;

            case R.id.btn_install:
                // The install button acts only in VERIFIED, and showBatteryNotEnough also disables
                // it.
                if (mPresenter.currentState() == State.VERIFIED) {
                    install();
                }
                break;

            case R.id.iv_info:
                ((SystemUpdatesActivity) getActivity()).showFirmwareDetail();
                break;

            case R.id.iv_bottomright_state:
                switch (mPresenter.currentState()) {
                    case CHECKED:
                    case PAUSED:
                        startDownload();
                        break;

                    case IDLE:
                        check();
                        break;
                }
                break;
        }
    }

    /**
     * Every state handler calls this first, so each one only has to turn on its own views.
     * tvStateExtra and the bottom-right arrow go GONE and free their layout space, while the rest
     * stay INVISIBLE and keep theirs.
     */
    private void resetViewItems() {
        ivInfo.setVisibility(View.INVISIBLE);
        ivState.setVisibility(View.INVISIBLE);
        tvStateMessageExtra.setVisibility(View.INVISIBLE);
        pbState.setVisibility(View.INVISIBLE);
        pbProgress.setVisibility(View.INVISIBLE);
        tvStateMessage.setVisibility(View.INVISIBLE);
        // A fade still running from the last state must not write its text over this state's.
        if (tvStateMessage.getAnimation() != null) {
            tvStateMessage.getAnimation().setAnimationListener(null);
        }
        tvStateMessage.clearAnimation();
        tvUpdate.setVisibility(View.INVISIBLE);
        btnInstall.setVisibility(View.INVISIBLE);
        tvBatteryInfo.setVisibility(View.INVISIBLE);
        tvStateExtra.setVisibility(View.GONE);
        ivBottomrightState.setVisibility(View.GONE);
    }

    private void applyNewVersionInfoVisible() {
        // When there is no download task, the previous newVersionDesc is reused. The icon is only
        // ever turned on here, because resetViewItems has already hidden it.
        if (mPresenter.getDownloadTask() != null) {
            newVersionDesc = mPresenter.getDownloadTask().getUpdateInfo().mUpdateDesc;
        }
        if (!TextUtils.isEmpty(newVersionDesc)) {
            ivInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIdle() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        // An AnimationDrawable left by onDownloading is stopped before the idle image replaces it.
        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_idle);

        tvStateMessage.setText(R.string.text_idle_title);
        tvStateMessageExtra.setText(formatLastCheckTime());
        tvUpdate.setText(R.string.dialog_check_for_update_title);
        // Removes the blue background and white text that onChecked gives tvUpdate.
        tvUpdate.setBackgroundResource(0);
        tvUpdate.setTextColor(getActivity().getResources().getColor(R.color.common_background_color));
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow);
    }

    /**
     * Reached from showBaseEnsureWarning with code 11. It reuses the error image and try-again
     * label, but takes its detail text from the resource id passed in.
     */
    private void showStorageError(int storageMessage) {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_error_title);
        tvStateMessageExtra.setText(storageMessage);
        tvUpdate.setText(tryAgain);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);
    }

    @RequiresApi(api = 21)
    @Override
    public void onChecking() {
        resetViewItems();

        pbState.setVisibility(View.VISIBLE);
        // Unlike the other handlers, no message text is set here. A CheckingAnimationListener is
        // handed to SceneTextView's two-argument setVisibility instead.
        tvStateMessage.setVisibility(View.VISIBLE, new CheckingAnimationListener(this));
    }

    @Override
    public void onChecked() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        // As in onChecking, tvStateMessage gets no text here. A CheckedAnimationListener is passed
        // to setVisibility instead.
        tvStateMessage.setVisibility(View.VISIBLE, new CheckedAnimationListener(this));
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        // The version line switches from the installed version to the offered one, or back to the
        // installed version if none is known.
        tvSystemVersion.setText(newVersion());
        ivBottomrightState.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_new);

        tvStateMessageExtra.setText(newVersionInfo());
        tvUpdate.setText(R.string.download_title);
        // Only this state gives tvUpdate the blue background and white text. onIdle, onDownloading
        // and showPauseByNoInternet reset them.
        tvUpdate.setBackgroundResource(R.drawable.button_blue_selector);
        tvUpdate.setTextColor(Color.WHITE);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);
    }

    @Override
    public void onStarting() {

    }

    @Override
    public void onDownloading() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        Logger.debug(TAG, "onDownloading PAUSE_REASON: " + PAUSE_REASON
                + " currentState(): " + FirmwarePresenter.getInstance().currentState());
        tvStateMessage.setVisibility(View.VISIBLE, new DownloadingAnimationListener(this));
        tvSystemVersion.setText(newVersion());
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        // The value is set after logging, so the log line shows the reason that was in place
        // before this state began.
        PAUSE_REASON = 0;

        // The drawable is read back after setImageResource, so start() acts on the new animation
        // and not the image being replaced.
        ivState.setImageResource(R.drawable.ic_firmware_home_page_downloading_animation);
        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        // The label is upper-cased on each call rather than cached like tryAgain.
        String tvUpdateInfo = getActivity().getResources().getString(R.string.text_downloading_title).toUpperCase();
        tvUpdate.setText(tvUpdateInfo);
        tvUpdate.setBackgroundResource(0);
        tvUpdate.setTextColor(getActivity().getResources().getColor(R.color.common_background_color));

        // onVerifying and onInstalling switch pbProgress to indeterminate, so returning to
        // downloading turns that off for a percentage to show.
        pbProgress.setIndeterminate(false);
        // Fills the progress and size text at once from the presenter, so the screen is current
        // before the next size update arrives.
        showNewDownloadSize(mPresenter.getFirmwareDownloadedSize(), mPresenter.getFirmwareSize());
    }

    @Override
    public void onPausing() {
        // Ignore OnPausing
    }

    @Override
    public void onPaused() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_downloaded);

        tvStateMessage.setText(R.string.text_paused_title);
        tvUpdate.setText(R.string.button_resume_title);

        String sizeInfo = OtaUtils.formatSize(
                mPresenter.getFirmwareSize() - mPresenter.getFirmwareDownloadedSize());

        String tvStateMessageExtraInfo = String.format(getString(R.string.text_remaining_msg), sizeInfo);
        tvStateMessageExtra.setText(tvStateMessageExtraInfo);

        // Progress is the downloaded share scaled to 0..100 and truncated. 750 of 1,000 bytes
        // gives 0.75 and progress 75.
        float percent = (float) mPresenter.getFirmwareDownloadedSize()
                / (float) mPresenter.getFirmwareSize();
        pbProgress.setProgress((int) (100 * percent));
    }

    @Override
    public void onResuming() {
        // Ignore onResuming
    }

    @Override
    public void onDownloaded() {
        // Ignore onDownloaded
    }

    @Override
    public void onVerifying() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        pbProgress.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }

        // Verification has no measurable progress, so the bar spins instead of showing a
        // percentage.
        pbProgress.setIndeterminate(true);
        ivState.setImageResource(R.drawable.ic_firmware_home_page_verifying);

        tvStateMessage.setText(R.string.text_downloaded_title);
        tvStateMessageExtra.setText(R.string.text_verifying_title);
    }

    @Override
    public void onVerified() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        btnInstall.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }

        ivState.setImageResource(R.drawable.ic_firmware_home_page_verified);

        tvSystemVersion.setText(newVersion());
        btnInstall.setEnabled(true);

        // The battery level is read before the receiver is registered, so a low reading switches
        // to the low-battery view at once, before any broadcast is handled.
        int batteryNG = UpdateConditions.checkBatteryLow(getContext());
        if (!batteryLevelRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Set first: the sticky battery broadcast may arrive inside registerReceiver and come
            // back here through notifyVerifySuccess.
            batteryLevelRegistered = true;
            getActivity().registerReceiver(batteryReceiver, filter);
        }
        if (batteryNG == 6) {
            showBatteryNotEnough();
        }
    }

    @Override
    public void onInstalling() {
        resetViewItems();

        pbProgress.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);

        // Installing reuses the verifying image.
        ivState.setImageResource(R.drawable.ic_firmware_home_page_verifying);

        pbProgress.setIndeterminate(true);
        tvStateMessage.setText(R.string.text_install_title);
        // 0xDD000000 is ARGB: black at alpha 0xDD, which is 221 of 255. No other method in this
        // class sets this view's text colour.
        tvStateMessage.setTextColor(0xDD000000);
        tvStateMessageExtra.setText(R.string.dialog_keep_screen_on_message);
        ivBottomrightState.setVisibility(View.VISIBLE);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);
    }

    @Override
    public void onError() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_failed_title);
        tvStateMessageExtra.setText(R.string.text_network_not_stable_title);
        tvUpdate.setText(tryAgain);
        ivBottomrightState.setVisibility(View.VISIBLE);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);

        // The error view is always drawn. Only the dialog is skipped when ErrorState.SHOWED_BEFORE
        // is set, and nothing in this class sets that flag.
        if (ErrorState.SHOWED_BEFORE) {
            return;
        }

        // The single button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_update_failed)
                .setMessage(R.string.dialog_update_failed_try_again)
                .setPositiveButton(R.string.dialog_i_know_title, null)
                .show();
    }

    /**
     * Does not call applyNewVersionInfoVisible, so the info icon stays hidden. tvUpdate shows the
     * how-to label, but a tap on it still goes through onClick by presenter state.
     */
    public void showWarningDeviceRoot(){
        resetViewItems();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_device_root_title);
        tvStateMessageExtra.setText(R.string.hint_warning_root);
        tvUpdate.setText(R.string.hint_warning_root_how_to_do);
    }

    @Override
    public void showCheckFailedByNoInternet() {
        resetViewItems();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }

        ivState.setImageResource(R.drawable.ic_firmware_home_page_checked_failed);

        tvStateMessage.setText(R.string.text_check_failed_title);
        tvStateMessageExtra.setText(R.string.text_no_internet_title);
        tvUpdate.setText(R.string.dialog_check_for_update_title);
        // Uses the dark arrow like onIdle and leaves tvUpdate's background and colour as the
        // previous state set them.
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow);
    }

    @Override
    public void showCheckFailedByNoUpdate() {
        // Do nothing
    }

    public void showPauseByNoInternet() {
        // If the retry label is already on screen, the user is retrying: the checking view is
        // shown, and startDownload runs again after one second on the main thread. onChecking
        // hides tvUpdate, so if that retry hits code 8 again this test fails and the full view
        // below is drawn. Each tap therefore retries once.
        if (tvUpdate.getVisibility() == View.VISIBLE
                && tryAgain.equals(tvUpdate.getText().toString())) {
            onChecking();
            // startDownload's own null and state checks decide whether the delayed call still does
            // anything.
            Observable.timer(1,
                    TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> startDownload());
            return;
        }

        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        String sizeInfo = OtaUtils.formatSize(
                mPresenter.getFirmwareSize() - mPresenter.getFirmwareDownloadedSize());

        // Only PAUSED and CHECKED have a message. In any other state the detail line stays empty.
        String tvStateMessageExtraInfo = "";
        if (mPresenter.currentState() == State.PAUSED) {
            tvStateMessageExtraInfo = getString(R.string.text_paused_remaining_msg, sizeInfo);
        } else if (mPresenter.currentState() == State.CHECKED) {
            tvStateMessageExtraInfo = getString(R.string.text_checked_remaining_msg, sizeInfo);
        }

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_checked_failed);

        tvStateMessage.setText(R.string.text_check_failed_title);
        tvStateMessageExtra.setText(tvStateMessageExtraInfo);
        tvUpdate.setText(tryAgain);
        tvUpdate.setBackgroundResource(0);
        tvUpdate.setTextColor(getActivity().getResources().getColor(R.color.common_background_color));
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);
    }

    @Override
    public void showPauseByWifiDisconnected() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        // Shares the paused image and resume label with onPaused, but shows a Wi-Fi message and no
        // progress bar.
        ivState.setImageResource(R.drawable.ic_firmware_home_page_downloaded);
        tvStateMessage.setText(R.string.text_paused_title);
        tvUpdate.setText(R.string.button_resume_title);

        String sizeInfo = OtaUtils.formatSize(
                mPresenter.getFirmwareSize() - mPresenter.getFirmwareDownloadedSize());

        String tvStateMessageExtraInfo = String.format(getString(R.string.text_wifi_disconnected_title), sizeInfo);
        tvStateMessageExtra.setText(tvStateMessageExtraInfo);
    }

    @Override
    public void showPauseByNetwork() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        // Same paused view as showPauseByWifiDisconnected, with the resume-size message instead.
        ivState.setImageResource(R.drawable.ic_firmware_home_page_downloaded);
        tvStateMessage.setText(R.string.text_paused_title);
        tvUpdate.setText(R.string.button_resume_title);

        String sizeInfo = OtaUtils.formatSize(
                mPresenter.getFirmwareSize() - mPresenter.getFirmwareDownloadedSize());

        String tvStateMessageExtraInfo = String.format(getString(R.string.resume_download_size_msg), sizeInfo);
        tvStateMessageExtra.setText(tvStateMessageExtraInfo);
    }

    @Override
    public void showPauseBySocketTimeout(){
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_checked_failed);

        tvStateMessage.setText(R.string.text_pause_socket_failed_title);
        tvUpdate.setText(tryAgain);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);

        // Remaining bytes. With a 1,000 MB total and 250 MB downloaded, the line reads the
        // remaining label followed by the formatted 750 MB in parentheses.
        long sizeleft = mPresenter.getFirmwareSize() - mPresenter.getFirmwareDownloadedSize();
        String tvStateMessageExtraInfo = getString(R.string.text_remaining_title) + " (" + OtaUtils.formatSize(sizeleft) + ")";

        tvStateMessageExtra.setText(tvStateMessageExtraInfo);
    }

    @Override
    public void showNewDownloadSize(long downloaded, long total) {
        // 536,870,912 of 2,147,483,648 bytes gives 0.25 and progress 25.
        float percent = (float) downloaded / (float) total;
        pbProgress.setProgress((int) (100 * percent));

        float size;
        String sizeStr = OtaUtils.formatSize(total);
        // The downloaded count is scaled to the unit found in the formatted total. The first
        // divisions are on a long, so they truncate before the last float division. 536,870,912 /
        // 1024 / 1024 is 512, and 512 / 1024.0F gives 0.5 for a total shown in G.
        if (sizeStr.contains(getActivity().getResources().getString(R.string.unit_G))) {
            size = downloaded / 1024 / 1024 / 1024.0F;
        } else if (sizeStr.contains(getActivity().getResources().getString(R.string.unit_M))) {
            size = downloaded / 1024 / 1024.0F;
        } else {
            size = downloaded / 1024.0F;
        }

        // Formatted in the display locale, so the decimal separator follows the user's locale.
        String tvStateMessageExtraInfo = String.format(getLocale(),  "%.1f/%s", size,sizeStr);
        tvStateMessageExtra.setText(tvStateMessageExtraInfo);
    }

    private Locale getLocale() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return Locale.getDefault();
        }

        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    @Override
    public void showVerifyFailed() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);
        ivBottomrightState.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_error_title);
        tvStateMessageExtra.setText(R.string.text_verify_failed_title);
        tvUpdate.setText(tryAgain);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);
    }

    /**
     * One receiver instance, created with the fragment, is reused by every register and unregister
     * call, which lets unregisterReceiver match the earlier registration.
     */
    private BroadcastReceiver batteryReceiver = new FragmentBatteryReceiver(this);

    /**
     * Package-private. showBatteryNotEnough only reads it and shows it with a percent sign. It
     * stays 0 until something writes it.
     */
    int batteryPercent = 0;
    /**
     * True while batteryReceiver is registered with the activity. Every register path checks it
     * and every unregister clears it, so the receiver is not registered twice.
     */
    private boolean batteryLevelRegistered = false;

    @Override
    public void showBatteryNotEnough() {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateExtra.setVisibility(View.VISIBLE);
        btnInstall.setVisibility(View.VISIBLE);
        tvBatteryInfo.setVisibility(View.VISIBLE);

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_batterylow);

        tvStateExtra.setText(batteryPercent + "%");

        // The install button is disabled here, and onVerified enables it again.
        btnInstall.setEnabled(false);
        // The low-battery string is formatted with the fixed number 30.
        tvBatteryInfo.setText(getString(R.string.text_low_battery_title, 30));
        tvBatteryInfo.setVisibility(View.VISIBLE);

        if (!batteryLevelRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            getActivity().registerReceiver(batteryReceiver, filter);
            batteryLevelRegistered = true;
        }
    }

    public void showDownloadFailed(int code) {
        // Not implemented
    }

    @Override
    public void showNotEnoughStorage(boolean force) {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        // The toast depends on the stored try-again flag, which is read before force can set it.
        // With the flag false, a forced call shows no toast but stores true, so the next call
        // shows it.
        if (UpdatePreferences.getInstance(OtaApp.getInstance()).getTryAgain()) {
            Toast.makeText(getActivity(),
                    R.string.download_failed_not_enough_storage, Toast.LENGTH_SHORT).show();
        }

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_error_title);
        tvStateMessageExtra.setText(R.string.download_failed_title);
        tvUpdate.setText(tryAgain);
        ivBottomrightState.setImageResource(R.drawable.ic_text_arrow_white);

        ivBottomrightState.setVisibility(View.VISIBLE);

        // Only a forced call writes the flag. Nothing in this class sets it back to false.
        if(force){
            UpdatePreferences.getInstance(OtaApp.getInstance()).setTryAgain(true);
        }
    }

    @Override
    public void showSDCardRemoved(boolean isForce) {
        resetViewItems();
        applyNewVersionInfoVisible();

        ivState.setVisibility(View.VISIBLE);
        tvStateMessage.setVisibility(View.VISIBLE);
        tvStateMessageExtra.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.VISIBLE);

        // Same flag logic as showNotEnoughStorage, but this view leaves the bottom-right arrow
        // hidden.
        if (UpdatePreferences.getInstance(OtaApp.getInstance()).getTryAgain()) {
            Toast.makeText(getActivity(),
                    R.string.storage_failed_sd_card_removed, Toast.LENGTH_SHORT).show();
        }

        Drawable drawable = ivState.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }

        ivState.setImageResource(R.drawable.ic_firmware_home_page_error);

        tvStateMessage.setText(R.string.text_error_title);
        tvStateMessageExtra.setText(R.string.storage_failed_sd_card_removed);
        tvUpdate.setText(tryAgain);

        if(isForce){
            UpdatePreferences.getInstance(OtaApp.getInstance()).setTryAgain(true);
        }
    }

    @Override
    public void showToastWhenCalling() {
        Toast.makeText(getActivity(),
                R.string.text_notify_install_in_calling, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter(@NonNull FirmwareContract presenter) {
        // Called from onViewCreated in this class, and only stores the reference.
        mPresenter = presenter;
    }
}
