/*
 * Three-callback listener for a web page: loaded, failed, or closed.
 */
package prj.iyinghun.platform.sdk.buy.common;

public interface WebPageCallback {

    void onPageFinished();

    void onPageError();

    void onClose();
}
