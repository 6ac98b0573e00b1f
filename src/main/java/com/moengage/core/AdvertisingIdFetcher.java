/*
 * Reads the device advertising identifier and its limit-ad-tracking value by binding to the
 * advertising identifier service in the Google Play services package and speaking its Binder
 * protocol directly. fetchInfo first checks that the Play Store package is installed, then binds
 * with an AdvertisingServiceConnection and blocks on that connection's one-slot queue until the
 * binder arrives. It wraps the binder in an AdvertisingIdInterface for two transactions and
 * unbinds in every case once bound. The two results come back as an immutable AdvertisingIdInfo.
 */
package com.moengage.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A class which fetches the advertising id and returns {@link AdvertisingIdInfo} containing
 * advertising id and value of limit ad tracking.
 */
class AdvertisingIdFetcher {

  public static AdvertisingIdInfo fetchInfo(Context context)
      throws PackageManager.NameNotFoundException, RemoteException, IOException,
      InterruptedException {
    // Service connection callbacks are delivered on the main thread, so blocking in takeBinder
    // there would wait for a binder that could never be delivered.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    }
    // Used only as a presence check: getPackageInfo throws NameNotFoundException when the Play
    // Store package is missing, which ends the call before any bind is attempted.
    context.getPackageManager().getPackageInfo("com.android.vending", 0);
    AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    // When binding is refused nothing is bound, so the method skips unbinding and falls through to
    // the IOException.
    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      try {
        AdvertisingIdInterface advertisingIdInterface =
            new AdvertisingIdInterface(connection.takeBinder());
        return new AdvertisingIdInfo(
            advertisingIdInterface.getId(), advertisingIdInterface.queryAdTrackingLimit(true));
      } finally {
        // Runs whether the transactions return or throw, so a successful bind is always released.
        context.unbindService(connection);
      }
    }
    throw new IOException("Google Play connection failed");
  }

  private static final class AdvertisingServiceConnection implements ServiceConnection {

    boolean taken = false;
    /**
     * Capacity one: onServiceConnected deposits the binder and takeBinder blocks until it is
     * there.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    /**
     * One-shot: a second call throws IllegalStateException instead of waiting on a queue that
     * would stay empty.
     */
    public IBinder takeBinder() throws InterruptedException {
      if (this.taken) {
        throw new IllegalStateException();
      } else {
        this.taken = true;
        return this.binderQueue.take();
      }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        this.binderQueue.put(service);
      } catch (Exception e) {
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {}
  }

  private static final class AdvertisingIdInterface implements IInterface {
    private IBinder binder;

    public AdvertisingIdInterface(IBinder pBinder) {
      this.binder = pBinder;
    }

    @Override
    public IBinder asBinder() {
      return this.binder;
    }

    public int queryAdTrackingLimit(boolean flag) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      int limitAdTracking = 0;
      try {
        data.writeInterfaceToken(
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        data.writeInt(flag ? 1 : 0);
        this.binder.transact(2, data, reply, 0);
        // readException rethrows any exception the service wrote into the reply before the int is
        // read; the int is returned as sent, not turned into a boolean.
        reply.readException();
        limitAdTracking = reply.readInt();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return limitAdTracking;
    }

    public String getId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      String advertisingId = "";
      try {
        data.writeInterfaceToken(
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        this.binder.transact(1, data, reply, 0);
        // As in queryAdTrackingLimit, a remote exception is rethrown here and propagates, so the
        // initial empty string is replaced by whatever readString returns.
        reply.readException();
        advertisingId = reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }
      return advertisingId;
    }
  }

  public static final class AdvertisingIdInfo {

    private final int limitAdTracking;
    private final String advertisingId;

    AdvertisingIdInfo(String advertisingId, int limitAdTracking) {
      this.advertisingId = advertisingId;
      this.limitAdTracking = limitAdTracking;
    }

    public String getAdvertisingId() {
      return advertisingId;
    }

    public int getLimitAdTracking() {
      return limitAdTracking;
    }
  }
}
