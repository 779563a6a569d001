/*
 * Fetches the device advertising ID and limit-ad-tracking flag by binding to the Google Play
 * services identifier service and calling it through raw Binder transactions. getAdInfo checks
 * that the com.android.vending package is installed and binds with a BinderQueueConnection. It
 * then blocks in takeBinder until the connection callback hands over the IBinder, wraps that in
 * AdvertisingIdService for two calls, and unbinds in finally. getAdvertisingId wraps this and
 * turns any failure into null. The bind callback arrives on the main thread and the wait blocks,
 * so the lookup must run on a background thread.
 */
package com.bramerel.in.photo.collage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {

    /**
     * Any exception yields null, whether from a missing package, a failed bind, an interrupted
     * wait or a remote failure.
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdInfo adInfo = getAdInfo(context);
            return adInfo != null ? AdInfo.extractId(adInfo) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static AdInfo getAdInfo(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is absent; it is rethrown, so no bind
            // is attempted.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingIdHelper.BinderQueueConnection connection = new AdvertisingIdHelper.BinderQueueConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        // A false return means no bind happened, so there is nothing to wait for or unbind.
        if (!context.bindService(intent, connection, 1)) {
            throw new IOException("Google Play connection failed");
        }

        try {
            // Waits without a timeout for onServiceConnected to fill the queue.
            IBinder binder = connection.takeBinder();
            AdvertisingIdHelper.AdvertisingIdService service = new AdvertisingIdHelper.AdvertisingIdService(binder);
            return new AdInfo(service.getId(), service.isLimitAdTrackingEnabled(true));
        } catch (Exception e) {
            throw e;
        } finally {
            context.unbindService(connection);
        }
    }

    public static final class AdInfo {
        public final String id;
        public final boolean limitAdTracking;

        public AdInfo(String id, boolean isLimitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }

        private String getId() {
            return this.id;
        }

        public boolean isLimitAdTracking() {
            return this.limitAdTracking;
        }

        public static String extractId(AdvertisingIdHelper.AdInfo info) {
            return info.getId();
        }
    }

    /**
     * Single-use handoff: the one-slot queue carries the binder from the connection callback to
     * the waiting caller. The used flag makes a second takeBinder throw IllegalStateException,
     * since nothing puts a second binder.
     */
    public static final class BinderQueueConnection implements ServiceConnection {
        public boolean used;
        public final LinkedBlockingQueue<IBinder> queue;

        public BinderQueueConnection() {
            this.used = false;
            this.queue = new LinkedBlockingQueue<IBinder>(1);
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.used) {
                throw new IllegalStateException();
            } else {
                this.used = true;
                return this.queue.take();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public static final class AdvertisingIdService implements IInterface {
        public IBinder binder;

        public AdvertisingIdService(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // The token must match the descriptor the service checks. readException rethrows
                // any error the service wrote before the reply string is read, and the parcels are
                // recycled in finally even when this throws.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limited;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag travels as an int, 1 for true and 0 for false, and any non-zero int in
                // the reply reads back as true.
                data.writeInt(enabled ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limited = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limited;
        }
    }
}
