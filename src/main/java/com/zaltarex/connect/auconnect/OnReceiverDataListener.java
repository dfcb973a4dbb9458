/*
 * Callback for decoded byte packets and decode errors; rate reports are deprecated.
 */
package com.zaltarex.connect.auconnect;

public interface OnReceiverDataListener {

    void onReceiverData(byte[] values);

    @Deprecated
    void onReceiverRate(int rate);

    void onReceiverError();
}
