/*
 * Binder base whose handling of incoming transactions depends on which constructor ran. The
 * descriptor constructor sets mode 0, attaches the descriptor and sends every transaction to
 * handleTransaction, which returns false unless overridden. The no-argument constructor sets mode
 * 1, where onTransact itself reads typed arguments for codes 3, 4, 6, 7, 8 and 9. In both modes,
 * codes above LAST_CALL_TRANSACTION are offered to Binder first, and lower codes must carry the
 * matching interface token.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import client.SignInListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import parcels.ParcelUtils;

import results.ConnectionResult;

import signin.AuthAccountResult;
import signin.SignInResponse;
import signin.SignInStatusResult;

import tasks.DispatchRunnable;

public abstract class ServiceStub extends Binder implements IInterface {
    public final int mode;

    public ServiceStub() {
        super();
        this.mode = 1;
    }

    public ServiceStub(String descriptor) {
        super();
        this.mode = 0;
        // Registers this object under the descriptor so that a local query for that descriptor
        // returns it.
        this.attachInterface(this, descriptor);
    }

    /**
     * Hook for mode 0 that returns true when a code was handled; the default reports every code as
     * unhandled.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        switch (this.mode) {
            default:
                // Both modes return the stub itself.
                return this;
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (this.mode) {
            case 0: {
                // Binder gets the first chance at codes above LAST_CALL_TRANSACTION, and
                // processing goes on only if Binder does not handle them.
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from this stub's descriptor.
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.handleTransaction(code, data, reply);
            }
            default: {
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                switch (code) {
                    default: {
                        // Unlisted codes, such as 5, return false without writing a reply.
                        return false;
                    }
                    case 9: {
                        SignInStatusResult response = (SignInStatusResult) ParcelUtils.readTyped(data, SignInStatusResult.CREATOR);
                        // Each case reads its arguments in the order the sender wrote them and
                        // calls ParcelUtils.enforceNoDataAvail only after the last read.
                        ParcelUtils.enforceNoDataAvail(data);
                        break;
                    }
                    case 8: {
                        SignInResponse request = (SignInResponse) ParcelUtils.readTyped(data, SignInResponse.CREATOR);
                        ParcelUtils.enforceNoDataAvail(data);
                        // Only code 8 acts on its argument: the stub must also be a SignInListener
                        // or this cast throws ClassCastException, and the request is posted to the
                        // listener's handler so it runs later on that handler's thread instead of
                        // inside this call.
                        SignInListener listener = (SignInListener) this;
                        listener.handler.post(new DispatchRunnable(listener, request, 11, false));
                        break;
                    }
                    case 7: {
                        Status value = (Status) ParcelUtils.readTyped(data, Status.CREATOR);
                        // Code 7 carries two values, a Status followed by a GoogleSignInAccount,
                        // and they must be read in that order.
                        GoogleSignInAccount val = (GoogleSignInAccount) ParcelUtils.readTyped(data, GoogleSignInAccount.CREATOR);
                        ParcelUtils.enforceNoDataAvail(data);
                        break;
                    }
                    case 6: {
                        Status value = (Status) ParcelUtils.readTyped(data, Status.CREATOR);
                        ParcelUtils.enforceNoDataAvail(data);
                        break;
                    }
                    case 4: {
                        Status value = (Status) ParcelUtils.readTyped(data, Status.CREATOR);
                        ParcelUtils.enforceNoDataAvail(data);
                        break;
                    }
                    case 3: {
                        // Code 3 reads a ConnectionResult and then an AuthAccountResult.
                        ConnectionResult request = (ConnectionResult) ParcelUtils.readTyped(data, ConnectionResult.CREATOR);
                        AuthAccountResult response = (AuthAccountResult) ParcelUtils.readTyped(data, AuthAccountResult.CREATOR);
                        ParcelUtils.enforceNoDataAvail(data);
                        break;
                    }
                }
                // Only the listed codes reach this point: the reply gets the no-exception header
                // so the caller sees success, and true tells Binder the code was handled.
                reply.writeNoException();
                return true;
            }
        }
    }
}
