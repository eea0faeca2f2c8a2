package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/**
 * Frames the band sends on its own (see the CmdHelper device-control frames).
 */
public interface DeviceCallback {
    void camare();

    void enterCamare();

    void exitCamare();

    void musicControl();

    void preMusic();

    void nextMusic();

    void exitMusic();

    void findPhone();

    void answerRingingCall();

    void endRingingCall();

    void sos();
}
