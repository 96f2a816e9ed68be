package app.payment;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.vellevia.ds.payment.PaymentWebActivity;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final Network network;
    public final PaymentWebActivity activity;

    public NetworkChangeCallback(Network network, PaymentWebActivity paymentWebActivity) {
        super();
        this.network = network;
        this.activity = paymentWebActivity;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
        if (network.equals(this.network)) {
            int i = PaymentWebActivity.COMPANION;
            PaymentWebActivity paymentWebActivity = this.activity;
            paymentWebActivity.getClass();
            if (!PaymentWebActivity.isUsableNetwork(networkCapabilities)) {
                paymentWebActivity.runOnUiThread(new ActivityTimeoutTask(paymentWebActivity, 2));
            }
        }
    }

    @Override
    public final void onLost(Network network) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(network, "network");
        if (network.equals(this.network)) {
            PaymentWebActivity paymentWebActivity = this.activity;
            paymentWebActivity.runOnUiThread(new ActivityTimeoutTask(paymentWebActivity, 1));
        }
    }
}
