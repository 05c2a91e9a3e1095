/*
 * Defines a Binder callback interface and the receiving side for it. CustomTabsCallbackStub
 * unpacks each incoming transaction from a Parcel and calls the matching abstract method, which a
 * subclass implements. ParcelHelper carries nullable Parcelables as an int presence flag followed
 * by the object's own fields, and the stub reads every Bundle and Uri through it. Arguments in
 * each case are read in the same order the sender wrote them, because a Parcel is read
 * sequentially.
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

public interface CustomTabsCallback extends IInterface {

    /**
     * replace turns each $ into a dot when the interface is initialised, giving the dot-separated
     * token the stub registers and checks incoming calls against.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    void extraCallback(String str, Bundle bundle);

    void onActivityLayout(int left, int top, int right, int bottom, int state, Bundle bundle);

    void onActivityResized(int height, int width, Bundle bundle);

    void onCustomTabsEvent(Bundle bundle);

    Bundle extraCallbackWithResult(String str, Bundle bundle);

    void onMessageChannelReady(Bundle bundle);

    void onNavigationEvent(int navigationEvent, Bundle bundle);

    void onPostMessage(String str, Bundle bundle);

    void onRelationshipValidationResult(int relation, Uri uri, boolean result, Bundle bundle);

    void onRemoteViewsUpdated(Bundle bundle);

    void onWarmupCompleted(Bundle bundle);

    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {
        public CustomTabsCallbackStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int transactionCode, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry an interface token; enforceInterface reads it and
            // throws SecurityException if it does not match DESCRIPTOR.
            if (transactionCode >= FIRST_CALL_TRANSACTION && transactionCode <= LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            // interface descriptor query
            if (transactionCode == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            Bundle _arg2;
            // Codes start at 2. For example, code 6 reads an int relation, a flagged Uri, an int
            // turned into a boolean (nonzero is true, so 1 gives true) and a flagged Bundle, in
            // that order.
            switch (transactionCode) {
                case 2:
                    onNavigationEvent(parcel.readInt(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 3:
                    extraCallback(parcel.readString(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 4:
                    onMessageChannelReady((Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    break;
                case 5:
                    onPostMessage(parcel.readString(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    break;
                case 6:
                    onRelationshipValidationResult(parcel.readInt(), (Uri) ParcelHelper.readParcelable(parcel, Uri.CREATOR), parcel.readInt() != 0, (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 7:
                    // Code 7 is the only one that returns data: after writeNoException the Bundle
                    // goes into the reply with the same flag scheme, so a null result is a single
                    // 0.
                    _arg2 = extraCallbackWithResult(parcel.readString(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, _arg2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 8:
                    onActivityResized(parcel.readInt(), parcel.readInt(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 9:
                    onWarmupCompleted((Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 10:
                    onActivityLayout(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 11:
                    onRemoteViewsUpdated((Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                case 12:
                    onCustomTabsEvent((Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(transactionCode, parcel, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }

    abstract class ParcelHelper {

        /**
         * Reads the presence int first. Nonzero means the creator reads the object from the
         * following bytes; 0 means null, and nothing more is consumed.
         */
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes 1 and then the object's fields, or a lone 0 for null; readParcelable undoes
         * exactly this layout.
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
}
