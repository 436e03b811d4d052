/*
 * Implements the channel API for a test channel that simulates init, login, registration, logout
 * and exit without a real channel SDK. init stores the Activity in a static field that the views,
 * toasts and preference writes rely on, so it must run before login. login builds fresh login and
 * registration views and shows the login view on the UI thread. The static testLogin and
 * testRegister post credentials to test endpoints and report back through a given callback.
 * Results handed to LoginResultCallback or SwitchAccountResultCallback end in finishLogin, which
 * forwards sid and uid to the callback saved by login.
 */
package prj.iyinghun.platform.sdk.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

/**
 * 测试渠道的 Api 调用
 *
 */
@SuppressLint("StaticFieldLeak")
public class TestActivity extends ChannelAPI {

    /**
     * Rebuilt on every login call. The static network helpers reach it through getRegView to stop
     * its progress and close it.
     */
    private static TestRegView regView;
    private ICallback initCallback;
    /**
     * Login callback saved by login; the exit menu treats null as "no login has been started".
     */
    ICallback callback;
    /**
     * Set by init and shared by all static code here, including saveUserInfo and every toast.
     */
    static Activity activity;
    static TestLoginView loginView;

    public TestActivity() {
        getClass().getSimpleName();
    }

    public static TestLoginView getLoginView() {
        return loginView;
    }

    private static TestRegView getRegView() {
        return regView;
    }

    private ICallback exitCallback;

    private ICallback payCallback;

    private String lastMessage;

    @Override
    public void init(Activity activity, int screen, boolean debug, String cooName,
                     ICallback callback) {
        Log.d("Test Init");
        TestActivity.activity = activity;

        ChannelManager.getInstance().setPlatform("test");

        // Initialization always succeeds here: the status is marked before code 64 is reported.
        YH_Common.getInstance().setInitStatus(true);
        callback.onFinished(64, MyCommon.jsonMsg("初始化成功"));
    }

    @Override
    public void login(Activity activity, ICallback callback) {
        Log.d("Test Login");
        this.callback = callback;
        // Both views are built on the Activity saved by init, not the one passed in, and they
        // replace any views from an earlier login.
        loginView = new TestLoginView(TestActivity.activity);
        regView = new TestRegView(TestActivity.activity);
        // The view is shown from the UI thread, because login may be called from elsewhere.
        TestActivity.activity.runOnUiThread(new ShowLoginView(this));
    }

    /**
     * Type is 0 for a normal login and 5 for an account switch. The sid is stored in UserInfo
     * before the callback fires, so a listener can already read it; a failed put is only printed
     * and the partial object is still sent.
     */
    void finishLogin(String sId, String uid, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", sId);
            jsonObject.put("uid", uid);
            jsonObject.put("msg", "登录成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo.getInstance().setSessionID(sId);
        callback.onFinished(type, jsonObject);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        // Being logged in is judged by the channel uid in UserInfo; if it is empty or null, code
        // 22 is reported and nothing is cleared.
        if (TextUtils.isEmpty(UserInfo.getInstance().getcUid())) {
            callback.onFinished(22, MyCommon.jsonMsg("渠道账号 未登录"));
            return;
        }
        UserInfo.getInstance().Logout();
        callback.onFinished(21, MyCommon.jsonMsg("注销成功"));
    }

    @Override
    public void buy(final Activity activity, HashMap<String, Object> extraData, ICallback callback) {
        Log.d("Test Pay");
        // Payment is not simulated: the method only logs, and the given callback is not called.
        if (activity != null) {
            Log.d("当前母包测试渠道 不包含支付功能 , 可联系技术 打开支付功能");
        }
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        // Item positions map to ExitMenuListener: 0 quits, 1 only closes the dialog, 2 switches
        // account, 3 logs out.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"退出游戏", "继续游戏", "切换账号", "注销账号"},
                        new ExitMenuListener(this, callback, activity))
                .show();
    }

    /**
     * 模拟登录接口
     */
    public static void testLogin(final String type, final String uid, final String password,
                                 final ICallback callback) {
        // A type of "reg" makes the results close the registration view; any other type targets
        // the login view.
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", uid);
        map.put("password", password);
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.TEST_LOGIN, map, new OkHttpInterface.CallBack() {

            @Override
            public final void onSuccess(int code, Call call, Response response, String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    // A missing ret defaults to 1, so only an explicit 0 counts as success. A
                    // missing content object leaves data null, and the resulting exception is
                    // reported by the catch as a generic failure.
                    int ret = object.optInt("ret", 1);

                    if (ret == 0) {
                        JSONObject data = object.optJSONObject("content");
                        String sid = data.optString("sid", "");
                        if (!TextUtils.isEmpty(sid)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("sid", sid);
                            // uid is sent empty, so the login result carries only the sid.
                            jsonObject.put("uid", "");

                            if (type.equals("reg")) {
                                getRegView().dismissProgress();
                                getRegView().dismiss();
                            } else {
                                getLoginView().dismissProgress();
                                getLoginView().dismiss();
                            }
                            // Credentials are saved only after a non-empty sid has been received.
                            saveUserInfo(uid, password);
                            callback.onFinished(0, jsonObject);
                            MyCommon.showText(activity, "登录成功");
                        } else {
                            if (type.equals("reg")) {
                                getRegView().dismissProgress();
                            } else {
                                getLoginView().dismissProgress();
                            }
                            callback.onFinished(1, MyCommon.jsonMsg("登录失败,用户信息异常"));
                            MyCommon.showText(activity, "登录失败,用户信息异常");
                            // The early return skips the trailing dismissProgress below on this
                            // path.
                            return;
                        }

                    } else {

                        // 登录失败
                        callback.onFinished(1, MyCommon.jsonMsg(object.optString("msg")));

                        // The server's msg, or a generic text when it is absent, is toasted after
                        // failure code 1 has been sent.
                        if (object.has("msg")) {
                            MyCommon.showText(activity, object.optString("msg"));
                        } else {
                            MyCommon.showText(activity, "登录失败");

                        }
                    }
                } catch (Exception e) {
                    // 登录失败
                    callback.onFinished(1, MyCommon.jsonMsg("登录失败"));
                    MyCommon.showText(activity, "登录失败");
                }

                // Runs after every path except the early return, so progress also stops after
                // server-side or parse failures.
                if (type.equals("reg")) {
                    getRegView().dismissProgress();
                } else {
                    getLoginView().dismissProgress();
                }
            }

            @Override
            public final void onFailure(int code, Call call, String msg) {
                // A network failure stops the progress and reports code 1 without a toast.
                if (type.equals("reg")) {
                    getRegView().dismissProgress();
                } else {
                    getLoginView().dismissProgress();
                }
                // 登录失败
                callback.onFinished(1, MyCommon.jsonMsg("登录失败,网络异常~"));
            }


        });
    }

    /**
     * 模拟注册接口
     */
    public static void testRegister(final String uid, final String password,
                                    final ICallback callback) {
        // Posts the same username and password map to the registration endpoint. On success it
        // chains into testLogin with type "reg", so the new account is logged in and the
        // registration view closes.
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", uid);
        map.put("password", password);
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.TEST_REG, map, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int code, Call call, Response response, String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    int ret = object.optInt("ret", 1);

                    if (ret == 0) {
                        MyCommon.showText(activity, "注册成功 开始登录");
                        testLogin("reg", uid, password, callback);
                    } else {
                        // Failures only toast and stop the progress; the callback is not called
                        // and the registration view is not dismissed.
                        String msg = object.optString("msg", "");
                        MyCommon.showText(activity, "注册失败 , " + msg);
                        getRegView().dismissProgress();
                    }
                } catch (Exception e) {
                    MyCommon.showText(activity, "注册失败");
                    getRegView().dismissProgress();
                }
            }

            @Override
            public final void onFailure(int code, Call call, String msg) {
                MyCommon.showText(activity, "注册失败 , 网络异常~");
                getRegView().dismissProgress();
            }

        });
    }

    private static void saveUserInfo(String uid, String password) {
        // Stores the credentials under the keys name and pass in the private userInfo preferences,
        // replacing earlier values. apply writes them asynchronously.
        SharedPreferences pref = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name", uid);
        editor.putString("pass", password);
        editor.apply();
    }

    /**
     * 显示模拟登录界面
     */
    static class ShowLoginView implements Runnable {
        final TestActivity owner;

        ShowLoginView(TestActivity owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Ties the view's result to this TestActivity so that it reaches the callback saved by
            // login.
            TestActivity.getLoginView().show(new LoginResultCallback(this));
        }
    }

    /**
     * 模拟登录、注册接口  回调
     */
    static class LoginResultCallback implements ICallback {
        private ShowLoginView outer;

        LoginResultCallback(ShowLoginView outer) {
            this.outer = outer;
        }

        @Override
        public void onFinished(int code, JSONObject jsonObject) {
            // Code 0 completes the login through finishLogin, code 2 is passed through unchanged,
            // and every other code becomes 1.
            if (code == 0) {
                String uid = jsonObject.optString("uid", "");
                String sid = jsonObject.optString("sid", "");
                outer.owner.finishLogin(sid, uid, 0);
            } else {
                if (code == 2) {
                    outer.owner.callback.onFinished(2, jsonObject);
                } else {
                    outer.owner.callback.onFinished(1, jsonObject);
                }
            }
        }
    }

    static class ExitMenuListener implements DialogInterface.OnClickListener {
        final TestActivity owner;
        private ICallback callback;
        private Activity activity;

        ExitMenuListener(TestActivity owner, ICallback callback, Activity activity) {
            this.owner = owner;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // A non-null owner.callback means login has been called. which == 1 matches no branch
            // and only closes the dialog.
            if (which == 0) {
                // Quit is reported on the callback given to exit, not on the login callback.
                callback.onFinished(27, MyCommon.jsonMsg("退出游戏"));
            } else if (which == 2) {
                if (owner.callback != null) {
                    TestActivity.activity.runOnUiThread(new ShowSwitchAccountLoginView(this));
                } else {
                    Toast.makeText(activity, "当前未进行登录 , 切换账号失败", Toast.LENGTH_SHORT).show();
                }
            } else if (which == 3) {
                if (owner.callback != null) {
                    UserInfo.getInstance().Logout();
                    // Logging out from the menu reports code 6 on the login callback, unlike
                    // logout(), which reports 21 on its own callback.
                    owner.callback.onFinished(6, MyCommon.jsonMsg("注销成功"));
                } else {
                    Toast.makeText(activity, "当前未进行登录 , 注销账号失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 切换账号: 重新显示模拟登录界面
     */
    static class ShowSwitchAccountLoginView implements Runnable {
        final ExitMenuListener parent;

        ShowSwitchAccountLoginView(ExitMenuListener parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            TestActivity.getLoginView().show(new SwitchAccountResultCallback(this));
        }
    }

    /**
     * 模拟登录、注册 回调
     */
    static class SwitchAccountResultCallback implements ICallback {
        private ShowSwitchAccountLoginView outer;

        SwitchAccountResultCallback(ShowSwitchAccountLoginView outer) {
            this.outer = outer;
        }

        @Override
        public void onFinished(int code, JSONObject jsonObject) {
            // Only a successful switch clears the current user and completes with type 5. Any
            // non-zero code is ignored, so the old session stays.
            if (code == 0) {
                UserInfo.getInstance().Logout();
                String uid = jsonObject.optString("uid", "");
                String sid = jsonObject.optString("sid", "");
                outer.parent.owner.finishLogin(sid, uid, 5);
            }
        }
    }
}
