/*
 * Settings screen built from app_preferences, whose sections depend on OtaApp.updateMode. Mode 1
 * keeps auto-check on and removes the system-update, version and delete-task entries, mode 2
 * removes the app-update section, and any other value keeps both. onPreferenceTreeClick handles
 * taps on delete-task and Wi-Fi auto-download. A shared-preference listener, registered in
 * onCreate and removed in onDestroyView, passes changes to auto-update, auto-check and
 * notification values on to other components.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.receiver.ActionReceiver;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;
import com.ralsadex.ota.utils.UpdatePreferences;
import com.ralsadex.ota.widget.ButtonPreference;

import java.io.File;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    SwitchPreference autoCheckUpdatePreference;

    /**
     * Set only when updateMode is not 2; in mode 2 it stays null.
     */
    ListPreference autoUpdateAppsPreference;

    SwitchPreference autoDownloadOnWifiPreference;

    /**
     * Set only when updateMode is not 1.
     */
    ButtonPreference deleteTaskPreference;

    Preference currentVersionPreference;

    /**
     * Set only when updateMode is not 2, which is why onSharedPreferenceChanged checks it for
     * null.
     */
    SwitchPreference newNotificationPreference;

    /**
     * Taken once in onCreate; removeDeleteTaskIfNoFile reads this snapshot.
     */
    DownloadTask downloadTask;

    /**
     * Last known auto-check interval, where 0 means off; enabling the switch later sets it to 1
     * rather than to the interval.
     */
    int autoCheckState;

    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.app_preferences);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered before the setChecked calls below; a setChecked that changes the stored value
        // persists it and so reaches onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        downloadTask = FirmwarePresenter.getInstance().getDownloadTask();

        Resources res = this.getResources();
        if (OtaApp.updateMode == 1) {
            // Must run before the system_update category is removed, because it looks up the
            // switch and the category.
            setupSystemUpdateCategory();
            getPreferenceScreen().removePreference(findPreference("system_update"));
            getPreferenceScreen().removePreference(findPreference("current_ver"));
            getPreferenceScreen().removePreference(findPreference("delete_current_task"));
        } else {
            autoDownloadOnWifiPreference = (SwitchPreference) getPreferenceScreen().findPreference("auto_download_on_wifi");
            autoDownloadOnWifiPreference.setChecked(OtaUtils.isAutoDownloadOnWifi(getActivity()));
            deleteTaskPreference = (ButtonPreference) getPreferenceScreen().findPreference("delete_current_task");
            // A nonzero interval turns the switch on; a zero interval leaves the switch at its
            // stored state.
            autoCheckState = OtaUtils.getAutoCheckInterval(getActivity());
            autoCheckUpdatePreference = (SwitchPreference) getPreferenceScreen().findPreference("auto_check_update");
            if (autoCheckState != 0) {
                autoCheckUpdatePreference.setChecked(true);
            }

            // This may change the saving path before the file is checked; the idle check below can
            // then remove the entry as well.
            removeDeleteTaskIfNoFile();
            // An idle presenter hides the delete entry even when a file exists; otherwise the
            // summary shows the firmware version and the downloaded size.
            if (FirmwarePresenter.getInstance().currentState() == Ota.State.IDLE) {
                getPreferenceScreen().removePreference(deleteTaskPreference);
            } else {
                deleteTaskPreference.formatText(res, FirmwarePresenter.getInstance().getFirmwareVersion(), OtaUtils.formatSize(FirmwarePresenter.getInstance().getFirmwareDownloadedSize()));
            }
            currentVersionPreference = getPreferenceScreen().findPreference("current_ver");
            currentVersionPreference.setSummary(OtaUtils.getCurrentVersion(getActivity()));
            // Runs after the switch state is set above. It checks the switch itself, fills a zero
            // interval and removes the switch from its category, so in every mode the switch is
            // hidden and auto-check is on.
            setupSystemUpdateCategory();
        }

        if (OtaApp.updateMode == 2) {
            getPreferenceScreen().removePreference(findPreference("apps_update"));
        } else {
            autoUpdateAppsPreference = (ListPreference) getPreferenceScreen().findPreference("auto_update_apps");
            autoUpdateAppsPreference.setNegativeButtonText(getActivity().getResources().getString(R.string.cancel_button));
            // The summary shows the label of the stored value; getEntry gives null if that value
            // is not among the entries.
            autoUpdateAppsPreference.setSummary(autoUpdateAppsPreference.getEntry());
            newNotificationPreference = (SwitchPreference) getPreferenceScreen().findPreference("new_notification");
        }
    }

    private void setupSystemUpdateCategory() {
        PreferenceCategory fotaCategory =
                (PreferenceCategory) findPreference("system_update");
        autoCheckUpdatePreference = (SwitchPreference) getPreferenceScreen().findPreference("auto_check_update");
        autoCheckUpdatePreference.setChecked(true);
        autoCheckState = OtaUtils.getAutoCheckInterval(getActivity());
        // A zero interval is replaced with 24*60*60 = 86400, the same value used when the switch
        // is enabled.
        if (autoCheckState == 0) {
            OtaUtils.setAutoCheckInterval(getActivity(), 24 * 60 * 60);
        }
        // Removing the switch from its category leaves the user no way to turn auto-check off
        // here.
        fotaCategory.removePreference(autoCheckUpdatePreference);
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Discarding first asks for confirmation; only the positive button runs
        // CancelDownloadListener, and Cancel just closes the dialog.
        if ("delete_current_task".equals(preference.getKey())) {
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setMessage(R.string.confirm_discard_update);
            ab.setPositiveButton(R.string.menu_item_discard, new CancelDownloadListener(this));
            ab.setNegativeButton(R.string.cancel, null);
            ab.show();
        } else if ("auto_download_on_wifi".equals(preference.getKey())) {
            SwitchPreference sp = (SwitchPreference) preference;
            // The switch has already toggled when this runs, so isChecked is the new state.
            boolean isChecked = sp.isChecked();
            OtaUtils.setAutoDownloadOnWifi(isChecked);
            String operation = isChecked ?
                    "57" : "58";
            // Records "57" when the switch is turned on and "58" when it is turned off, together
            // with the current download task.
            ReportUtil.recordOperation(preferenceScreen.getContext(), operation,
                    "999", FirmwarePresenter.getInstance().getDownloadTask());
        }
        // Calls super for every key, so default handling still happens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("auto_update_apps")) {
            autoUpdateAppsPreference.setSummary(autoUpdateAppsPreference.getEntry());
            // Explicit broadcast to ActionReceiver, so only that component gets the AUTO_UPDATE
            // action.
            Intent intent = new Intent(getActivity(), ActionReceiver.class);
            intent.setAction("com.ralsadex.ota.action.AUTO_UPDATE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getActivity is null once the fragment is detached, and then no broadcast is sent.
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
        } else if (key.equals("auto_check_update")) {
            // A missing value counts as enabled, matching the default passed to getBoolean.
            if (sharedPreferences.getBoolean("auto_check_update", true)) {
                OtaUtils.setAutoCheckInterval(OtaApp.getInstance(), 24 * 60 * 60);
                autoCheckState = 1;
            } else {
                OtaUtils.setAutoCheckInterval(OtaApp.getInstance(), 0);
            }
        } else if (key.equals("new_notification")) {
            // Null in update mode 2, where the notification switch is never looked up.
            if (newNotificationPreference != null) {
                UpdatePreferences.getInstance(getActivity()).setNewAppsAvailable(newNotificationPreference.isChecked());
            }
        }
    }

    /**
     * If the package file is missing while a non-idle task exists, picks a new saving path sized
     * for the remaining bytes, stores it in FlagStore and looks again. For example, 500 MB total
     * with 200 MB done asks for 300 MB. The delete entry is removed if the file is still missing.
     */
    final void removeDeleteTaskIfNoFile() {
        File file = OtaUtils.getUpdatePackageFile();
        if (!file.exists() && downloadTask != null) {
            // The task state is a string, so it is compared with the name of the IDLE enum
            // constant.
            if (!downloadTask.getState().equals(Ota.State.IDLE.name())) {
                long totalSize = downloadTask.getTotalBytes();
                long downloadSize = downloadTask.getCurrentBytes();
                long needSpaceSize = totalSize - downloadSize;
                String path = OtaUtils.selectSavingPath(getActivity(), needSpaceSize);
                FlagStore.store.putString("path_saving_update_package", path);
                file = OtaUtils.getUpdatePackageFile();
            }
        }
        if (!file.exists()) {
            getPreferenceScreen().removePreference(deleteTaskPreference);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreate; after this, no preference-change callbacks reach
        // the fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
