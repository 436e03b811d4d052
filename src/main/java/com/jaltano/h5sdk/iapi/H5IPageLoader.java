/*
 * Single-method callback that receives an H5 page's load progress as an int.
 */
package com.jaltano.h5sdk.iapi;

/**
 * 描述: H5页面加载进度回调
 */
public interface H5IPageLoader {

    void onProgressChanged(int progress);
}
