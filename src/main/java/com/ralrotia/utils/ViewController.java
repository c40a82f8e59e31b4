package com.ralrotia.utils;

import com.belvazo.msdk.utils.ViewUtils;

/** showToast comes from ViewUtils. */
public class ViewController extends ViewUtils {
}
