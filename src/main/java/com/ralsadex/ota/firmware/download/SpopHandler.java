/*
 * Takes the spop list from a check response and stores or applies each entry according to its
 * numeric type. The repository hands one instance to StreamUtils.parseUpdatePackageInfo as its
 * listener. Every JSONException in the cases that catch one is logged at verbose level, so a
 * malformed entry of those types does not escape to the check parsing.
 */
package com.ralsadex.ota.firmware.download;

import android.text.TextUtils;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.model.Spop;
import com.ralsadex.ota.service.SpopListener;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.StreamUtils;

import java.util.List;

import org.json.JSONException;

final class SpopHandler implements SpopListener {

      final FirmwareRepositoryImpl repository;

        SpopHandler(FirmwareRepositoryImpl firmwareRepositoryImpl) {
            this.repository = firmwareRepositoryImpl;
        }

        @Override
        public void onSpopsLoaded(List<Spop> spops) {
            // Entries are handled in list order, and every entry after the first empty one is
            // skipped.
            for (Spop spop : spops) {
                // Each entry's data is logged at warn level before the emptiness check, including
                // the empty entry that stops the loop.
                Logger.warn(FirmwareRepositoryImpl.TAG, "FirmwareRepositoryImpl.onGotSpops" + spop.data);
                // stop at the first spop without data
                if (TextUtils.isEmpty(spop.data)) {
                    break;
                }
                // A type with no case here, such as 3, falls out of the switch and is ignored.
                switch (spop.type) {
                    case 2:
                        // This case has no catch, so anything its parse or save throws propagates
                        // to the caller.
                        OtaUtils.saveType2Spop(OtaApp.getInstance(), StreamUtils.parseType2Spop(spop.data));
                        break;
                    case 7:
                        // The three type 7 parts are parsed in separate try blocks, so a failure
                        // in one still lets the other two run.
                        try {
                            StreamUtils.applyType7Spop(spop.data);
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                        }
                        try {
                            OtaUtils.saveType7Value(StreamUtils.parseType7Value(spop.data));
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                        }
                        try {
                            OtaUtils.saveType7ExtraValue(StreamUtils.parseType7ExtraValue(spop.data));
                            // Each case breaks from both its try and its catch, so no case falls
                            // through to the next.
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                            break;
                        }
                    case 9:
                        try {
                            OtaUtils.saveType9Spop(OtaApp.getInstance(), StreamUtils.parseType9Spop(spop.data));
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                            break;
                        }
                    case 10:
                        // As with type 7, the two type 10 steps fail independently.
                        try {
                            StreamUtils.applyType10Spop(spop.data);
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                        }
                        try {
                            StreamUtils.applyType10SpopExtra(spop.data);
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                            break;
                        }
                    case 12:
                        try {
                            OtaUtils.saveType12Spop(StreamUtils.parseType12Spop(spop.data));
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, e.toString());
                            break;
                        }
                    case 14:
                        try {
                            // Type 14 is only logged at debug level and stores nothing.
                            Logger.debug(FirmwareRepositoryImpl.TAG, "Log:" + StreamUtils.parseLogSpop(spop.data));
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, "Log:" + e.toString());
                            break;
                        }
                    case 15:
                        try {
                            OtaUtils.saveZeroDaySpop(OtaApp.getInstance(), StreamUtils.parseZeroDaySpop(spop.data));
                            break;
                        } catch (JSONException e) {
                            Logger.verbose(FirmwareRepositoryImpl.TAG, "ZeroDay:" + e.toString());
                            break;
                        }
                }
            }
        }
    }
