/*
 * Decodes frames received from a Bluetooth wearable into result objects, using the unsigned first
 * byte of each frame as a command code. The shared instance's handler method first passes frames
 * recognised as device-initiated control to a controller handler. It sends every other frame
 * either to a local parser or to a per-feature helper handler. Two values persist between calls:
 * result, which a case sets to null so that handler returns null and the next call starts a fresh
 * object, and flag, which names the multi-frame history transfer in progress. A reply that opens a
 * transfer sets flag, and later frames whose first byte matches no command are routed by flag
 * through hanlderHistory.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HeartRateInterval;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.UserBean;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.LogUtil;

import java.util.Arrays;

public class BaseDataHandler {

    /**
     * Created eagerly when the class loads, so getInstance returns this same object every time,
     * and its flag and result carry over from frame to frame.
     */
    private static BaseDataHandler dataHandler = new BaseDataHandler();
    private HealthDataHandler healthDataHandler = new HealthDataHandler();
    private ActivityDataHandler activityDataHandler = new ActivityDataHandler();//运动数据
    private AlarmDataHandler alarmDataHandler = new AlarmDataHandler();  //闹钟
    private LongSitDataHandler longsitDataHandler = new LongSitDataHandler(); //久坐提醒
    private TargeDataHandler targeDataHandler = new TargeDataHandler();   //目标
    private SleepDataHandler sleepDataHandler = new SleepDataHandler();  //睡眠时间
    private NoticeDataHandler noticeDataHandler = new NoticeDataHandler();  //通知
    HealthHrDataHandler healthHrDataHandler = new HealthHrDataHandler();   //心率
    EcgDataHandler ecgDataHandler = new EcgDataHandler();
    //类成员变量中，根据业务添加标识，但是业务处理结束要恢复初始值
    public int flag = FLAT_NORMAL_DATA;
    private static final int HISTORY_STEP_MAX_INDEX = 14;
    private static int HISTORY_HEART_RATE_MAX_INDEX = 14;
    //设置设备基本参数相关标志
    private static final int FLAG_SET_TIME = 0x84;
    private static final int FLAG_SET_ALARM = 0x85;
    private static final int FLAG_SET_LONGSIT = 0x86;
    private static final int FLAG_GET_TARGE = 0x87;
    private static final int FLAG_GET_SLEEP = 0x88;
    private static final int FLAG_GET_NOTICE = 0x89;
    private static final int FLAT_SET_USERINFO = 0x83;
    private static final int FLAT_DEVICE_CONTROL = 0x90; //设备侧控制设备列表
    private static final int FLAG_SEND_MESSAGE = 0x8a;

    /**
     * Command codes for reads; the 0xA0 to 0xAC replies carry a sub-type byte that can open a
     * multi-frame history transfer.
     */
    private static final int FLAT_START_GET_DEVICE = 0x81;
    private static final int FLAT_START_GET_DEVICE_STATE = 0x82;
    private static final int FLAT_START_GET_CURRENT_STEP = 0xA0;           //代表是解析实时步数的信息
    private static final int FLAT_START_GET_HISTORY_STEP = 0x02;      //开始读取历史中的数据操作
    private static final int FLAT_START_GET_HEART_RATE = 0xA1;         //心率
    private static final int FLAT_START_GET_ACTIVITY = 0xA3;           //活动（卡路里、运动时间、距离）
    private static final int FLAT_START_GET_ECG = 0xA2;           //ECG
    private static final int FLAT_START_GET_POWER = 0xA7;       //获取设备电量
    private static final int  FLAT_START_GET_TEMP = 0xAC; //获取体温

    //数据操作位
    public static final int FLAT_NORMAL_DATA = 0;
    /**
     * Values that flag takes to say which transfer the next continuation frames belong to, with
     * FLAT_NORMAL_DATA meaning none; FLAT_HISTORY_ECG is compared with the command byte instead.
     */
    public static final int FLAT_HISOTY_STEP = 1;                               //历史步数类型
    public static final int FLAT_HISTORY_HEART_RATE = 2;                        //历史心率类型
    public static final int FLAT_HISTORY_ACTIVITY = 3;
    public static final int FLAT_ALARM = 5;
    public static final int FLAT_HISTORY_TEMP=6;
    public static final int FLAT_HISTORY_ECG =0x55;


    //接收历史数据的步骤
    public static final int ACCEPT_HISTORY_START = 0x01;     //接收历史数据的开始
    public static final int ACCEPT_HISTORY_CONTINUME = 0x02;  //接收历史数据的持续
    public static final int ACCEPT_HISTORY_END = 0x03;     // 接收历史数据的结束

    /**
     * Shared across handler calls and created lazily; a case that has nothing to report sets it to
     * null, so that call returns null and the next call allocates a new one.
     */
    HandlerBleDataResult result;

    public static BaseDataHandler getInstance() {
        return dataHandler;
    }

    /**
     * Clears any transfer in progress, so a following frame with an unknown command ends in
     * nextRequest and is not taken as continuation data.
     */
    public void init() {
        flag = FLAT_NORMAL_DATA;
    }

    public void addDeviceCallback(DeviceCallback callback) {
        controllerDataHandler.addDeviceCallback(callback);
    }

    public void removeDeviceCallback(DeviceCallback callback) {
        controllerDataHandler.removeDeviceCallback(callback);
    }

    /**
     * Returns the controller's object, a HandlerBleDataResult, a result from a helper, or null,
     * depending on the command byte and sub-type bytes; the index checks below need frames long
     * enough for each case.
     */
    public Object handler(byte[] datas) {

        if (controllerDataHandler.isDeviceControl(datas)) {
            // Arrays.copyOf gives the controller exactly 12 bytes, cutting longer frames and
            // zero-filling shorter ones.
            byte[] frame = Arrays.copyOf(datas, 12);
            return controllerDataHandler.handlerData(frame);
        }

        //如果不是设备侧发起的数据 那就是的应用处理结果
        int cmd = datas[0] & 0x000000FF;
        if (result == null) {
            result = new HandlerBleDataResult();
        }
        switch (cmd) {
            case FLAT_HISTORY_ECG:     //心电数据
                LogUtil.d("接收心电数据");
                // Both this case and the device-control case return null.
                result = null;
                break;
            case FLAT_DEVICE_CONTROL:
                result = null;
                break;
            case FLAT_START_GET_DEVICE:     //解析设备信息
                result.data = handlerDeviceInfo(datas);
                result.isComplete = true;
                break;
            case FLAT_START_GET_DEVICE_STATE: //当设置设备状态信息，会有返回
                // Only sub-type 0x10 carries the full state; any other value is an acknowledgement
                // and gives null.
                if (datas[1] == 0x10) {
                    result.isComplete = true;
                    result.data = handlerDeviceState(datas);
                } else {
                    result = null;
                    LogUtil.d("设置设备状态");
                }
                break;
            case FLAG_SET_TIME: //设置时间状态
                result = null;
                LogUtil.d("设置时间");
                break;
            case FLAT_SET_USERINFO:  //设置个人信息基本参数
                // Sub-type 0x01 is treated as an acknowledgement and gives null; any other value
                // is parsed as user information.
                if (datas[1] != 0x01) {
                    result.isComplete = true;
                    result.data = handlerUserInfo(datas);
                } else {
                    result = null;
                }
                break;
            case FLAG_SET_ALARM:  //设置闹钟
                result.isComplete = true;
                // Sub-type 0x01 gives null; any other value opens the alarm transfer through
                // handlerAlarm, whose new incomplete result replaces the shared one.
                if (datas[1] == 0x01) {
                    result = null;
                    LogUtil.d("设置闹钟");
                } else {
                    result = handlerAlarm(datas);
                }

                break;
            case FLAG_SET_LONGSIT:   //设置久坐提醒
                // Only sub-type 0x05 carries long-sit settings; any other value gives null.
                if (datas[1] == 0x05) {
                    result.isComplete = true;
                    result.data = longsitDataHandler.handlerLongSitData(datas);
                } else {
                    result = null;
                }
                break;
            case FLAG_GET_TARGE:   //获取目标信息
                result.isComplete = true;
                if (datas[1] == 0x01) {   //设置目标信息
                    result = null;
                } else {   //获取目标信息
                    LogUtil.d("设置目标信息");
                    result.data = handlerTarge(datas);
                }

                break;
            case FLAG_GET_SLEEP:   //自动睡眠
                // result ends null in both branches, so sleep replies always return null, and
                // handlerSleep only logs.
                result.isComplete = true;
                result = null;
                if (datas[1] == 0x01) {
                    LogUtil.d("设置自动睡眠信息");

                } else {
                    handlerSleep(datas);
                }

                break;
            case FLAG_GET_NOTICE:    //通知
                LogUtil.d("设置通知");
                // Only sub-type 0x04 carries notice settings to decode.
                if (datas[1] == 0x04) {

                    result.isComplete = true;
                    result.data = handlerNotice(datas);
                } else {
                    result = null;
                }
                break;
            case FLAG_SEND_MESSAGE:   //发送消息
                result = null;
                LogUtil.d("发送消息");
                break;

            case FLAT_START_GET_POWER:    //获取电量
                result.isComplete = true;
                result.data=handlerPower(datas);
                break;

            case FLAT_START_GET_CURRENT_STEP: //实时数据
                // datas[1] selects the sub-type: 0x0d is a live step reading, 0x02 means there is
                // no history, and 0x26 opens step history. Any other value returns the shared
                // result unchanged.
                if (datas[1] == 0x0d) {
                    flag = FLAT_NORMAL_DATA;
                    result.isComplete = true;
                    result.data = healthDataHandler.handlerCurrent(datas);
                } else if (datas[1] == 0x02) {
                    LogUtil.d("无历史数据.....");
                    result.isComplete = true;
                    result.hasNext = false;
                    result.data = null;
                    result.sleepItems = null;
                    flag = FLAT_NORMAL_DATA;
                } else if (datas[1] == 0x26) {
                    LogUtil.d("*************解析A0步数历史数据信息****************");
                    // The helper keeps the opening frame; later frames have a first byte that
                    // matches no case, and because of this flag they reach
                    // healthDataHandler.receiverHistory.
                    healthDataHandler.init(datas);
                    flag = FLAT_HISOTY_STEP;
                    result.isComplete = false;
                    result.hasNext = true;
                }
                break;
            case FLAT_START_GET_HEART_RATE:
                // The settings replies, identified by datas[2] and datas[3], are tested before the
                // datas[1] sub-types, so they are recognised whatever datas[1] holds.
                if (datas[2] == 0x00 && datas[3] == 0x07) {
                    result.isComplete = true;
                    result.data = handlerHartRong(datas);
                    LogUtil.d("设置心率区间");
                } else if (datas[2] == 0x00 && datas[3] == 0x08) {
                    LogUtil.d("设置心率自动检测开关");
                    result.isComplete = true;
                    if (datas[4] == 0x01) {
                        result.data = true;
                    } else {
                        result.data = false;
                    }
                } else if (datas[1] == 0x05) {
                    flag = FLAT_NORMAL_DATA;
                    result.isComplete = true;
                    result.data = healthHrDataHandler.handlerCurrent(datas);
                } else if (datas[1] == 0x02) {
                    // datas[3] 0x03 or 0x04 acknowledges a detection setting: the call returns
                    // null while the shared result keeps isComplete true for the next call.
                    if (datas[3] == 0x03 || datas[3] == 0x04) {
                        result.isComplete = true;
                        LogUtil.d("设置心率检测成功....");
                        return null;
                    }
                    LogUtil.d("无历史心率数据.....");
                    result.isComplete = true;
                    result.hasNext = false;
                    result.data = null;
                    result.sleepItems = null;
                    flag = FLAT_NORMAL_DATA;
                } else {
                    //解析心率历史数据
                    LogUtil.d("解析心率历史数据.....");
                    // Any other shape opens heart-rate history; the returned result is neither
                    // complete nor hasNext, and later frames go to healthHrDataHandler through
                    // hanlderHistory.
                    healthHrDataHandler.init(datas);
                    flag = FLAT_HISTORY_HEART_RATE;
                    result.isComplete = false;
                    result.hasNext = false;
                    return result;
                }
                break;
            case FLAT_START_GET_ECG:
                LogUtil.d("心电数据");
                result.isComplete = true;
                // The ECG frame goes to ecgDataHandler and the call returns null.
                result = null;
                 ecgDataHandler.handler(datas);
                break;
            case FLAT_START_GET_ACTIVITY:   //活动
                // The activity helper decides completion itself; while it reports incomplete, flag
                // stays FLAT_HISTORY_ACTIVITY so that further frames return to it.
                result = activityDataHandler.handlerActivity(datas);
                LogUtil.d("是否完成:"+ result.isComplete);
                if (!result.isComplete) {
                    flag = FLAT_HISTORY_ACTIVITY;
                }else{
                    flag=FLAT_NORMAL_DATA;
                }
                break;
            case FLAT_START_GET_TEMP:  //体温


                // datas[3] selects the temperature sub-command: 0x00 is the current reading, 0x01
                // is history and 0x06 is a test result; other values return the shared result
                // unchanged.
                if(datas[3]==0x00){
                    LogUtil.d("获取当前体温");
                    flag=FLAT_NORMAL_DATA;
                    result.isComplete = true;
                    result.data =tempDataHandler.getCurrentTemp(datas);
                }else if(datas[3]==0x01){
                    LogUtil.d("获取历史体温记录");
                    // datas[1] equal to 2 means no history records remain, so the transfer is
                    // closed and flag is reset.
                    if(datas[1]==2){ //没有历史数据了
                        result = noTempData();
                    }else { //有历史数据
                        result = handleHistoryTemp(datas);
                    }
                }else if(datas[3]==0x06){
                    result.isComplete=true;
                    result.data=tempDataHandler.handTempTest(datas);
                }
                break;
            default:
                // Frames with no known command byte are read as continuation data for whatever
                // transfer flag names.
                result = hanlderHistory(datas);
                break;
        }
        return result;
    }

    /**
     * A new result that is complete with no next frame, and flag reset so later unknown frames are
     * not sent to the temperature helper.
     */
    private HandlerBleDataResult noTempData(){
      LogUtil.d("没有温度历史数据了");
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = true;
        result.hasNext = false;
        flag = FLAT_NORMAL_DATA;
        return result;
    }

//解析心率区间
    private HeartRateInterval handlerHartRong(byte[] datas) {
        return healthDataHandler.setHeartRong(datas);
    }

    private TempDataHandler tempDataHandler = new TempDataHandler();
    //解析历史体温数据
    private HandlerBleDataResult handleHistoryTemp(byte[] datas){
      // The opening frame is handed to the helper and flag is set, so that later frames reach
      // tempDataHandler.receiverHistory.
      tempDataHandler.init(datas);
      flag=FLAT_HISTORY_TEMP;
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = false;
        result.hasNext = false;
        return result;
    }
    /**
     * 接收设备的历史数据
     *
     * @param datas
     * @return
     */
    private HandlerBleDataResult hanlderHistory(byte[] datas) {
        // Dispatches on flag, not on the frame's first byte, because continuation frames carry no
        // command code of their own.
        if (result == null) {
            result = new HandlerBleDataResult();
        }
        switch (flag) {
            case FLAT_HISOTY_STEP:               //A0历史数据
                LogUtil.d("接收步数历史数据");
                result = healthDataHandler.receiverHistory(datas);
                break;
            case FLAT_HISTORY_HEART_RATE: //A1历史数据
                LogUtil.d("接收心率历史数据");
                HandlerBleDataResult bleDataResult = healthHrDataHandler.receiverHistory(datas);
                // When the heart-rate helper yields no data, the previous shared result is kept,
                // so the caller sees that result again and not an empty one.
                if (bleDataResult.data != null) {
                    result = bleDataResult;
                }
                break;
            case FLAT_HISTORY_ACTIVITY: //A3历史数据
                LogUtil.d("接收活动历史数据");
                result = activityDataHandler.receiverHistory(datas, this);
                break;
            case FLAT_HISTORY_TEMP:    //体温历史数据
                result = tempDataHandler.receiverHistory(datas);
                break;
            case FLAT_ALARM:             //闹钟
                LogUtil.d("接收闹钟数据");
                result = alarmDataHandler.receiverData(datas);
                break;
            default:
                LogUtil.d("接收其他的数据");
                // With no transfer active, an unrecognised frame is closed off as complete.
                result = nextRequest();
                break;
        }
        return result;
    }

    /**
     * Builds a result that is complete with no next frame, and resets flag to FLAT_NORMAL_DATA.
     */
    private HandlerBleDataResult nextRequest() {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = true;
        result.hasNext = false;
        flag = FLAT_NORMAL_DATA;
        return result;
    }


    /**
     * 解析设备状态
     *
     * @param datas
     * @return
     */
    private DeviceState handlerDeviceState(byte[] datas) {
        // Copies bytes 3 to 12 unchanged into DeviceState, one byte per setting, so the frame
        // needs at least 13 bytes; no value is range-checked.
        DeviceState deviceState = new DeviceState();
        byte screenLight = datas[3];
        byte screenTime = datas[4];
        byte theme = datas[5];
        byte language = datas[6];
        byte unit = datas[7];
        byte timeFormat = datas[8];
        byte upHander = datas[9];
        byte isMusic = datas[10];
        byte isNotice = datas[11];
        byte handHabits = datas[12];
        deviceState.screenLight = screenLight;
        deviceState.screenTime = screenTime;
        deviceState.theme = theme;
        deviceState.language = language;
        deviceState.unit = unit;
        deviceState.timeFormat = timeFormat;
        deviceState.upHander = upHander;
        deviceState.isMusic = isMusic;
        deviceState.isNotice = isNotice;
        deviceState.handHabits = handHabits;

        return deviceState;
    }

    //解析电量信息
    private int handlerPower(byte[] datas){
     LogUtil.d("*************解析电量信息****************");

        // The value starts at byte 3, so the frame needs at least 4 bytes, otherwise content[0]
        // throws.
        byte[] content = Arrays.copyOfRange(datas, 3, datas.length);
        int value = 0;
        // 0xFF gives -1; any other byte is capped at 100 as a signed value. For example, 0x50
        // gives 80 and 0x7F gives 100, while 0x80 to 0xFE compare as negative and come back
        // negative.
        if(content[0]==(byte)0xff){
            value=-1;
        }else {
            value= Math.min(content[0],100);
        }
        return  value;
    }
    /**
     * 解析闹钟
     *
     * @param datas
     * @return
     */
    private HandlerBleDataResult handlerAlarm(byte[] datas) {
        LogUtil.d("*************解析闹钟信息****************");
        // The helper keeps the opening alarm frame; flag FLAT_ALARM sends the following frames to
        // alarmDataHandler.receiverData, and hasNext true marks that more are expected.
        alarmDataHandler.initData(datas);
        flag = FLAT_ALARM;
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.isComplete = false;
        result.hasNext = true;
        return result;
    }

    /**
     * 解析用户信息
     *
     * @param datas
     * @return
     */
    private UserBean handlerUserInfo(byte[] datas) {
        LogUtil.d("*************解析个人信息****************");

        UserBean userBean = new UserBean();
        // Frame layout: sex at byte 3, age at byte 4, height at bytes 5 and 6, weight at bytes 7
        // and 8, and step distance at byte 9.
        int age = ByteDataConvertUtil.Byte2Int(datas[4]);
        int sex = ByteDataConvertUtil.Byte2Int(datas[3]);
        int height = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(datas, 5, 7));
        int weight = ByteDataConvertUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 9));
        int step = ByteDataConvertUtil.Byte2Int(datas[9]);
        userBean.setAge(age);       //年龄
        userBean.setGender(sex);    //性别
        userBean.setHeight(height); //身高
        userBean.setWeight(weight); //体重
        userBean.setStepDistance(step); //步距
        return userBean;
    }

    /**
     * 解析目标信息
     *
     * @param datas
     * @return
     */
    private Goal handlerTarge(byte[] datas) {
        LogUtil.d("*************解析目标信息****************");
        return targeDataHandler.handlerTargeData(datas);
    }

    /**
     * 解析自动睡眠数据
     *
     * @param datas
     */
    private void handlerSleep(byte[] datas) {
        LogUtil.d("*************解析自动睡眠信息****************");
    }

    /**
     * 解析通知数据
     *
     * @param datas
     * @return
     */
    private AppNotice handlerNotice(byte[] datas) {
        LogUtil.d("*************解析通知****************");
        return noticeDataHandler.handlerNoticeData(datas);
    }

    /**
     * 解析设备信息
     *
     * @param data
     */
    private BLEDevice handlerDeviceInfo(byte[] data) {
        LogUtil.d("*************解析设备信息****************");
        // Bytes 3 to 10 form an eight-byte product name, decoded with the platform default
        // charset; any padding bytes stay in the string.
        String productName = new String(Arrays.copyOfRange(data, 3, 11));
        LogUtil.d("deviceBand:" + productName);
        StringBuilder hardwareVersionName = new StringBuilder();
        byte[] hardwareVersion = Arrays.copyOfRange(data, 11, 13);
        hardwareVersionName.append(hardwareVersion[0] & 0xFF);
        hardwareVersionName.append(".");
        // The minor byte is written with a "0." prefix when it is below 10. For example, bytes 1
        // and 5 give "1.0.5", while bytes 1 and 12 give "1.12".
        if ((hardwareVersion[1] & 0xFF) < 10) {
            hardwareVersionName.append("0.");
            hardwareVersionName.append(hardwareVersion[1] & 0xFF);
        } else {
            hardwareVersionName.append(hardwareVersion[1] & 0xFF);
        }

        StringBuilder mac = new StringBuilder();
        // Bytes 13 to 18 hold the six address bytes, written as hex pairs joined by colons, for
        // example "AA:BB:CC:DD:EE:FF".
        byte[] deviceData = Arrays.copyOfRange(data, 13, 19);
        for (byte datum : deviceData) {
            // Two hex digits each. For example, byte 0x0A appears as "0A".
            mac.append(String.format("%02X", datum & 0xFF));
            mac.append(":");
        }
        // Removes the colon appended after the sixth byte; the loop always runs six times, so
        // there is always one to remove.
        mac.deleteCharAt(mac.length() - 1);
        BLEDevice bleDevice = new BLEDevice();
        bleDevice.mDeviceAddress = mac.toString();
        bleDevice.mDeviceProduct = productName;
        bleDevice.mDeviceVersion = hardwareVersionName.toString();

        return bleDevice;
    }

   /**
    * Receives device-initiated frames before any command decoding; the callbacks registered
    * through addDeviceCallback and removeDeviceCallback are kept here.
    */
   DeviceControllerDataHandler controllerDataHandler=new DeviceControllerDataHandler();
}
