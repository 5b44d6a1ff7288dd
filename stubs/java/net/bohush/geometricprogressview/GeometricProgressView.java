/*
 * Stand-in for the GeometricProgressView library, which no registry here serves: a plain
 * indeterminate progress spinner, shown while the view is visible.
 */
package net.bohush.geometricprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class GeometricProgressView extends ProgressBar {
    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
