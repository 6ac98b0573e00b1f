/*
 * An empty base joining Binder with IInterface for service-side stubs; it adds no behaviour.
 */
package rpc.binder;

import android.os.Binder;
import android.os.IInterface;

public abstract class RemoteServiceStub extends Binder implements IInterface {
}
