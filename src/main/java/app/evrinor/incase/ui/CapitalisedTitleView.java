/*
 * A toolbar title that shows its text in capitals.
 */
package app.evrinor.incase.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Both constructors turn on all caps, so text shows in capitals whether the view is built in code
 * or inflated from XML. The stored text keeps its own case.
 */
public class CapitalisedTitleView extends AppCompatTextView {

    public CapitalisedTitleView(Context context) {
        super(context);
        setAllCaps(true);
    }

    public CapitalisedTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(true);
    }
}
