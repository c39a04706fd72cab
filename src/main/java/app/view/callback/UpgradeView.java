/*
 * Callbacks a view implements to follow an upgrade's progress, stages and completion.
 */
package app.view.callback;

public interface UpgradeView {

    void onProgress(int progress);

    void onFinished();

    void onStage(String title);

    void onStartupDone();
}
