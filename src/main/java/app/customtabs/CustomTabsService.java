/*
 * Declares a Binder service interface and the client side for it. asInterface returns the local
 * implementation when the binder lives in the same process, and otherwise wraps the binder in
 * CustomTabsServiceProxy. Each proxy method marshals its arguments into a pooled Parcel, sends a
 * numbered transaction and reads a result. Every proxy call writes the interface token first, then
 * the callback's binder where there is one, then the remaining arguments in declaration order, so
 * the receiving side must read them in that order under the same code.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

    /**
     * Built with replace at class load. It must equal the token the receiving side enforces, or
     * every call fails the interface check.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsService".replace('$', '.');

    boolean mayLaunchUrl(CustomTabsCallback customTabsCallback, Uri uri) throws RemoteException;

    boolean newSession(CustomTabsCallback customTabsCallback) throws RemoteException;

    int postMessage(CustomTabsCallback customTabsCallback, String str, Bundle bundle) throws RemoteException;

    boolean updateVisuals(CustomTabsCallback customTabsCallback, Bundle bundle) throws RemoteException;

    boolean validateRelationship(CustomTabsCallback customTabsCallback, Uri uri, Bundle bundle) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class ParcelWriter {

        /**
         * Uses the same presence-flag layout as the callback side: 1 plus the object's fields, or
         * 0 for null, so a null Uri or Bundle costs one int.
         */
        private static void writeParcelable(Parcel parcel, Parcelable p, int parcelableFlags) {
            if (p != null) {
                parcel.writeInt(1);
                p.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

        /**
         * Returns null for a null binder. A binder registered in this process under DESCRIPTOR
         * comes back as itself, so calls skip marshalling; any other binder is wrapped in a new
         * proxy on each call.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof CustomTabsService)) {
                return (CustomTabsService) iin;
            }
            return new CustomTabsServiceProxy(binder);
        }

        private static class CustomTabsServiceProxy implements CustomTabsService {
            /**
             * Binder of the remote service; every call transacts on it, and asBinder returns it.
             */
            private IBinder remote;

            CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public boolean warmup(long flags) throws RemoteException {
                // Parcels come from the pool and are returned in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(flags);
                    // Code 2 with flags 0 is a two-way call, so the reply is filled before
                    // transact returns.
                    this.remote.transact(2, _data, _reply, 0);
                    // readException rethrows any exception the service recorded before the int
                    // result is read; a nonzero int becomes true, so 1 gives true and 0 gives
                    // false.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder, so the service receives a
                    // reference it can call back through.
                    _data.writeStrongInterface(callback);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    ParcelWriter.writeParcelable(_data, url, 0);
                    // The codes used by this proxy (2, 3, 7, 8, 10 and 11) must match the
                    // numbering on the service side.
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder rather than this proxy.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public boolean validateRelationship(CustomTabsCallback callback, Uri originAsUri, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    ParcelWriter.writeParcelable(_data, originAsUri, 0);
                    ParcelWriter.writeParcelable(_data, extras, 0);
                    // The Uri and then the extras are written in that order, each with its
                    // presence flag, before code 11 is sent.
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int postMessage(CustomTabsCallback callback, String message, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeString(message);
                    ParcelWriter.writeParcelable(_data, extras, 0);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // postMessage returns the raw int instead of folding it to a boolean.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean updateVisuals(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    ParcelWriter.writeParcelable(_data, extras, 0);
                    // updateVisuals uses code 10, after the callback binder and the flagged
                    // extras.
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
