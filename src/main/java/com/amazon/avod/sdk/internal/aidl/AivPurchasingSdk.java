package com.amazon.avod.sdk.internal.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface is a binder interface for the Purchasing Sdk in the AIV Client
 */
public interface AivPurchasingSdk extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements AivPurchasingSdk {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface on the
         * receiving side. Both processes must use the identical string, or every call is rejected.
         */
        private static final String DESCRIPTOR = "com.amazon.avod.sdk.internal.aidl.AivPurchasingSdk";

        /**
         * Cast an IBinder object into an AivPurchasingSdk interface, generating a
         * proxy if needed.
         */
        public static AivPurchasingSdk asInterface(IBinder obj) {
            // A null binder, such as a null listener read from a Parcel, maps to null rather than
            // to a Proxy.
            if ((obj==null)) {
                return null;
            }
            // Inside the same process the binder is the Stub itself, so it is returned directly
            // and calls skip Parcel marshalling. Across processes a Proxy is built instead.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof AivPurchasingSdk))) {
                return ((AivPurchasingSdk)iin);
            }
            return new AivPurchasingSdk.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_purchase: {
                    // Each case checks the token first, then reads arguments in exactly the order
                    // the matching Proxy method wrote them. Reordering either side misreads the
                    // Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    AivPurchasingResponse _arg1;
                    _arg1 = AivPurchasingResponse.Stub.asInterface(data.readStrongBinder());
                    this.purchase(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_purchaseV2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    AivPurchasingResponse _arg2;
                    _arg2 = AivPurchasingResponse.Stub.asInterface(data.readStrongBinder());
                    this.purchaseV2(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_purchaseV3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    AivPurchasingResponse _arg3;
                    _arg3 = AivPurchasingResponse.Stub.asInterface(data.readStrongBinder());
                    this.purchaseV3(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_purchaseV4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    AivPurchasingResponse _arg3;
                    // The listener is read before profileId, matching both the purchaseV4
                    // parameter order and the order the Proxy writes them.
                    _arg3 = AivPurchasingResponse.Stub.asInterface(data.readStrongBinder());
                    String _arg4;
                    _arg4 = data.readString();
                    this.purchaseV4(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_supportsClientFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result;
                    _result = this.supportsClientFlag();
                    // The exception header must come before the result so the Proxy's
                    // readException runs before its readInt.
                    reply.writeNoException();
                    // Booleans travel as an int: 1 for true, 0 for false.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_supportsProfiles: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result;
                    _result = this.supportsProfiles();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Codes not listed above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the service lives in another process. Each call marshals its
         * arguments into a pooled Parcel and, because flags are 0, blocks in transact until the
         * service replies.
         */
        private static final class Proxy implements AivPurchasingSdk {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            /**
             * Starts a purchase for the given ASIN.
             *
             * @param asin Asin that should be purchased.
             * @param responseListener Handler for purchase response.
             */
            @Override
            public final void purchase(String asin, AivPurchasingResponse responseListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(asin);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((((responseListener!=null))?(responseListener.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_purchase, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply instead of returning
                    // normally.
                    _reply.readException();
                }
                finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Starts a purchase for the given title and offer.
             *
             * @param titleId Title ID of the content to stream.
             * @param offerId Offer ID of the user's offer for the content.
             * @param responseListener Handler for purchase response.
             */
            @Override
            public final void purchaseV2(String titleId, String offerId, AivPurchasingResponse responseListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(titleId);
                    _data.writeString(offerId);
                    _data.writeStrongBinder((((responseListener!=null))?(responseListener.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_purchaseV2, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Starts a purchase for the given title and offer, passing the client app version.
             *
             * @param titleId Title ID of the content to stream.
             * @param offerId Offer ID of the user's offer for the content.
             * @param clientAppVersion Version code for this app.
             * @param responseListener Handler for purchase response.
             */
            @Override
            public final void purchaseV3(String titleId, String offerId, String clientAppVersion, AivPurchasingResponse responseListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(titleId);
                    _data.writeString(offerId);
                    _data.writeString(clientAppVersion);
                    _data.writeStrongBinder((((responseListener!=null))?(responseListener.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_purchaseV3, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Starts a purchase for the given title and offer, passing the client app version and profile.
             *
             * @param titleId Title ID of the content to stream.
             * @param offerId Offer ID of the user's offer for the content.
             * @param clientAppVersion Version code for this app.
             * @param responseListener Handler for purchase response.
             * @param profileId The profile id to associate the purchase
             */
            @Override
            public final void purchaseV4(String titleId, String offerId, String clientAppVersion, AivPurchasingResponse responseListener, String profileId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(titleId);
                    _data.writeString(offerId);
                    _data.writeString(clientAppVersion);
                    _data.writeStrongBinder((((responseListener!=null))?(responseListener.asBinder()):(null)));
                    _data.writeString(profileId);
                    mRemote.transact(Stub.TRANSACTION_purchaseV4, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean supportsClientFlag() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_supportsClientFlag, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, so a reply of 1 gives true and 0 gives
                    // false.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean supportsProfiles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_supportsProfiles, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * These codes are the wire contract with the service. Each method's offset from
         * FIRST_CALL_TRANSACTION must stay fixed, and a new method takes the next free offset.
         */
        static final int TRANSACTION_purchase = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_purchaseV2 = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_purchaseV3 = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_purchaseV4 = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_supportsClientFlag = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_supportsProfiles = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }
    /**
     * Starts a purchase for the given title and offer, passing the client app version and profile.
     *
     * @param titleId Title ID of the content to stream.
     * @param offerId Offer ID of the user's offer for the content.
     * @param clientAppVersion Version code for this app.
     * @param responseListener Handler for purchase response.
     * @param profileId The profile id to associate the purchase
     */
    public void purchaseV4(String titleId, String offerId, String clientAppVersion, AivPurchasingResponse responseListener, String profileId) throws RemoteException;
    /**
     * PurchaseConnection calls purchaseV4 only when supportsProfiles is true, and purchaseV3 only
     * when supportsClientFlag is true.
     */
    public boolean supportsClientFlag() throws RemoteException;
    public boolean supportsProfiles() throws RemoteException;
    /**
     * Starts a purchase for the given ASIN.
     *
     * @param asin Asin that should be purchased.
     * @param responseListener Handler for purchase response.
     */
    public void purchase(String asin, AivPurchasingResponse responseListener) throws RemoteException;
    /**
     * Starts a purchase for the given title and offer.
     *
     * @param titleId Title ID of the content to stream.
     * @param offerId Offer ID of the user's offer for the content.
     * @param responseListener Handler for purchase response.
     */
    public void purchaseV2(String titleId, String offerId, AivPurchasingResponse responseListener) throws RemoteException;
    /**
     * Starts a purchase for the given title and offer, passing the client app version.
     *
     * @param titleId Title ID of the content to stream.
     * @param offerId Offer ID of the user's offer for the content.
     * @param clientAppVersion Version code for this app.
     * @param responseListener Handler for purchase response.
     */
    public void purchaseV3(String titleId, String offerId, String clientAppVersion, AivPurchasingResponse responseListener) throws RemoteException;
}
