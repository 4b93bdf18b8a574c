/*
 * Stand-in for the RippleView library (not served): a plain layout with no ripple, and the
 * listener type the adapters implement.
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
