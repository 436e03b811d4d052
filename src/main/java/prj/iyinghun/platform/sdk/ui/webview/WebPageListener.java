package prj.iyinghun.platform.sdk.ui.webview;

public interface WebPageListener {

    void onPageFinished();

    void onPageError();

    void onClose();
}
