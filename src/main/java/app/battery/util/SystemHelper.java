/*
 * Collects static Android helpers: the background-service notification and its tap intent,
 * Bluetooth state and enable requests, a guarded BleService start, and image preview and picking
 * with compression. buildNotification uses createMainPendingIntent, startBleService uses
 * isServiceRunning, and openPictureSelector plugs in the nested ImageCompressEngine. The class
 * holds no state; each call reads the system or library it wraps.
 */
package app.battery.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import cc.shinichi.library.ImagePreview;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.luck.picture.lib.animators.AnimationType;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.utils.DateUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import engine.ImageLoaderEngine;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class SystemHelper {

    /**
     * 构建通知
     *
     * @param context Context
     * @return 后台运行的前台服务通知
     */
    public static Notification buildNotification(Context context) {
        // PRIORITY_MIN applies before O. From O onward, the channel's IMPORTANCE_MIN governs
        // instead, under the id package name plus ".Service". Creating the channel on every call
        // reuses that id, so repeated builds do not add channels.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(createMainPendingIntent(context));
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setSmallIcon(R.mipmap.logo_small);
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(context.getString(R.string.run_on_background));
        builder.setStyle(style);
        builder.setColor(context.getResources().getColor(R.color.app_logo_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + ".Service", context.getString(R.string.ble_service_title), NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            channel.setBypassDnd(true);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            builder.setChannelId(context.getPackageName() + ".Service");
        }
        return builder.build();
    }

    /**
     * Tapping opens MainActivity and resets its task if needed. Request code 0 makes every call
     * address the same PendingIntent. From S onward a mutability flag is mandatory, hence
     * FLAG_IMMUTABLE there; earlier versions use FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent createMainPendingIntent(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The argument is used as milliseconds since the epoch and only the seconds field is
     * formatted, so 65000 gives "05" and results wrap every minute.
     */
    public static String formatSecond(long second) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern("ss");
        return format.format(new Date(second));
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Compares the fully qualified class name with each running service. From O onward
     * getRunningServices reports only the caller's own services, which is enough for BleService.
     */
    private static boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) BMApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.size() == 0)
            return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            String cls = info.service.getClassName();
            if (serviceName.equals(cls))
                return true;
        }
        return false;
    }

    /**
     * index selects which entry of list is shown first; a click on the image or the close button
     * dismisses the preview.
     */
    public static void openPreview(Context context, int index, List<String> list) {
        ImagePreview
                .getInstance()
                .setContext(context)
                .setIndex(index)
                .setImageList(list)
                .setEnableClickClose(true)
                .setShowIndicator(true)
                .setShowCloseButton(true)
                .start();
    }

    /**
     * Opens an image-only gallery. Selection mode is SINGLE when maxNum is 1, returning at once
     * through isDirectReturnSingle, and MULTIPLE otherwise; at least one pick is required.
     * sourceList marks earlier picks as selected, and compression is delegated to
     * ImageCompressEngine.
     */
    public static void openPictureSelector(Activity activity, int maxNum, List<LocalMedia> sourceList, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageLoaderEngine.createEngine())
                .setCompressEngine(new ImageCompressEngine())
                .setLanguage(LanguageConfig.ENGLISH)
                .isPageStrategy(false)
                .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)// 列表动画效果
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .setMaxSelectNum(maxNum)// 最大图片选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .isEmptyResultReturn(false)//在点击确定按钮，没有选中媒体的情况下，是否直接返回：false——否；true——是
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                .setSelectionMode(maxNum == 1 ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)// 多选 or 单选
                .isDirectReturnSingle(true)
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isDisplayCamera(true)// 是否显示拍照按钮
                .isPreviewZoomEffect(true)// 图片列表点击 缩放效果
                .isCameraRotateImage(true)// 拍照旋转图片
                .isGif(false)// 是否显示gif图片
                .isOpenClickSound(false)// 是否开启点击声音
                .setSelectedData(sourceList)// 传入已选图片
                .forResult(listener);
    }

    /**
     * 使能蓝牙
     *
     * @return 是否已发起开启蓝牙
     */
    public static boolean enableBluetooth() {
        // On S and later the method launches the system enable dialog, and only when
        // BLUETOOTH_CONNECT is granted; true then means the dialog was started, not that Bluetooth
        // is on. Earlier versions call adapter.enable() directly, whose result says whether
        // switching on began.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(BMApplication.appContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                return true;
            }
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            return adapter.enable();
        return false;
    }

    /**
     * Starts BleService only when it is not already running. On O and later it uses
     * startForegroundService, which obliges the service to call startForeground promptly. Any
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public static void startBleService(Context context) {
        try {
            if (!isServiceRunning(BleService.class.getName())) {
                Intent intent = new Intent(context, BleService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses each picked image with Luban and reports one result per source through call,
     * keyed by the original source string.
     */
    private static class ImageCompressEngine implements CompressFileEngine {

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            // ignoreBy(100) sets the size below which Luban leaves a file uncompressed.
            Luban.with(context)
                    .load(source)
                    .ignoreBy(100)
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String source) {
                            // Keeps the source extension from the last dot and falls back to
                            // ".jpg". For example, a source ending in "photo.png" gets the name
                            // from getCreateFileName("CMP_") plus ".png".
                            int indexOf = source.lastIndexOf(".");
                            String postfix = indexOf != -1 ? source.substring(indexOf) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    })
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String source) {
                            // && binds tighter than ||, so this reads as (image and not http) or
                            // not GIF. Any non-GIF source is compressed; a GIF is compressed only
                            // when it is recognized as an image and is not an http url.
                            return PictureMimeType.isUrlHasImage(source)
                                    && !PictureMimeType.isHasHttp(source)
                                    || !PictureMimeType.isUrlHasGif(source);
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            if (call != null) {
                                // Reports the compressed file's absolute path against its original
                                // source.
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            if (call != null) {
                                // A failed compression reports null for that source instead of
                                // throwing.
                                call.onCallback(source, null);
                            }

                        }
                    }).launch();
        }
    }
}
