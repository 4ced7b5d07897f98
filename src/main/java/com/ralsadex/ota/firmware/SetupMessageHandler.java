/*
 * Dispatches Messenger messages from the setup wizard to FirmwarePresenter and relays state
 * messages back. Request codes 0, 1, 2, 11 and 15 store the sender's replyTo in the service's
 * clientMessenger and then trigger a check, download, install, pause or skip. This handler is
 * passed into the presenter calls, and any message with code 3–10 or 12–14 that reaches it is
 * forwarded unchanged to the stored clientMessenger.
 */
package com.ralsadex.ota.firmware;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.utils.Logger;

final class SetupMessageHandler extends Handler {
    final BootupdateService service;

    SetupMessageHandler(BootupdateService service) {
        this.service = service;
    }


    @Override
    public void handleMessage(Message msg) {

        Logger.info("BootupdateService", "MSG from SetUp:" + msg);
        switch (msg.what) {
            case 0: {
                service.clientMessenger = msg.replyTo;
                // Block code 5 is what checkDeviceState returns when OtaUtils.isBatteryLow is
                // true. In that case the incoming message is rewritten to 4 and sent straight
                // back, so no check starts and checkState stays 0.
                if (UpdateConditions.checkAutoUpdateBlock(OtaApp.getInstance()) == 5) {
                    msg.what = 4;
                    try {
                        service.clientMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // checkState acts as a single-flight guard: a second 0 arriving while a check
                    // is pending is ignored until a relayed 3 or 4 clears it.
                    if (service.checkState == 0) {
                        service.checkState = 1;
                        Logger.info("BootupdateService", "steup-check");
                        FirmwarePresenter.getInstance().checkUpdate(service, false, true, this);
                    }
                }
                break;
            }
            case 1: {
                service.clientMessenger = msg.replyTo;
                // isSetupWizard is set before the download or install call runs; only case 15
                // clears it again.
                FirmwarePresenter.getInstance().isSetupWizard = true;
                FirmwarePresenter.getInstance().startDownload(this);
                break;
            }
            case 2: {
                service.clientMessenger = msg.replyTo;
                FirmwarePresenter.getInstance().isSetupWizard = true;
                FirmwarePresenter.getInstance().install(this);
                break;
            }
            case 11: {
                service.clientMessenger = msg.replyTo;
                FirmwarePresenter.getInstance().pauseDownload(3);
                break;
            }
            case 15: {
                service.clientMessenger = msg.replyTo;
                FirmwarePresenter.getInstance().isSetupWizard = false;
                Logger.info("BootupdateService","SKIP:"+ FirmwarePresenter.getInstance().isSetupWizard);
                break;
            }
            // state updates forwarded to the setup wizard
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14: {
                Logger.info("BootupdateService", "BEFOR--state:" + msg.what + "\ntag:" + service.checkState);
                // Only 3 and 4 end a pending setup check; the other relayed codes leave checkState
                // untouched.
                if (msg.what == 3 || msg.what == 4) {
                    service.checkState = 0;
                }
                Logger.info("BootupdateService", "AFTEER--state:" + msg.what + "\ntag:" + service.checkState);
                try {
                    service.clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        super.handleMessage(msg);
    }
}
