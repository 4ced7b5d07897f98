/*
 * Process-wide state machine that maps each listed Ota.State to a state object and keeps the
 * current state across restarts through FlagStore. transitionTo calls off() on the old state,
 * stores the new one, then calls on() on it, and that call reaches listeners. Listeners are added
 * under a key to every state object at once, so one key receives the callbacks of all states.
 */
package com.ralsadex.ota.firmware.statemachine;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.firmware.FirmwareStateListener;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FirmwareStateMachine {

    private static final String TAG = FirmwareStateMachine.class.getSimpleName();

    public static final Ota.State IDLE_STATE = Ota.State.IDLE;
    public static final Ota.State CHECKING_STATE = Ota.State.CHECKING;
    public static final Ota.State CHECKED_STATE = Ota.State.CHECKED;
    public static final Ota.State STARTING_STATE = Ota.State.STARTING;
    public static final Ota.State DOWNLOADING_STATE = Ota.State.DOWNLOADING;
    public static final Ota.State PAUSING_STATE = Ota.State.PAUSING;
    public static final Ota.State PAUSED_STATE = Ota.State.PAUSED;
    public static final Ota.State RESUMING_STATE = Ota.State.RESUMING;
    public static final Ota.State DOWNLOADED_STATE = Ota.State.DOWNLOADED;
    public static final Ota.State VERIFYING_STATE = Ota.State.VERIFYING;
    public static final Ota.State VERIFIED_STATE = Ota.State.VERIFIED;
    public static final Ota.State INSTALLING_STATE = Ota.State.INSTALLING;
    public static final Ota.State ERROR_STATE = Ota.State.ERROR;

    /**
     * Filled by initStates in the constructor with one object per listed Ota.State. transitionTo
     * rejects any state missing from this map.
     */
    private Map<Ota.State, BaseState> states = new HashMap<>();

    /**
     * IDLE is only the default; the constructor replaces it with the persisted or recovered state.
     */
    private Ota.State currentState = Ota.State.IDLE;

    /**
     * The instance is built when StateMachineHolder is first initialized, which happens under the
     * JVM's class-initialization locking.
     */
    public static FirmwareStateMachine getInstance() {
        return StateMachineHolder.instance;
    }

    /**
     * Runs before currentState is restored, so the states exist before any listener can be added.
     */
    private void initStates() {
        states.put(Ota.State.IDLE, new IdleState());
        states.put(Ota.State.CHECKING, new CheckingState());
        states.put(Ota.State.CHECKED, new CheckedState());
        states.put(Ota.State.STARTING, new StartingState());
        states.put(Ota.State.DOWNLOADING, new DownloadingState());
        states.put(Ota.State.PAUSING, new PausingState());
        states.put(Ota.State.PAUSED, new PausedState());
        states.put(Ota.State.RESUMING, new ResumingState());
        states.put(Ota.State.DOWNLOADED, new DownloadedState());
        states.put(Ota.State.VERIFYING, new VerifyingState());
        states.put(Ota.State.VERIFIED, new VerifiedState());
        states.put(Ota.State.INSTALLING, new InstallingState());
        states.put(Ota.State.ERROR, new ErrorState());
    }

    private void setCurrentState(Ota.State state) {
        // The write is skipped when the state is unchanged. transitionTo still runs off() and on()
        // in that case.
        if (currentState != state) {
            currentState = state;
            // The state is persisted by enum name; the constructor parses it back with
            // Ota.State.valueOf.
            FlagStore.store.putString(TAG + "_current_state", currentState.name());
        }
    }

    FirmwareStateMachine() {
        initStates();
        try {
            // A stored name that matches no constant makes valueOf throw, which sends control to
            // the download-task fallback below.
            currentState = Ota.State.valueOf(FlagStore.store.getString(TAG + "_current_state", Ota.State.IDLE.name()));
        } catch (Exception e) {
            Logger.info(TAG, "GET DOWNLOADTASK ERROR:\n" + e.getMessage());
            // Fall back to the state of the stored download task
            SharedPreferences sharedPref = OtaApp.getInstance().getSharedPreferences("FotaPref", Context.MODE_PRIVATE);
            String downloadTaskId = sharedPref.getString("download_id", "");
            // With no stored download id, the machine starts in IDLE.
            if (downloadTaskId == null || TextUtils.isEmpty(downloadTaskId)) {
                Logger.info(TAG, "Can not get downloadtask id");
                currentState = Ota.State.IDLE;
            } else {
                ContentResolver contentResolver = OtaApp.getInstance().getContentResolver();
                // The task's state string must be a valid Ota.State name. Any exception thrown
                // here is not caught and leaves the constructor.
                currentState = Ota.State.valueOf(
                        Ota.Firmware.findDownloadTaskById(contentResolver, downloadTaskId).getState());
            }
        }

    }

    /**
     * A transition to the current state still calls off() and then on(), so listeners get that
     * state's callback again.
     */
    public void transitionTo(Ota.State state) {
        if (!states.containsKey(state)) {
            throw new IllegalArgumentException("Invalided transition message!");
        } else {
            // off() must run before setCurrentState, while currentState still names the state
            // being left.
            states.get(currentState).off();
            setCurrentState(state);
            states.get(currentState).on();
        }
    }

    public Ota.State getCurrentState() {
        return currentState;
    }

    /**
     * Registers the listener under the fixed key "main", which clearMainHandler later removes.
     */
    public void addMainHandler(FirmwareStateListener listener) {
        addHandler("main", listener);
    }

    /**
     * A second listener under an existing key is ignored by every state, because BaseState keeps
     * the first one.
     */
    public void addHandler(String key, FirmwareStateListener listener) {
        Collection<BaseState> baseStates = states.values();
        for (BaseState state : baseStates) {
            state.addHandler(key, listener);
        }
    }

    /**
     * Removes only the "main" key from each state; listeners under other keys stay registered.
     */
    public void clearMainHandler() {
        Collection<BaseState> baseStates = states.values();
        for (BaseState state : baseStates) {
            state.clear("main");
        }
    }
}
