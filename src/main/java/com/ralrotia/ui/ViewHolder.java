package com.ralrotia.ui;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {

    /**
     * Owner is fixed at construction and never changes.
     */
    final HolderOwner host;
    public TextView textView;
    private View view;
    public ViewHolder(HolderOwner host) {
        this.host = host;
    }
}
