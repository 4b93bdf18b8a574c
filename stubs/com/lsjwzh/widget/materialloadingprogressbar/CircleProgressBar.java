/*
 * Stand-in for the material loading progress bar library (not served): a plain spinner.
 */
package com.lsjwzh.widget.materialloadingprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
