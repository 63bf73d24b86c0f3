package cz.telravia.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // The width spec is used for both dimensions, so the layout is as tall as it is wide.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 300 px wide spec yields a 300 px tall layout. Any height given in XML or by the parent
        // is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
