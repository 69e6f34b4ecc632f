/*
 * Checked error for transfers that carries only a message.
 */
package com.netease.nrtc.utility.transfer.exception;

public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }
}
