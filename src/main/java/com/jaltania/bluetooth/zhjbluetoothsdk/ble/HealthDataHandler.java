/*
 * Decodes health packets from the device: current-day totals from one packet, heart-rate settings,
 * and a daily history of 10-minute step and sleep records spread over several packets. History
 * follows a stateful sequence: init takes the first packet, clears the buffer and works out from
 * its length field how many 20-byte packets to expect. receiverHistory then appends each later
 * packet and, once that count is reached, parses the whole set with handlerHistory. The buffer and
 * the expected count are shared instance state, so one history transfer has to finish before the
 * next init.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HeartRateInterval;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.DateUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HealthDataHandler {
    /**
     * Packets of the history transfer in progress; the first one is the header packet.
     */
    List<byte[]> datas = new ArrayList<>();
    /**
     * Expected number of packets for the transfer, the header packet included.
     */
    int dataIndex = 0;

    public void init(byte[] data) {
        //初始化，应该去掉之前的运动数据
        datas.clear();
        // Header bytes 1 and 2 hold the total length, which is rounded up to whole 20-byte
        // packets. For example, 45 gives 3 packets and 40 gives 2.
        int allLength = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(data, 1, 3));
        if (allLength % 20 == 0) {
            dataIndex = allLength / 20;
        } else {
            dataIndex = allLength / 20 + 1;
        }
        // The header packet counts toward dataIndex, so completion is reached when the buffer
        // holds dataIndex packets in all.
        datas.add(data);
    }

    public HandlerBleDataResult receiverHistory(byte[] data) {
        datas.add(data);
        HandlerBleDataResult result = new HandlerBleDataResult();
        // Completion is only checked here, after a packet is appended, and it needs the packet
        // count to equal dataIndex exactly.
        result.isComplete = datas.size() == dataIndex;
        if (result.isComplete) {
            // The parsed result replaces the empty one. The buffer is cleared so that the next
            // transfer starts empty.
            result = handlerHistory(datas);
            datas.clear();
        } else {
            // hasNext tells the caller to keep feeding packets.
            result.hasNext = true;
        }
        return result;
    }


    /**
     * Reads three 4-byte totals at offsets 4, 8 and 12, so data needs at least 16 bytes. The
     * result is stamped with the phone's current time and today's date, not with a date taken from
     * the packet.
     */
    public HealthSport handlerCurrent(byte[] data) {
        byte dataType = data[3];
        int totalSteps = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(data, 4, 8));
        int totalCal = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(data, 8, 12));
        int totalDist = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(data, 12, 16));
        int[] yearMonthDay = DateUtil.todayYearMonthDay();
        HealthSport healthSport = new HealthSport();
        healthSport.setTotalCalory(totalCal);
        healthSport.setTotalDistance(totalDist);
        healthSport.setTotalStepCount(totalSteps);
        healthSport.setDate(System.currentTimeMillis());
        healthSport.setYear(yearMonthDay[0]);
        healthSport.setMonth(yearMonthDay[1]);
        healthSport.setDay(yearMonthDay[2]);
        return healthSport;
    }


    private Object handler(List<byte[]> datas) {
        return handlerHistory(datas);
    }

    private HandlerBleDataResult handlerHistory(List<byte[]> datas) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        List<HealthSportItem> items = new ArrayList<>();

        try {
            byte[] titleBytes = datas.get(0);

            // Each packet is copied into its own 20-byte slot at i*20. A shorter packet leaves
            // zeros in the rest of its slot. A packet longer than 20 bytes throws at the end of
            // the array, and the catch below then returns an empty result.
            byte[] allDatas = new byte[datas.size() * 20];
            for (int i = 0; i < datas.size(); i++) {
                byte[] dataBytes = datas.get(i);
                for (int j = 0; j < dataBytes.length; j++) {
                    allDatas[i * 20 + j] = dataBytes[j];
                }
            }

            int allLength = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(
                    titleBytes,
                    1,
                    3));

            byte dataType = titleBytes[3];
            // The day's date comes from the header: year from bytes 4 and 5, month from byte 6,
            // day from byte 7.
            int year = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(
                    titleBytes,
                    4,
                    6));
            byte month = titleBytes[6];
            byte day = titleBytes[7];
            byte extraByte = titleBytes[8];

            int[] todayInts = DateUtil.todayYearMonthDay();


            // Records whose top four bits equal 15 are sleep records; all others are step records.
            int TYPE_SLEEP = 0x0f;

            List<HealthSleepItem> sleepItems = new ArrayList<>();

            // index: byte offset of the current 10-minute record, i: record number within the day
            int index=0;
            int i=0;
            while(true){
                // Records start at byte 9, two bytes each. Parsing stops when the next record
                // would not fit, or once the day's 144 records (numbers 0 to 143) are read.
                if(index+11>=allDatas.length||i>=144){
                    break;
                }
                byte[] stepBytes = Arrays.copyOfRange(allDatas,index+9,index+11);
                // The record's second byte becomes the high part of a 16-bit value. Padding the
                // binary digits to 16 keeps the top four characters as the type. For example,
                // 0x0064 becomes "0000000001100100", giving type 0 and 100 steps. 0xF234 becomes
                // "1111001000110100", giving type 15 and a low 12-bit field of 564.
                long parseLong = Long.parseLong(Integer.toBinaryString(Integer.parseInt(ByteDataConvertUtil.bytesToHexString2(new byte[]{stepBytes[1], stepBytes[0]}), 16)));
                String paddingBinaryStr = StringUtils.format("%016d", parseLong);
                int binaryType = Integer.parseInt(paddingBinaryStr.substring(0, 4), 2);
                int stepInt = Integer.parseInt(paddingBinaryStr.substring(4), 2);
                HealthSportItem healthSportItem = new HealthSportItem();
                healthSportItem.setYear(year);
                healthSportItem.setMonth(month);
                healthSportItem.setDay(day);

                // Record number i selects a 10-minute slot; for example, i = 13 gives 02:10.
                healthSportItem.setHour(i / 6);
                healthSportItem.setMinuter(((i % 6) * 10));
                Date date = DateUtil.getDate(year, month, day, i / 6, (i % 6) * 10, 0);
                healthSportItem.setDate(date.getTime());

                HealthSleepItem healthSleepItem = new HealthSleepItem();
                healthSleepItem.setDate(date.getTime());
                healthSleepItem.setYear(year);
                healthSleepItem.setMonth(month);
                healthSleepItem.setDay(day);
                healthSleepItem.setHour(i / 6);
                healthSleepItem.setMinuter(((i % 6) * 10));

                if (binaryType == TYPE_SLEEP) {
                    //睡眠
                    healthSleepItem.setSleepStatus(Integer.parseInt(paddingBinaryStr.substring(4, 8), 2));
                    healthSleepItem.setOffsetMinute(10);
                } else {
                    //计步
                    int calory = 0, distance = 0, stepCount = 0;
                    // Slots later than the current time keep zero steps, distance and calories.
                    if (System.currentTimeMillis() > healthSportItem.getDate()) {
                        stepCount = stepInt;
                        // With RESTINGCAL set, the values come from the static profile in
                        // BleSdkWrapper. Mifflin-St Jeor BMR is used, with +5 for SEX 0 and -161
                        // otherwise, and 1.15×BMR is spread over 10 minutes. For example, weight
                        // 60, height 170, age 30 and SEX 0 give BMR 1517 and a resting part of 12.
                        // With 100 steps, distance is 70 and the walking part is 3, so calories
                        // come to 15.
                        if (BleSdkWrapper.RESTINGCAL) {
                            if (BleSdkWrapper.SEX == 0) {
                                distance = (int) (stepCount * BleSdkWrapper.HEIGHT * 0.416 / 100);
                                int bmr = (int) ((10 * BleSdkWrapper.WEIGHT + 6.25 * BleSdkWrapper.HEIGHT - 5 * BleSdkWrapper.AGE + 5));
                                calory = ((int) (1.15 * bmr / 24 / 60.0 * 10)) + ((int) (BleSdkWrapper.WEIGHT * distance * 0.78 / 1000.0));
                            } else {
                                distance = (int) (stepCount * BleSdkWrapper.HEIGHT * 0.414 / 100);
                                int bmr = (int) ((10 * BleSdkWrapper.WEIGHT + 6.25 * BleSdkWrapper.HEIGHT - 5 * BleSdkWrapper.AGE - 161));
                                calory = ((int) (1.15 * bmr / 24 / 60.0 * 10)) + ((int) (BleSdkWrapper.WEIGHT * distance * 0.78 / 1000.0));
                            }
                        } else {
                            // Without profile data, fixed constants are used. For example, 100
                            // steps give distance (int)70.72 = 70 and calories (int)3.51 = 3.
                            distance = (int) (stepCount * 170 * 0.416 / 100);
                            calory = (int) (stepCount * 4500 * 0.78 / 100000);
                        }
                    }
                    healthSportItem.setCalory(calory);
                    healthSportItem.setDistance(distance);
                    healthSportItem.setStepCount(stepCount);
                }

                // Both lists get one entry per slot, so equal indexes refer to the same time. A
                // sleep slot adds a sport item with no step fields set, and a step slot adds a
                // sleep item with no status.
                items.add(healthSportItem);
                sleepItems.add(healthSleepItem);

                index+=2;
                i++;
            }

            LogUtil.d("****************步数睡眠解析完毕*************");
            result.data = items;
            result.sleepItems = sleepItems;
            result.hasNext = true;
            result.isComplete = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Byte 4 equal to 1 marks a custom heart-rate limit, and any other value clears it. Byte 5
     * holds the maximum heart rate, so data needs at least 6 bytes.
     */
    public HeartRateInterval setHeartRong(byte[] data) {
        HeartRateInterval heartRateInterval = new HeartRateInterval();
        if (data[4] == 1) {
            heartRateInterval.isCustomHr = true;
        } else {
            heartRateInterval.isCustomHr = false;
        }
        heartRateInterval.maxHr = ByteDataConvertUtil.Byte2Int(data[5]);
        return heartRateInterval;

    }
}
