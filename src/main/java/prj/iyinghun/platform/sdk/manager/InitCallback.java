/*
 * Turns the init reply into a status for the game's callback. With ret 0 it copies the content
 * fields into ChannelManager. It then reports 3 when the switch flag is set outside an Fx game;
 * otherwise 1 when there is a board message, 2 when there is only an update URL, and 0 when there
 * is neither. ret 2 shows GameExitView with the server message and sends no callback; any other
 * ret, a parse error or a request failure gives 65 with a message.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.ui.GameExitView;

//初始化接口
final class InitCallback implements OkHttpInterface.CallBack{

    private AppStatusManager outer;
    /**
     * Receives every status this class reports.
     */
    private ICallback callback;

    InitCallback(AppStatusManager manager, ICallback callback)
    {
        this.callback = callback;
    }

    InitCallback(YhStatusManager outer, ICallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int status, Call call, Response response, String responseBodyStr){

        try {
            JSONObject obj = new JSONObject(responseBodyStr);
            /**
             * 回调状态
             * 0 无公告无更新
             * 1 初始化公告
             * 2 不公告 有更新
             * 3 初始化渠道公告拦截
             */
            int code = obj.optInt("ret");
            // optInt without a default gives 0 for a missing ret, so a reply without ret reads as
            // success, unlike the other callbacks, which default to 1.
            if (code == 0) {

                // A missing content object makes objData null and the next line throws, which the
                // outer catch turns into 65.
                JSONObject objData = obj.optJSONObject("content");
                String boardMsg = objData.optString("boardMsg");
                String updateUrl = objData.optString("updateUrl");
                String h5Url = objData.optString("h5Url");
                String gameSpiritUrl = objData.optString("gameSpiritUrl");
                int showGameSpirit = objData.optInt("showGameSpirit",0);
                String toBnAppKey = objData.optString("tobnapp");
                int isChecking = objData.optInt("isChecking",0);
                int isOpenGdtBuy = objData.optInt("gdt_report",0);
                String orientation = objData.optString("orientation");
                JSONObject verify_v3Object = objData.optJSONObject("is_verify_v3");

                //是否强制更新标识
                objData.optInt("isForce");
                int isSwBn = objData.optInt("isSwBn", 0);
                // open_real_name defaults to 1 when absent, while isChecking, gdt_report and
                // showGameSpirit default to 0.
                int isOpenRealName = objData.optInt("open_real_name", 1);

                boolean isSwBnFlag = isSwBn == 1 ? true : false;

                // Its own try keeps a malformed replace_lp from aborting the rest of init.
                try {

                    if (objData.has("replace_lp")) {

                        JSONArray replaceLpJSON = objData.optJSONArray("replace_lp");
                        if (null != replaceLpJSON) {
                            ChannelManager.getInstance().setReplaceH5Url(replaceLpJSON);
                            Log.d("H5Game replace_lp Success");
                        }
                    }
                }catch (Exception e){

                    e.printStackTrace();
                    Log.d("H5Game replace_lp Fail , Data parsing exception");
                }

                ChannelManager.getInstance().setToBnAppKey(toBnAppKey);
                ChannelManager.getInstance().setH5GameUrl(h5Url);   //如果有官包h5连接地址，则进行替换
                ChannelManager.getInstance().setGameSpiritUrl(gameSpiritUrl);
                // The whole reply, not just content, is kept on ChannelManager.
                ChannelManager.getInstance().setInitData(obj);
                ChannelManager.getInstance().setSwitchChannel(isSwBnFlag);
                ChannelManager.getInstance().setIsChecking(isChecking);
                ChannelManager.getInstance().setIsOpenGdtBuy(isOpenGdtBuy);
                ChannelManager.getInstance().setIsOpenRealName(isOpenRealName);
                ChannelManager.getInstance().setOrientation(orientation);
                ChannelManager.getInstance().setShowGameSpiritButton(showGameSpirit == 1);
                ChannelManager.getInstance().setShowGameSpiritButton(showGameSpirit == 1);

                // The verify_v3 data is stored as given, which is null when is_verify_v3 is absent
                // or not an object.
                ChannelManager.getInstance().setInitVerify_v3(verify_v3Object);

                // 是否需要切换渠道
                Log.i("isSwBn : "+ isSwBnFlag);
                // Example: isSwBn 1 in a non-Fx game reports 3 with the full reply and stops; in
                // an Fx game it calls switchToBnChannel and goes on to the notice checks.
                if(isSwBnFlag){

                    if(!ChannelManager.getInstance().isFxGame()){
                        Log.i("Current is BnGame And SwBn");

                        callback.onFinished(3, obj);
                        return;
                    }else{
                        YH_Common.getInstance().switchToBnChannel();
                    }
                }

                // A notice takes priority over an update: with both boardMsg and updateUrl
                // non-empty the status is 1. Statuses 1 and 2 pass the full reply; 0 passes null.
                if (!TextUtils.isEmpty(boardMsg)) {
                    // 存在公告信息
                    callback.onFinished(1, obj);

                } else if (!TextUtils.isEmpty(updateUrl)) {
                    // 没有公告，存在更新
                    callback.onFinished(2, obj);

                } else {
                    // 啥都没有,不需要跳转
                    callback.onFinished(0, null);
                }

            } else {

                // ret 为 2 时弹出退出游戏提示
                if(code == 2){

                    // No callback is made on this path.
                    String msg = obj.optString("msg");

                    Activity activity = YH_Common.getInstance().getCurrentActivity();
                    GameExitView gameExitView = new GameExitView(activity);
                    gameExitView.setMessage(msg);
                    gameExitView.show();
                }else{
                    callback.onFinished(65, MyCommon.jsonMsg(obj.optString("msg")));
                }

            }
        }catch (Exception e){

            // Any exception in the block above, including one from ChannelManager or channel
            // switching, ends in 65.
            callback.onFinished(65, MyCommon.jsonMsg("初始化配置错误"));
        }
    }

    @Override
    public void onFailure(int status, Call call, String responseBodyStr){
        callback.onFinished(65, MyCommon.jsonMsg("请求初始化配置失败"));
    }
}
