package com.ralrotia.core;

import com.ralrotia.data.SqRequestCallBack;

/**
 * Declares nothing beyond the methods it inherits from SqRequestCallBack.
 */
public interface RequestCallBack extends SqRequestCallBack {
}
