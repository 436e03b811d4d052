/*
 * Holds per-request options for OkHttpClientInstance: the read timeout in seconds (default 15),
 * the number of retries after a failure (default 0) and an optional header map. Setters return
 * this so they can be chained.
 */
package prj.iyinghun.platform.sdk.network;

import java.util.HashMap;

public class OkHttpInfo {
     private long time=15;
     private int retryNum=0;
    private HashMap<String, Object> headerData =null;

    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public OkHttpInfo setTime(long time) {
        this.time = time;
        return this;
    }

    public OkHttpInfo setRetryNum(int retryNum) {
        this.retryNum = retryNum;
        return this;
    }


    public OkHttpInfo setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
        return this;
    }
}
