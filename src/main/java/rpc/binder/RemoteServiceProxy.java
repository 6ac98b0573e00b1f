/*
 * Base for client-side binder proxies. A subclass takes a request Parcel already headed by the
 * interface descriptor and writes its arguments. It then calls transactAndRead, which sends the
 * call, rethrows any exception the remote side wrote into the reply, and returns the reply for the
 * subclass to read and recycle.
 */
package rpc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class RemoteServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteServiceProxy(IBinder binder, String proxyInterfaceDescriptor) {
        this.binder = binder;
        this.descriptor = proxyInterfaceDescriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The request parcel is always recycled, but the reply is recycled only on failure, so on
     * success the caller owns it. Flag 0 makes a normal two-way call that waits for the reply.
     * Checked exceptions such as RemoteException pass through sneakyThrow unwrapped, although the
     * method declares none.
     */
    protected Parcel transactAndRead(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.binder.transact(code, data, reply, 0);
                reply.readException();
            } catch (Exception transactionError) {
                reply.recycle();
                throw transactionError;
            } finally {
                data.recycle();
            }
            return reply;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
