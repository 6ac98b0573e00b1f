/*
 * Client binding for the install referrer service named by the descriptor. asInterface turns a
 * binder into an InstallReferrerService, and the proxy makes one call that sends a Bundle and
 * reads a Bundle back.
 */
package rpc.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import rpc.binder.ParcelCodec;
import rpc.binder.RemoteServiceProxy;
import rpc.binder.RemoteServiceStub;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle);

    public static abstract class InstallReferrerStub extends RemoteServiceStub implements InstallReferrerService {

        /**
         * Returns null for a null binder. An in-process object registered under the descriptor is
         * used directly; otherwise calls go through a proxy over the binder.
         */
        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            String descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
            IInterface iInterface = binder.queryLocalInterface(descriptor);
            if (iInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) iInterface;
            }
            return new InstallReferrerProxy(binder);
        }

        public static class InstallReferrerProxy extends RemoteServiceProxy implements InstallReferrerService {
            InstallReferrerProxy(IBinder binder) {
                super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            @Override
            public Bundle getInstallReferrer(Bundle bundle) {
                Parcel data = newRequestParcel();
                ParcelCodec.writeParcelable(data, bundle);
                // transactAndRead hands the reply to this method, so it recycles the reply once
                // the result Bundle has been read.
                Parcel reply = transactAndRead(1, data);
                Bundle result = ParcelCodec.readParcelable(reply, Bundle.CREATOR);
                reply.recycle();
                return result;
            }
        }
    }
}
