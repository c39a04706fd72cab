package app.view.callback;

public interface UpgradeView {

    void onProgress(int progress);

    void onFinished();

    void onError(String errorMessage);

    void onFirmwareReady();
}
