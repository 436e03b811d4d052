/*
 * Reads the advertising ID and its limit-tracking flag by binding to the Google Play services
 * ad-ID service and making two raw binder transactions. getAdvertisingIdInfo binds, waits for the
 * binder, reads a string with code 1 and a boolean with code 2, and unbinds once a bind has
 * succeeded, whatever happens after.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 通过 Google Play 服务的广告 ID 服务获取广告 ID, 须在子线程调用; 服务不可用时抛出异常
 */
public class AdvertisingIdClient {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Capacity 1 holds the one binder handed over from the connection callback; offer drops
        // any later one instead of blocking.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        // onServiceConnected is delivered on the main thread, so a caller that blocks the main
        // thread in poll below would wait out the full timeout.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    queue.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returning false means nothing can answer, so the method fails at once
        // instead of waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Waits up to 10 seconds; a null result means no connection arrived in time.
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services not connected");
            }
            return new AdInfo(readString(binder, 1), readBoolean(binder, 2));
        } finally {
            // Runs on success, timeout and transaction failure alike, releasing the binding.
            context.unbindService(connection);
        }
    }

    private static String readString(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token lets the remote side check which interface the call targets;
            // readException then rethrows any exception the service reported before the result is
            // read.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readBoolean(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
