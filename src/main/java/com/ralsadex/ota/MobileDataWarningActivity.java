/*
 * Shows a warning that the rest of the firmware download would use mobile data; the window wakes
 * the screen and appears over the lock screen. The remaining size comes from FirmwarePresenter.
 * The download button hands control to MobileDataConfirmListener, while the cancel button or
 * dismissing the dialog only finishes this activity.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.OtaUtils;

public class MobileDataWarningActivity extends Activity {
    private static final String TAG = MobileDataWarningActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // The remaining size is the total minus what is already downloaded. For example, 500 MB
        // total with 200 MB done shows 300 MB, formatted by OtaUtils.formatSize.
        String msg = getString(R.string.dialog_message_wifi_mobile_data,
                OtaUtils.formatSize(FirmwarePresenter.getInstance().getFirmwareSize() -
                FirmwarePresenter.getInstance().getFirmwareDownloadedSize()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(R.string.dialog_title_wifi_mobile_data)
                .setMessage(msg)
                .setPositiveButton(R.string.download,
                        new MobileDataConfirmListener(this))
                .setNegativeButton(R.string.dialog_button_wifi_mobile_data_cancel,
                        (dialog, which) -> closeOnDialogClick(dialog, which))
                .setOnCancelListener(dialog -> onDialogCancel(dialog));

        builder.create().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        builder.show();
    }

    /**
     * Both this method and onDialogCancel finish the host activity, which exists only to carry the
     * dialog.
     */
    void closeOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    void onDialogCancel(DialogInterface dialog) {
        finish();
    }
}
