package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * 描述: sdk回调, code 为结果码, data 为结果数据
 */
public interface ICallback {

    /**
     * data may be null. OrderRequestCallback, for example, passes null on failure.
     */
    void onFinished(int code, JSONObject data);
}
