/*
 * Stand-in for the Play Store's install referrer service (com.android.vending), a host program that
 * can't be had here. install() puts a Play Store with that service into Robolectric's package
 * manager and registers this binder for it, so the install-referrer library binds to it as to the
 * real one; it answers each package with the referrer of the install recorded for it. It is built
 * on the app's own AIDL stub (rpc.referrer); the answering side (onTransact) is the service's, so it
 * stands here rather than in the app's empty stub base. Compiled with the tests and the start only.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import rpc.binder.ParcelCodec;
import rpc.referrer.InstallReferrerService;

public class PlayStoreReferrerService extends InstallReferrerService.InstallReferrerStub {
    public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    // The oldest Play Store version the library accepts (8.3.73).
    private static final int VERSION_CODE = 80837300;
    private final Map<String, Bundle> installs = new HashMap<>();

    private PlayStoreReferrerService() {
        attachInterface(this, DESCRIPTOR);
    }

    public static PlayStoreReferrerService install(Application app) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = COMPONENT.getPackageName();
        ServiceInfo service = new ServiceInfo();
        service.packageName = COMPONENT.getPackageName();
        service.name = COMPONENT.getClassName();
        service.applicationInfo = application;
        PackageInfo store = new PackageInfo();
        store.packageName = COMPONENT.getPackageName();
        store.versionCode = VERSION_CODE;
        store.applicationInfo = application;
        store.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(store);
        PlayStoreReferrerService binder = new PlayStoreReferrerService();
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, binder);
        return binder;
    }

    /** An install of packageName from a link with that referrer, clicked and installed at those times. */
    public void recordInstall(String packageName, String referrer, long clickSeconds, long installBeginSeconds) {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        installs.put(packageName, details);
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Bundle details = installs.get(request.getString("package_name"));
        return details != null ? details : new Bundle();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        Bundle details = getInstallReferrer(ParcelCodec.readParcelable(data, Bundle.CREATOR));
        reply.writeNoException();
        ParcelCodec.writeParcelable(reply, details);
        return true;
    }
}
