/*
 * Stand-in for the payment provider's drop-in result: the payment method nonce a paid drop-in
 * hands back under the extra
 * com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT. The stand-in screen never creates one.
 */
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

public class DropInResult implements Parcelable {

    private final PaymentMethodNonce paymentMethodNonce;

    private DropInResult(Parcel in) {
        paymentMethodNonce = new PaymentMethodNonce(in.readString());
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethodNonce.getNonce());
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            return new DropInResult(in);
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };

    /** Stand-in for the provider's one-time token for a payment method. */
    public static class PaymentMethodNonce {

        private final String nonce;

        PaymentMethodNonce(String nonce) {
            this.nonce = nonce;
        }

        public String getNonce() {
            return nonce;
        }
    }
}
