package rpc.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rpc.binder.ParcelCodec;

/**
 * Runs with the platform's plain Application rather than the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReferrerServiceTest {
    /**
     * Must match the interface token the proxy writes, or enforceInterface throws a
     * SecurityException.
     */
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    /** A service on the other side of the binder: it answers with the package it was asked about. */
    private static Binder service(RuntimeException failure) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                // Read with the same codec the proxy uses to write the request, so both sides
                // agree on the parcel layout.
                Bundle request = ParcelCodec.readParcelable(data, Bundle.CREATOR);
                if (failure != null) {
                    // A parcelled exception takes the place of the reply; the proxy's
                    // readException throws it again on the caller's side.
                    reply.writeException(failure);
                    return true;
                }
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                // The transaction code is echoed back so the test can see which code the proxy
                // used.
                answer.putLong("code", code);
                reply.writeNoException();
                ParcelCodec.writeParcelable(reply, answer);
                return true;
            }
        };
    }

    @Test
    public void proxySendsTheRequestAndReadsTheReferrerBack() {
        Bundle request = new Bundle();
        request.putString("package_name", "com.selrezo.zallanex");

        Bundle answer = InstallReferrerService.InstallReferrerStub.asInterface(service(null)).getInstallReferrer(request);

        assertEquals("utm_source=com.selrezo.zallanex", answer.getString("install_referrer"));
        // 1 is IBinder.FIRST_CALL_TRANSACTION, the code of the interface's first method.
        assertEquals(1L, answer.getLong("code"));
    }

    @Test
    public void remoteExceptionReachesTheCaller() {
        InstallReferrerService proxy = InstallReferrerService.InstallReferrerStub.asInterface(service(new SecurityException("denied")));

        assertThrows(SecurityException.class, () -> proxy.getInstallReferrer(new Bundle()));
    }
}
