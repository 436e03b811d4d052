/*
 * Fetches the OAID, VAID and AAID identifiers through the com.bun.miitmdid library, using one
 * lazily created shared instance. init loads the library and then calls getData. getData asks
 * MdidSdkHelper.InitSdk to report back to this object's OnSupport callback, which stores the three
 * ids. The getters return "" until that callback has supplied a non-empty value.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitUtils implements IIdentifierListener {

    private String oaid;
    private String vaid;
    private String aaid;
    private int code;

    // 是否已经初始化
    private boolean isInit = false;
    // 单例
    private static volatile MiitUtils instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock makes sure only one instance is created.
     */
    public static MiitUtils getInstance() {
        if (instance == null) {
            synchronized (MiitUtils.class) {
                if (instance == null) {
                    instance = new MiitUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始mSDK
     *
     * @param context 上下文
     */
    public void init(Context context) {
        try {
            // A second call after success returns here. isInit is set only after both calls finish
            // without throwing, so a failed attempt can be retried.
            if (isInit) {
                Log.d("[MiitUtils] init MiitUtils Fail , isInit = true");
                return;
            }
            JLibrary.InitEntry(context);
            getData(context);
            isInit = true;
            Log.d("[MiitUtils] init MiitUtils Success");
        } catch (Exception e) {
            Log.d("[MiitUtils] init MiitUtils error " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 初始mSDK
     *
     * @param context 上下文
     */
    public void getData(Context context) {
        // The return code is only stored and logged, and nothing else reads it.
        code = MdidSdkHelper.InitSdk(context, false, this);
        Log.d("[MiitUtils] get data result is " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // If ids are unsupported or no supplier is passed, the earlier values stay, and the
        // getters may keep returning "".
        if (isSupport && idSupplier != null) {
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
            Log.d("[MiitUtils] get data , OAID : " + oaid + " , VAID : " + vaid + " , AAID : " + aaid);
        }
    }

    /**
     * 获取移动终端的唯一识别码
     *
     * @return oaid
     */
    public String getOaid() {
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public String getVaid() {
        return TextUtils.isEmpty(vaid) ? "" : vaid;
    }

    public String getAaid() {
        return TextUtils.isEmpty(aaid) ? "" : aaid;
    }
}
