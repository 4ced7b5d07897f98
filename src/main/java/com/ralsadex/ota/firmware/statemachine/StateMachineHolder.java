/*
 * Holds the single FirmwareStateMachine, created when this class is first initialized.
 */
package com.ralsadex.ota.firmware.statemachine;

class StateMachineHolder {
    static FirmwareStateMachine instance = new FirmwareStateMachine();

    private StateMachineHolder() {}
}
