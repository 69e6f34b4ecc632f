/*
 * Both callbacks hand back the caller's filterData, along with either the file or the exception.
 */
package com.netease.nrtc.utility.transfer.model;

import com.netease.nrtc.utility.transfer.exception.TransferException;

import java.io.File;

/**
 * 传输结果回调
 */
public interface TransferListener {

    void onSuccess(Object filterData, File file);

    void onFailure(Object filterData, TransferException e);
}
