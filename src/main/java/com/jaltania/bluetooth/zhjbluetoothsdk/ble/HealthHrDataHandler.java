/*
 * Reassembles a multi-packet heart-rate history reply into per-slot readings, and decodes a single
 * current heart-rate packet. init must receive the header packet first: it resets the buffer and
 * works out from the declared length how many 20-byte packets to expect. Each later packet goes
 * through receiverHistory, which parses the whole set once that count is reached. Parsing joins
 * the packets into one byte array, reads the date and sampling period from the header, and turns
 * each following 4-byte group into one item. The packet list and expected count are shared between
 * these calls, so a new init discards any packets still held.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.DateUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HealthHrDataHandler {


    /**
     * Packets of the current history transfer, header packet first; only init clears them.
     */
    List<byte[]> datas = new ArrayList<>();
    /**
     * Number of 20-byte packets the transfer needs, rounded up: a declared length of 45 gives 45 /
     * 20 + 1 = 3, and a length of 40 gives exactly 2.
     */
    int dataIndex = 0;

    public void init(byte[] value) {
        datas.clear();
        // Bytes 1 and 2 of the header packet hold the total data length in bytes.
        int size = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(value, 1, 3));
        if(size % 20 ==0) {
            dataIndex = size / 20 ;
        }else {
            dataIndex = size / 20 + 1;
        }
        datas.add(value);
        LogUtil.d("数据长度:"+size + ",dataIndex:"+dataIndex);
    }


    public HandlerBleDataResult receiverHistory(byte[] value) {
        datas.add(value);
        LogUtil.d("receiverHistory:" + datas.size());
        HandlerBleDataResult ret = new HandlerBleDataResult();
        // The result is complete only on the packet that brings the count exactly to dataIndex,
        // while hasNext is true whatever the count.
        ret.isComplete = datas.size() == dataIndex;
        if(datas.size() == dataIndex) {
            ret.data = handler(datas);
        }
        ret.hasNext = true;
        return ret;
    }


    public List<HealthHeartRateItem> handler(List<byte[]> datas) {
        return handlerHistory(datas);
    }


    public HealthHeartRate handlerCurrent(byte[] value) {
        LogUtil.d("获取当前心率数据");
        // Bytes 4 to 6 are read unsigned, so each value runs from 0 to 255; the date comes from
        // the phone's clock, not from the packet.
        int silent = value[4] & 0xFF;
        int fz = value[5] & 0xFF;
        int ss = value[6] & 0xFF;
        byte reserve = value[7];
        int[] ymd = DateUtil.todayYearMonthDay();
        HealthHeartRate ret = new HealthHeartRate();
        ret.setDate(System.currentTimeMillis());
        ret.setYear(ymd[0]);
        ret.setMonth(ymd[1]);
        ret.setDay(ymd[2]);
        ret.setSilentHeart(silent);
        ret.setFz(fz);
        ret.setSs(ss);
        return ret;
    }

    private List<HealthHeartRateItem> handlerHistory(List<byte[]> packets) {

        byte[] head = packets.get(0);
        // Each packet takes a fixed 20-byte slot at i * 20, so a shorter packet leaves zeros in
        // the rest of its slot and a longer one is cut at 20 bytes.
        byte[] bodyTotal = new byte[packets.size() * 20];
        int pos = 0;
        int count = 0;
        for (int i = 0; i < packets.size(); i++) {
            byte[] packet = packets.get(i);
            int len = Math.min(packet.length, 20);
            for (int j = 0; j < len; j++) {
                bodyTotal[i * 20 + j] = packet[j];
            }
        }


        int size = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(head, 1, 3));
        byte type = head[3];
        // Header layout: year in bytes 4 and 5, month in byte 6, day in byte 7, and in byte 8 the
        // sampling period in minutes.
        int year = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(head, 4, 6));
        byte month = head[6];
        byte day = head[7];
        byte zq = head[8];
        LogUtil.d("***************心率血压解析数据"
                + " length:" + size
                + ",总条数:" + (size / 20)
                + ",操作类型:" + type
                + ",年:" + year + ",月:" + month + ",日:" + day + ",周期:" + zq + "********");
        HealthHeartRate ret = new HealthHeartRate();
        ret.setDate(DateUtil.getDate(year, month, day).getTime());
        ret.setYear(year);
        ret.setMonth(month);
        ret.setDay(day);

        List<HealthHeartRateItem> hrtRecords = new ArrayList<>();
        int notZore = 0;
        int totalHr = 0;
        int hasData = 0;
        // A day holds 1440 / zq slots, for example 48 for zq 30; a zero or negative period (zq is
        // a signed byte) yields no items.
        int maxCount = zq > 0 ? 24 * 60 / zq : 0;
        // Records start right after the 9-byte header and run on across packet slots; one is read
        // only while pos + 4 < length, so with 3 packets (60 bytes) the last record starts at 53
        // and 12 are read.
        for (pos = 9; pos + 4 < bodyTotal.length && count < maxCount; count++) {
            int hr = bodyTotal[pos++] & 0xFF; //单一心率
            int fzy = bodyTotal[pos++] & 0xFF; //舒张压
            int ssy = bodyTotal[pos++] & 0xFF; //收缩压
            int oxegin = bodyTotal[pos++] & 0xFF; //血氧
            HealthHeartRateItem item = new HealthHeartRateItem();

            item.setOffsetMinute(zq);
            item.setHeartRaveValue(hr);
            item.setDate(ret.getDate());
            item.setSs(ssy);
            item.setFz(fzy);
            item.setOxygen(oxegin);
            item.setYear(year);
            item.setMonth(month);
            item.setDay(day);
            // 时间按已解析条数（含当前条）计算
            item.setHour((count + 1) * zq / 60);
            // Slots are zq minutes apart. With zq 30, count 0 gives 0:30, count 1 gives 1:00, and
            // count 2 gives 1:30; with zq 60, count 0 gives 1:00.
            item.setMinuter((count + 1) * zq % 60);
            // Only nonzero rates count toward the logged total and average; a zero rate still
            // produces an item.
            if (hr > 0) {
                notZore++; //有意义数据个数
                totalHr += hr;
                hasData = hasData == 0 ? 1 : hasData;
            }
            ret.setSilentHeart(hr);
            hrtRecords.add(item);

        }
        LogUtil.d("数据 大小 :" + count);
        LogUtil.d("数据 大小 :" + totalHr + "/" + notZore);
        LogUtil.d("***************心率血压解析数据完毕*********************");
        return hrtRecords;
    }


}
