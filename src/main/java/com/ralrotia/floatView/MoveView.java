package com.ralrotia.floatView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class MoveView {
	public MoveView(Context context) {
	}

	public View getPopContentView() {
		throw new UnsupportedOperationException("TODO");
	}

	public View getCoutomerServiceView() {
		throw new UnsupportedOperationException("TODO");
	}

	public LinearLayout getPopContentLayout() {
		throw new UnsupportedOperationException("TODO");
	}

	public void updateView() {
	}

	public void setFloatItemClickListener(OnFloatItemClickListener listener) {
	}

	public interface OnFloatItemClickListener {
		public void onClick();
	}
}
