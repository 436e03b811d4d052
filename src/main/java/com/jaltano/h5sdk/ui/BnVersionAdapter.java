/*
 * Eagerly created process-wide singleton holding one boolean flag, false until setIsSDKManager
 * changes it; the field is plain, with no locking.
 */
package com.jaltano.h5sdk.ui;

/**
 * 描述: 版本适配共享状态, 记录是否使用自有SDK库
 */
public class BnVersionAdapter {

    private static BnVersionAdapter instance = new BnVersionAdapter();

    private boolean isSDKManager = false;

    private BnVersionAdapter() {
    }

    public static BnVersionAdapter getInstance() {
        return instance;
    }

    public void setIsSDKManager(boolean isSDKManager) {
        this.isSDKManager = isSDKManager;
    }

    public boolean getIsSDKManager() {
        return isSDKManager;
    }
}
