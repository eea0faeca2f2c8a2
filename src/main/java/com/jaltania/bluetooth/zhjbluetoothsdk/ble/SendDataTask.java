/*
 * Queues write requests for the device's normal write characteristic, sends them one at a time,
 * and matches incoming notifications to the requests that wait for a reply. Each request's flag
 * picks its handling: 0 is an ordinary command; 1, 2 and 3 start, continue and end a sequence,
 * during which ordinary commands are parked in cacheTaskQueue; 4 and 200 are queued directly.
 * nextRequest sends the head of mTaskQueue only while no write is in flight, and sendBleSuccess
 * releases that state and sends the next request, 500 ms later inside a sequence. Requests with
 * flags 0, 3 and 200 also go to sendQueue, where reciverBleData takes them off in send order as
 * replies are parsed.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.jaltania.bluetooth.zhjbluetoothsdk.util.BaseCmdUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.BleContant;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.ThreadUtil;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class SendDataTask implements BleContant {
    private static final int TIME_OUT = 5000;
    BluetoothGatt gatt;
    private BluetoothGattCharacteristic mWriteNormalGattCharacteristic;

    private BaseDataHandler dataHandler;
    boolean isWaitComplete;
    private Handler handler = new Handler();
    /**
     * Flag 200 request whose multi-packet reply is still arriving; while it is set, notifications
     * are routed to it instead of to sendQueue.
     */
    private Request cacheRequst;
    private boolean mOperationInProgress; // 已发送命令等待返回过程
    private LinkedList<Request> mTaskQueue = new LinkedList(); //待发送命令队列
    private LinkedList<Request> sendQueue = new LinkedList(); //已发送、等待返回的命令队列
    private LinkedList<Request> cacheTaskQueue = new LinkedList(); //连续命令期间暂存的普通命令队列
    boolean isOrder; //是否连续命令调用， true 后续进队到cache里
    boolean isDelaySend; //收到连续返回命令，强制延迟发送 第2 第n 条命令

    public void setDataHandler(BaseDataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Only sets the flag; clearing it does not send anything until nextRequest runs.
     */
    public void setmOperationInProgress(boolean mOperationInProgress) {
        this.mOperationInProgress = mOperationInProgress;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public synchronized void enqueue(int flag, byte[] data, BleCallback callback) {
        // Nothing is queued and no callback is called when the device is not connected or no GATT
        // is set.
        if (!BleManager.getInstance().isDeviceConnected() || gatt == null)
            return;
        // The characteristic is looked up once and kept for later calls.
        if (mWriteNormalGattCharacteristic == null) {
            mWriteNormalGattCharacteristic = BleGattAttributes.getNormalWriteCharacteristic(gatt);
            if (mWriteNormalGattCharacteristic == null)
                return;
        }
        enqueue(flag, gatt, mWriteNormalGattCharacteristic, data, callback);
    }


    private synchronized void enqueue(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic c, byte[] data, BleCallback callback) {
        enqueue(0, gatt, c, data, callback);
    }

    private synchronized void enqueue(int flag, BluetoothGatt gatt,
                                      BluetoothGattCharacteristic c, byte[] data, BleCallback callback) {
        if (c != null && (c.getProperties() | 8) > 0) {
            Request request = Request.newWriteRequest(c, data, callback, flag);
            enqueue(flag, request);
        } else if (c != null) {
            BleClient.showMessage("发送数据失败 , c.getProperties():" + c.getProperties());
        } else {
            BleClient.showMessage("发送数据失败 , c is null");
        }
    }

    /**
     * The id argument is not read; the request's own flag decides the queue. isDelaySend is reset
     * on every call and stays true only after a flag 1 or 2 request, and a flag outside the listed
     * cases adds nothing to any queue yet still returns true.
     */
    public synchronized boolean enqueue(int id, Request request) {
        if (request == null)
            return false;
        int flag = request.flag;
        isDelaySend = false;
        switch (flag) {
            case 0:
                BleClient.showMessage("正常命令，isOrder:" + isOrder);
                if (isOrder) { //判断是否处于连续发送命令阶段，如果是，放入缓存队列中
                    BleClient.showMessage("连续命令还未发送完成，放入缓存 size:" + cacheTaskQueue.size());
                    cacheTaskQueue.add(request);
                } else {

                    mTaskQueue.add(request);
                    BleClient.showMessage("添加了1条消息,消息队列里面有<" + mTaskQueue.size() + ">条消息等待发送 mOperationInProgress:" + mOperationInProgress);
                }
                break;
            case 1:
                isDelaySend = true;
                BleClient.showMessage("发现连续命令，开始");
                isOrder = true;
                mTaskQueue.add(request);
                request.isNwxtDelaySend = true;
                break;
            case 2:
                BleClient.showMessage("发现连续命令，继续");
                mTaskQueue.add(request);
                isDelaySend = true;
                request.isNwxtDelaySend = true;
                break;
            case 3:
                BleClient.showMessage("发现连续命令，结束");
                // Closing a sequence appends this last request first and then the parked ordinary
                // commands, so they go out after it in the order they arrived.
                isOrder = false;
                isDelaySend = false;
                mTaskQueue.add(request);
                cacheToActiveTastQueue();
                break;
            case 4:
                isWaitComplete = true;
                mTaskQueue.add(request);
                break;
            case 200:
                mTaskQueue.add(request);
                break;
        }
        // This call sends nothing when a write is already in flight.
        nextRequest();
        return true;
    }

    public void nextRequest() {
        BleClient.showMessage("...mOperationInProgress:" + mOperationInProgress + ",size:" + mTaskQueue.size());
        if (mOperationInProgress || mTaskQueue.size() == 0)
            return;
        Request request = null;
        try {
            request = mTaskQueue.poll();
        } catch (NoSuchElementException ex) {
            ex.printStackTrace();
        }
        if (request == null)
            return;

        // Only these flags expect a reply, so only they wait in sendQueue for reciverBleData;
        // flags 1, 2 and 4 are sent without a matching entry.
        if (request.flag == 0 || request.flag == 3 || request.flag == 200) {
            sendQueue.add(request);
        }

        // Only one write is in flight at a time. If the write fails, the request no longer awaits
        // a reply, the caller gets status 0 right away and the next request is tried.
        mOperationInProgress = true;
        boolean status = sendData(request);
        if (!status) {
            sendQueue.remove(request);
            mOperationInProgress = false;
            if(request.callback != null)
                request.callback.complete(0,null);
            nextRequest();
        }
    }

    private boolean sendData(Request request) {
        if (gatt == null) {
            LogUtil.d("sendData....mBluetoothGatt is null");
            // Every queue is dropped, so the nextRequest call that follows the false return finds
            // nothing to send.
            clearTaskQueue();
            return false;
        }
        BluetoothGattCharacteristic characteristic = request.characteristic;
        if (characteristic == null) {
            LogUtil.d("sendData....characteristic is null");
            clearTaskQueue();
            return false;
        }
        characteristic.setValue(request.value);
        characteristic.setWriteType(characteristic.getWriteType());
        boolean status = false;
        LogUtil.d("发送数据 writeCharacteristic....");
        // An exception from writeCharacteristic is treated like a refused write and returns false.
        try {
            status = gatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
            BleClient.showMessage("writeCharacteristic 发送异常....断线重连");
        }
        return status;
    }

    /**
     * Resets the three queues and the in-flight flag only; isOrder and cacheRequst keep their
     * values.
     */
    public void clearTaskQueue() {
        mTaskQueue.clear();
        sendQueue.clear();
        cacheTaskQueue.clear();
        mOperationInProgress = false;
    }

    /**
     * 转移缓存队列的对象到待发送列表的后一个
     */
    public void cacheToActiveTastQueue() {
        if (cacheTaskQueue.isEmpty()) {
            return;
        }
        // Polling from the head keeps the parked commands in their original order at the tail of
        // mTaskQueue.
        while (true) {
            Request request = cacheTaskQueue.poll();
            if (request == null)
                return;
            mTaskQueue.add(request);
        }
    }

    public void handleTaskQueue() {
        // More than 10 queued requests drops the 8 oldest: 11 leaves 3, and 12 leaves 4.
        if (mTaskQueue.size() > 10) { //超过一定容量
            BleClient.showMessage("发送队列数量超限，强制移除旧命令，保留最后2个命令");
            for (int i = 0; i < 8; i++)
                mTaskQueue.pollFirst();
        }
    }

    public void sendBleSuccess() {
        BleClient.showMessage("发送消息成功 ,isDelaySend:" + isDelaySend + ", 还有[" + mTaskQueue.size() + "]条消息未发送");
        // Trimming happens before the in-flight flag is released, so dropped requests are never
        // sent and get no callback.
        handleTaskQueue();
        mOperationInProgress = false;
        // isDelaySend reflects the most recent enqueue call, not the request just sent; when it is
        // true, the next send waits 500 ms through ThreadUtil.
        if (isDelaySend) {
            ThreadUtil.delayTask(new Runnable() {
                @Override
                public void run() {
                    nextRequest();
                }
            }, 500);
        } else {
            nextRequest();
        }
    }

    /**
     * Every notification outside a multi-packet reply removes one request from sendQueue, whatever
     * it contains. A flag 200 request answered with a parsed result is remembered in cacheRequst,
     * and each partial or complete multi-packet result goes to it; it is cleared once the result is
     * complete, and until then the packets that follow take no request from sendQueue. A flag 3
     * request gets its result marked complete and receives it directly.
     */
    public void reciverBleData(BluetoothGattCharacteristic characteristic) {

        // The notification value is copied into a fixed 20-byte buffer before it is parsed.
        byte[] bytes = new byte[20];
        BaseCmdUtil.copy(characteristic.getValue(), bytes);
        Object ret = dataHandler.handler(bytes);
        // No request is taken while a multi-packet reply is being collected.
        Request request = cacheRequst == null ? sendQueue.poll() : null;
        if (request != null) {
            int flag = request.flag;
            LogUtil.d("flag:" + flag);
            if (flag == 200 && ret instanceof HandlerBleDataResult) {
                cacheRequst = request;
            } else if (flag == 3) {
                HandlerBleDataResult result = null;
                if (ret == null) {
                    result = new HandlerBleDataResult();
                } else if (ret instanceof HandlerBleDataResult) {
                    result = (HandlerBleDataResult) ret;
                }
                if (result != null) {
                    result.isComplete = true;
                    callback(request, result);
                    return;
                }
            }
        }
        if (ret instanceof HandlerBleDataResult) {
            HandlerBleDataResult result = (HandlerBleDataResult) ret;
            if (result.isComplete) {
                callback(cacheRequst, ret);
                cacheRequst = null;
            } else {
                callback(cacheRequst, ret);
            }
        } else {
            // Any other result goes to the request taken from sendQueue; if none was taken, no
            // callback runs.
            callback(request, ret);
        }

    }

    /**
     * Status 1 marks a parsed reply, unlike the 0 that nextRequest passes for a failed write; the
     * callback runs on the main thread, and a null request or callback is skipped.
     */
    private void callback(Request request, Object ret) {
        if (request != null && request.callback != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    request.callback.complete(1, ret);
                }
            });
        }
    }

    private Runnable sendTimeOut = new Runnable() {
        @Override
        public void run() {
        }
    };

}
