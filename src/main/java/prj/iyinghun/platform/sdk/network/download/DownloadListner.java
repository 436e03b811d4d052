/*
 * Callbacks for a download's progress and for its finish, failure, pause or cancel.
 */
package prj.iyinghun.platform.sdk.network.download;

/**
 *下载监听
 */
public interface DownloadListner {
    /**进度*/
    void onProgress(float progress);
    /**完成*/
    void onFinished();
    /**失败*/
    void onFail(String error);
    void onPause();
    void onCancel();
}
