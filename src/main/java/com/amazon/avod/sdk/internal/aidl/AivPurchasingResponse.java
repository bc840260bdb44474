package com.amazon.avod.sdk.internal.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface is the binder callback through which the purchase service in the AIV Client
 * reports the results of a purchase.
 */
public interface AivPurchasingResponse extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements AivPurchasingResponse {
        private static final String DESCRIPTOR = "com.amazon.avod.sdk.internal.aidl.AivPurchasingResponse";

        /**
         * Cast an IBinder object into an AivPurchasingResponse interface, generating a
         * proxy if needed.
         */
        public static AivPurchasingResponse asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof AivPurchasingResponse))) {
                return ((AivPurchasingResponse)iin);
            }
            return new AivPurchasingResponse.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPurchaseResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPurchaseResponse(readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOutOfBandNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onOutOfBandNotification(readBundle(data));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** A Bundle travels as a presence int (1 or 0), then its contents. */
        static Bundle readBundle(Parcel data) {
            return (0!=data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle!=null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        private static final class Proxy implements AivPurchasingResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onPurchaseResponse(Bundle bundle) throws RemoteException {
                transact(Stub.TRANSACTION_onPurchaseResponse, bundle);
            }

            @Override
            public final void onOutOfBandNotification(Bundle bundle) throws RemoteException {
                transact(Stub.TRANSACTION_onOutOfBandNotification, bundle);
            }

            private void transact(int code, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(_data, bundle);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These codes are the wire contract with the service: each method keeps its offset from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onPurchaseResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onOutOfBandNotification = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
    /**
     * The result of a purchase: "type" holds a {@link com.amazon.avod.sdk.Constants.CallResponseType}
     * code; a failure adds "title", "message", "errorCode" and "errorActionType".
     */
    public void onPurchaseResponse(Bundle bundle) throws RemoteException;
    /**
     * A message while the purchase goes on, with "title" and "message".
     */
    public void onOutOfBandNotification(Bundle bundle) throws RemoteException;
}
