/*
 * A LinearLayout that shows the fixed empty-data layout. Every constructor stores the context and
 * calls init, which inflates view_no_data and adds it as the only child at its wrapped size.
 */
package com.np.redenvelopes.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.np.redenvelopes.R;

/**
 *  空数据提示视图
 */

public class NoDataView extends LinearLayout {

    private Context context;

    public NoDataView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NoDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NoDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with no parent drops the layout root's own size params, so the ones passed to
        // addView apply instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_no_data, null);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
