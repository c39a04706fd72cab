/*
 * Constants shared across the app, kept as interface fields that are implicitly public static
 * final. They cover event type codes, two test status codes, BLE transfer timing and buffer sizes,
 * command byte arrays, service endpoints, a per-version tip key, synchronize modes and OAD
 * firmware-image sizes.
 */
package com.dc.battery.monitor2.bean;

import com.blankj.utilcode.util.AppUtils;

public interface Constants {
    /**
     * Event type codes lie in the 20001–20032 range and are all distinct, so a switch on a message
     * type can tell them apart.
     */
    int BLE_STATE = 20001;
    int PARSE_CRANK_DATA_COMPLETE = 20002;
    int CHARGE_TEST_STEP = 20003;
    int BATTERY_POWER_TEST_RESULT = 20004;
    int STOP_SYNCHRONIZE = 20006;
    int NEAR_SCAN = 20008;
    int CHANGE_CURRENT_BATTERY = 20010;
    int SYNCHRONIZE_START = 20012;
    int SYNCHRONIZE_PROGRESS = 20013;
    int SYNCHRONIZE_END = 20014;
    int DISMISS_WAIT_DIALOG = 20015;
    int REFRESH_RECORDS_DATA = 20016;
    int REFRESH_HISTORY_DATA = 20017;
    int BLE_CAN_UPGRADE = 20018;
    int GET_HISTORY_VOLT_FAIL = 20019;
    int DO_COMPATIBILITY = 20021;
    int MODIFY_BATTERY_NAME = 20022;
    int PIRACY_TIP = 20023;
    int START_SCAN_MANAGE = 20025;
    int STOP_SCAN_MANAGE = 20026;
    int BLUETOOTH_OFF = 20027;
    int BLUETOOTH_ON = 20028;
    int UPLOAD_LOG = 20030;
    int LOCATION_RESTART = 20032;

    int CHARGE_TEST_NONE = 302;
    int FIRST_CHARGE_TEST_REPLY = 301;

    int BLOCKS_PER_CONNECTION = 4;
    long SEND_INTERVAL = 20;
    int GATT_WRITE_TIMEOUT = 400;
    /**
     * 0x40000 = 262144 bytes, which is 256 KiB.
     */
    int FILE_BUFFER_SIZE = 0x40000;

    /**
     * Negative literals are needed because Java bytes are signed; each stands for its unsigned
     * value minus 256.
     */
    byte[] SPARKING_CMD = {-26, 1};     //点火
    byte[] FIRST_CHARGE_TEST = {-31};    //恒流测试
    byte[] SECOND_CHARGE_TEST = {-30};    //快充测试
    byte[] GET_VOLTAGE_COUNT = {-25, 1};
    byte[] GENUINE_CMD = {-27, 2};     //正品认证

    String TYPE_CODE = "YOUR_TYPE_CODE";

    String URL_FIRMWARE_UPGRADE_CHECK = "http://api.vendor.example:8080/v1/versionInterface?";

    String MAC_INFO = "http://api.vendor.example:8080/v1/deviceInterface?";

    String CHECK_MAC = "http://api.vendor.example:8080/v1/deviceInterface?";

    String UPLOAD_FEEDBACK_URL = "http://api.vendor.example:8080/v1/reportInterface?";

    long TIMER_INTERVAL = 1000L;

    /**
     * The key holds a suffix from AppUtils.getAppVersionCode(), so it differs for each value that returns.
     */
    String FIRST_TIP_SOFTWARE = "FIRST_TIP_SOFTWARE_" + AppUtils.getAppVersionCode();

    /**
     * Three synchronize modes, numbered 1 to 3.
     */
    int SYNCHRONIZE_FOR_FIRST = 0x01;
    int SYNCHRONIZE_FOR_RECORDS = 0x02;
    int SYNCHRONIZE_FOR_HISTORY = 0x03;


    // Minimal OAD block size
    int OAD_BLOCK_SIZE = 16;
    // OAD image header size
    int OAD_IMG_HDR_SIZE = 8;
    // ROM HAL: Internal Files Defines
    int HAL_FLASH_WORD_SIZE = 4;
    // OAD write size
    int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
    // OAD requested connection interval (n * 1.25ms)
    short OAD_CONN_INTERVAL = 12;
    // OAD supervision timeout value (n * 10ms)
    short OAD_SUPERVISION_TIMEOUT = 50;

    String UPGRADE_FILE_NAME = "bm_upgrade.bin";

    String LATEST_LOGS_PATH = "/latest_bm2_logs.txt";
}
