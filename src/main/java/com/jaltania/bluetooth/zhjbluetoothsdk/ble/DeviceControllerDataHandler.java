/*
 * Recognises control packets sent by the device and passes each recognised one to every registered
 * DeviceCallback. Callers first register listeners with addDeviceCallback, which skips duplicates,
 * and then pass raw packets to handlerData. handlerData compares the whole packet with each
 * CmdHelper command in turn and calls the matching callback method on every listener.
 * isDeviceControl is a separate check on the three-byte prefix only, and handlerData does not call
 * it.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceControllerDataHandler {
    /**
     * Listeners in registration order; contains and remove match entries by equals.
     */
    public List<DeviceCallback> deviceCallbackList = new ArrayList<>();

    /**
     * Returns true when data has at least three bytes and they equal the header; any trailing
     * bytes are accepted. For example {0x90,0x08,0x00,0x05} gives true and {0x90,0x08} gives
     * false.
     */
    public boolean isDeviceControl(byte[] data) {
        byte[] header = new byte[]{(byte) 0x90, 0x08, 0x00};
        // Checking the length first keeps the loop from indexing past the end of a short packet.
        if (data.length < header.length) {
            return false;
        } else {
            for (int i = 0; i < header.length; i++) {
                if (header[i] != data[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    public void addDeviceCallback(DeviceCallback deviceCallback){
        // The duplicate check means a listener registered twice is still called only once per
        // packet.
        if(!deviceCallbackList.contains(deviceCallback)) {
            deviceCallbackList.add(deviceCallback);
        }
    }
    public void removeDeviceCallback(DeviceCallback deviceCallback){
        // Removing a callback that was never added leaves the list unchanged.
        deviceCallbackList.remove(deviceCallback);
    }


    /**
     * Matching uses whole-array equality, so a command packet with extra trailing bytes matches no
     * branch. Only the first matching branch runs, a packet that matches nothing is ignored, and
     * the return value is always null.
     */
    public Object handlerData(byte[] data) {
        if (Arrays.equals(data, CmdHelper.camare())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.camare();
            }
        } else if (Arrays.equals(data,CmdHelper.enterCamare())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.enterCamare();
            }
        }else if (Arrays.equals(data,CmdHelper.exitCamare())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.exitCamare();
            }
        }else if (Arrays.equals(data,CmdHelper.musicControl())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.musicControl();
            }
        }else if (Arrays.equals(data,CmdHelper.preMusic())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.preMusic();
            }
        }else if (Arrays.equals(data,CmdHelper.nextMusic())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.nextMusic();
            }
        }else if (Arrays.equals(data,CmdHelper.exitMusic())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.exitMusic();
            }
        }else if (Arrays.equals(data,CmdHelper.findPhone())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.findPhone();
            }
        }else if (Arrays.equals(data,CmdHelper.answerRingingCall())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.answerRingingCall();
            }
        }else if (Arrays.equals(data,CmdHelper.endRingingCall())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.endRingingCall();
            }
        }else if (Arrays.equals(data,CmdHelper.sos())) {
            for(DeviceCallback deviceCallback:deviceCallbackList){
                deviceCallback.sos();
            }
        }
        return null;
    }
}
