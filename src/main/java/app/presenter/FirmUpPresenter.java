/*
 * Runs the firmware upgrade flow for the connected device. It checks network and BLE state, asks a
 * version service whether an upgrade exists, downloads the image and streams it over BLE,
 * reporting each step to FirmUpFragment. start(), or onConnected() once the network returns, leads
 * to checkVersion; the page then calls downloadFirmware, whose success path runs handleDownload
 * and then beginBleUpgrade. beginBleUpgrade parses the image header and sends connection
 * parameters; 200 ms later, on the main thread, startProgramming sends the header and launches a
 * sender thread and a timer. The sender thread calls writeNextPacket until the volatile writing
 * flag is cleared, which happens on completion, on a write failure and in stop(), which also sets
 * stopped so late network callbacks leave the page alone.
 */
package app.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import app.battery.util.BatteryBleHelper;
import app.battery.util.ByteShortUtil;
import app.battery.util.LogHelper;
import app.battery.util.NetworkManager;
import app.battery.util.PrefsHelper;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.bean.ImgHdr;
import com.dc.battery.monitor2.fragment.FirmUpFragment;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.ToastHelper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FirmUpPresenter implements NetworkManager.ConnectionListener {
    private FirmUpFragment view;
    /**
     * Fixed-size buffer that receives the downloaded image; firmwareData points at this same
     * array, not a copy.
     */
    private final byte[] fileBuffer = new byte[Constants.FILE_BUFFER_SIZE];
    /**
     * Header fields are parsed from the image in beginBleUpgrade and sent in startProgramming;
     * state.reset() reads len from here, so parsing must happen first.
     */
    private ImgHdr imgHdr = new ImgHdr();
    /**
     * Volatile because the sender thread reads it while the main thread and network callbacks
     * clear it; clearing it is the only way WriteLoop ends.
     */
    private volatile boolean writing = false;
    /**
     * Created for each upgrade in startProgramming; stop() calls stopTimers only when a timer
     * exists.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    // 记录升级状态
    private UpgradeState state = new UpgradeState();
    private class UpgradeState {
        // 偏移值
        int offset = 0;
        // 当前升级到的包
        short index = 0;
        // 分包总数
        short total = 0;
        // 耗时
        int elapsedMs = 0;

        // 重置升级状态，初始化升级参数
        void reset() {
            // 固件数据的偏移值归零
            offset = 0;
            // index索引归零
            index = 0;
            // 耗时归零
            elapsedMs = 0;
            // 计算分包总数数量  升级文件长度除以4
            total = (short) (imgHdr.len / 4);
        }
    }
    /**
     * Reused for every block: bytes 0–1 hold the packet index, low byte first, and the rest
     * receives image data copied from firmwareData.
     */
    private final byte[] packet = new byte[Constants.OAD_BUFFER_SIZE];
    // 最近一次上报的进度百分比
    private int lastPercent;
    private byte[] firmwareData;
    /**
     * The pending 200 ms delayed start, kept so a second beginBleUpgrade or stop() can dispose of
     * it before startProgramming runs.
     */
    private Disposable writeDisposable;
    // stop() 之后不再回调页面
    private boolean stopped;

    /**
     * Every SEND_INTERVAL ms the thread sends up to BLOCKS_PER_CONNECTION packets in a row. The
     * loop checks writing before each packet, so a failure in the middle of a burst skips the
     * rest; the non-short-circuit & gives the same result as && for these booleans.
     */
    private class WriteLoop implements Runnable {
        public void run() {
            while (writing) {
                try {
                    //发送线程延时  20ms发一次
                    Thread.sleep(Constants.SEND_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop carries on; only the writing flag
                    // ends it.
                    e.printStackTrace();
                }
                // 每轮连续发送4个包
                for (int i = 0; (i < Constants.BLOCKS_PER_CONNECTION) & writing; i++) {
                    writeNextPacket();
                }
            }
        }
    }

    /**
     * Adds TIMER_INTERVAL to elapsedMs on each tick, on the Timer's own thread, counting time
     * since programming began.
     */
    private class ProgressTask extends TimerTask {
        public void run() {
            state.elapsedMs += Constants.TIMER_INTERVAL;
        }
    }

    public FirmUpPresenter(FirmUpFragment view) {
        this.view = view;
    }

    private void handleDownload(Response<File> response) {
        // A null body means no file was saved, so the flow stops here and leaves the loading
        // dialog open.
        if (response.body() == null) {
            return;
        }

        try (InputStream inputStream = new FileInputStream(response.body())) {
            // A single read fills at most FILE_BUFFER_SIZE bytes; the returned count is only
            // logged, and later steps index into the whole buffer.
            int read = inputStream.read(fileBuffer, 0, fileBuffer.length);
            LogHelper.log(0, "FirmUpPresenter", "升级文件的长度 " + read);
            firmwareData = fileBuffer;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After the file is read, the loading dialog closes, the page switches to its upgrade
        // state and the BLE transfer begins.
        view.dismissDialog();
        view.startUpgrade();
        // 开启升级
        beginBleUpgrade();
    }

    private void checkVersion() {
        // Without a live BLE link and a current device, the page gets a not-connected toast and no
        // request is sent.
        if (!BleService.connected || BleService.currentDevice == null) {
            view.dismissDialog();
            Toast toast = ToastHelper.getToast(view.getContext());
            toast.setText(view.getString(R.string.not_connect));
            toast.show();
            return;
        }

        String ptype;
        // The product type depends on the device's BLE name: "Battery Tracker" maps to bm2lius,
        // and any other or empty name maps to bm2.
        if (TextUtils.isEmpty(BleService.currentDevice.bleName)) {
            ptype = "bm2";
        } else {
            ptype = BleService.currentDevice.bleName.equals("Battery Tracker") ? "bm2lius" : "bm2";
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mac", BatteryBleHelper.getLastMacAddress(view.getContext()));
            params.put("vflag", String.valueOf(BleService.firmwareFlag));
            params.put("vm", BleService.bleVersion);
            params.put("method", "queryFirmUpgrade");

            String lang = "cn";
            // Only an English locale yields "en"; every other language asks for "cn".
            if (view.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                lang = "en";
            }
            params.put("lang", lang);
            params.put("ptype", ptype);

            // Both callbacks return early once stop() has set stopped, because the page may no
            // longer want updates.
            OkGo.<String>post("http://api.firmware.example:8080/v1/versionInterface?").tag(this).params(params).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (stopped) {
                        return;
                    }
                    view.dismissDialog();
                    view.showInfoFailed();
                }

                @Override
                public void onSuccess(Response<String> response) {
                    if (stopped) {
                        return;
                    }
                    LogHelper.log(0, "FirmUpPresenter", "校验固件升级成功：" + response.body());
                    view.dismissDialog();
                    FirmUpResponse firmUpResponse = new Gson().fromJson(response.body(), FirmUpResponse.class);
                    // An upgrade is offered only when the response has data with a non-empty url;
                    // otherwise the page shows its no-upgrade state.
                    if (firmUpResponse.data != null && !TextUtils.isEmpty(firmUpResponse.data.url)) {
                        view.showUpgradeInfo(firmUpResponse.data);
                    } else {
                        view.showNoUpgrade();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request only closes the loading dialog; no
            // error message is shown.
            e.printStackTrace();
            view.dismissDialog();
        }
    }

    @Override
    public void onConnected() {
        view.showLoading();
        checkVersion();
    }

    public void start() {
        // When offline, it shows a toast and registers for connectivity, so onConnected can run
        // the same check later; when online, it checks right away.
        if (!NetworkManager.isNetworkAvailable(view.getContext())) {
            Toast.makeText(view.getContext(), view.getString(R.string.net_disable), Toast.LENGTH_SHORT).show();
            NetworkManager.getInstance().addListener(view.getContext(), this);
            return;
        }
        view.showLoading();
        checkVersion();
    }

    public void downloadFirmware(String url) {
        LogHelper.log(0, "FirmUpPresenter", "downloadUpFile-升级文件地址：" + url);
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(BMApplication.filePath, Constants.UPGRADE_FILE_NAME) {
                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        if (stopped) {
                            return;
                        }
                        view.dismissDialog();
                        view.showDownloadFailed();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (stopped) {
                            return;
                        }
                        handleDownload(response);
                    }
                });
    }


    /**
     * 【2】
     * 写入下一个数据
     * index=0 为首包
     * index!=0 其它包， 包含的数据量为16
     */
    private void writeNextPacket() {
        // Returns at once for calls that come after a failure or stop within the same burst.
        if (!writing) {
            return;
        }
        boolean result = true;
        String errorMsg = "";
        // Packets go out while index < total; the call after the last packet takes the else
        // branch, which ends the loop and stops the timers.
        if (state.index < state.total) {
            writing = true;
            //高低字节存放索引   需解析
            packet[0] = ByteShortUtil.lowByte(state.index);
            packet[1] = ByteShortUtil.highByte(state.index);

            // 从固件数据的偏移值开始，复制16个字节到packet中
            System.arraycopy(firmwareData, state.offset, packet, 2, Constants.OAD_BLOCK_SIZE);

            try {
                // A packet whose last three bytes are all zero ends the upgrade as a failure
                // before it is sent.
                if (packet[packet.length - 1] == 0 && packet[packet.length - 2] == 0 && packet[packet.length - 3] == 0) {
                    writing = false;
                    view.showUpgradeFailed();
                    stopTimers();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发送升级的数据包
            LogHelper.log(0, "FirmUpPresenter", "发送升级蓝牙的数据: " + BatteryBleHelper.toHexString(packet));
            // A false return ends the loop and is reported below as a GATT write failure.
            result = BatteryBleHelper.writeOtaBytes(packet);
            // On success, index and offset advance, and progress is reported only when the whole
            // percent changes. With total 1024, packet 10 gives 10*100/1024 = 0 and packet 11
            // gives 1, so updateProgress fires. The short values are promoted to int, so index*100
            // cannot overflow.
            if (!result) {
                writing = false;
                errorMsg = "GATT writeCharacteristic failed\n";
            } else {
                // 索引自加
                state.index++;
                // 固件偏移+16
                state.offset += Constants.OAD_BLOCK_SIZE;
                // 进度百分比变化时才更新
                if (lastPercent != state.index * 100 / state.total) {
                    //最后等于当前* 100除以全部
                    lastPercent = state.index * 100 / state.total;
                    //页面显示当前进度条百分比
                    view.updateProgress(state.index * 100 / state.total);
                }
                //升级完成
                if (state.index == state.total) {
                    // The finish callback and the saved upgrade_time come as soon as the last
                    // packet is written, before its write confirmation is awaited.
                    view.onUpgradeFinished();
                    PrefsHelper.getInstance(view.getContext()).put("upgrade_time", System.currentTimeMillis());
                }
                // Each packet waits up to GATT_WRITE_TIMEOUT for its write to finish, so packets
                // go out one at a time; a timeout ends the loop.
                result = BatteryBleHelper.waitForWrite(Constants.GATT_WRITE_TIMEOUT, BleService.currentDevice);
                if (!result) {
                    writing = false;
                    errorMsg = "GATT write timeout\n";
                }
            }
        } else {
            // Reached on the call after the last packet. With total 0 it is reached on the first
            // call, so the percent math never divides by zero.
            LogHelper.log(0, "FirmUpPresenter", "------成功------");
            writing = false;
            state.index = 0;
            stopTimers();
        }
        // Write failures and timeouts both end here: the error is logged at level 3, the page
        // shows a failure and the timers stop.
        if (!result) {
            LogHelper.log(3, "FirmUpPresenter", "文件升级失败：     " + errorMsg);
            view.showUpgradeFailed();
            stopTimers();
        }
    }

    /**
     * 【1】
     * 设置连接参数
     */
    private void setConnectionParameters() {
        // Eight bytes, each 16-bit value low byte first: the connection interval twice, two zero
        // bytes, then the supervision timeout.
        byte[] setParams = {
                ByteShortUtil.lowByte(Constants.OAD_CONN_INTERVAL),
                                ByteShortUtil.highByte(Constants.OAD_CONN_INTERVAL),
                ByteShortUtil.lowByte(Constants.OAD_CONN_INTERVAL),
                                ByteShortUtil.highByte(Constants.OAD_CONN_INTERVAL),
                0x00, 0x00,
                ByteShortUtil.lowByte(Constants.OAD_SUPERVISION_TIMEOUT),
                                ByteShortUtil.highByte(Constants.OAD_SUPERVISION_TIMEOUT),
        };
        LogHelper.log(0, "FirmUpPresenter", "setConnectionParameters: "+BatteryBleHelper.toHexString(setParams));
        BatteryBleHelper.writeOtaBytes(setParams);
    }

    /**
     * 【3】
     * 开始编程写入
     */
    private void startProgramming() {
        // Set before the sender thread starts, so its while loop runs.
        writing = true;
        //按照升级文件格式组包  12字节
        final byte[] imgInfo = new byte[12];
        imgInfo[0] = ByteShortUtil.lowByte(imgHdr.ver);
        imgInfo[1] = ByteShortUtil.highByte(imgHdr.ver);
        //长度
        imgInfo[2] = ByteShortUtil.lowByte(imgHdr.len);
        imgInfo[3] = ByteShortUtil.highByte(imgHdr.len);
        //复制 4个字节
        System.arraycopy(imgHdr.uid, 0, imgInfo, 4, 4);
        LogHelper.log(0, "FirmUpPresenter", "startProgramming: "+ BatteryBleHelper.toHexString(imgInfo));
        //发送版本号以及升级文件长度
        BatteryBleHelper.writeUpgradeBytes(imgInfo, BleService.currentDevice, view.getContext());

        //重置参数
        state.reset();
        //数据发送线程
        new Thread(new WriteLoop()).start();

        // 启动定时器，监测升级过程
        timer = new Timer();
        timerTask = new ProgressTask();
        // The timer starts with no delay and ticks every TIMER_INTERVAL ms at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 0, Constants.TIMER_INTERVAL);
    }

    private void stopTimers() {
        state.index = 0;
        // Cancelling the Timer ends its thread, purge drops cancelled tasks, and the task itself
        // is cancelled and cleared.
        timer.cancel();
        timer.purge();
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
    }

    /**
     * 开始升级
     */
    private void beginBleUpgrade() {
        // 升级文件的版本(imgHdr.ver) 取自固件数据(firmwareData)的第 4,5个字节
        imgHdr.ver = ByteShortUtil.combineToShort(firmwareData[5], firmwareData[4]);
        // 升级文件的长度(imgHdr.len) 取自固件数据(firmwareData)的第 6,7个字节
        imgHdr.len = ByteShortUtil.combineToShort(firmwareData[7], firmwareData[6]);
        //文件类型 版本为奇数 B 偶数 A
        imgHdr.imgType = (imgHdr.ver & 1) == 1 ? 'B' : 'A';
        // Example: a version of 5 is odd, so imgType is 'B'; a version of 4 gives 'A'. The type is
        // only logged here.
        LogHelper.log(0, "FirmUpPresenter", "upgradeFile: " + imgHdr.imgType);
        LogHelper.log(0, "FirmUpPresenter", "升级文件: " + BatteryBleHelper.toHexString(firmwareData));
        // Bytes 8–11 of the image become the uid, so the header fields come from its first 12
        // bytes.
        System.arraycopy(firmwareData, 8, imgHdr.uid, 0, 4);
        LogHelper.log(0, "FirmUpPresenter", "upgradeFile: 开始蓝牙升级");
        // Connection parameters go out first; programming starts only after the 200 ms delay
        // below.
        setConnectionParameters();

        // A delayed start still pending from an earlier call is disposed of, so only one
        // startProgramming runs.
        if (writeDisposable != null && !writeDisposable.isDisposed()) {
            writeDisposable.dispose();
        }

        // The delay runs on the io scheduler, and startProgramming runs on the main thread.
        writeDisposable = Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        startProgramming();
                    }
                });
    }

    /**
     * Ends what this presenter started: the connectivity listener, page callbacks, the sender
     * loop, a pending delayed start and the timers.
     */
    public void stop() {
        NetworkManager.getInstance().removeListener(view.getContext());
        // 取消未完成的请求、延时启动、发送线程和定时器
        stopped = true;
        // Clearing writing makes the sender thread exit after its current sleep or packet.
        writing = false;
        if (writeDisposable != null) {
            writeDisposable.dispose();
        }
        if (timer != null) {
            stopTimers();
        }
    }
}
