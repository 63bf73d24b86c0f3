/*
 * Wires the accept and decline buttons of IncomingCallOldActivity to its onClick method and
 * detaches them again in unbind.
 */
package cz.telravia.app.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class IncomingCallOldActivity_ViewBinding implements Unbinder {
    private IncomingCallOldActivity target;

    private View view7f09021a;
    private View view7f09021e;

    @UiThread
    public IncomingCallOldActivity_ViewBinding(IncomingCallOldActivity target) {
        // Looks up views under the window's decor view, so the content view must already be set,
        // as onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IncomingCallOldActivity_ViewBinding(final IncomingCallOldActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the method when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.video_accept_fab, "method 'onClick'");
        view7f09021a = view;
        // DebouncingOnClickListener drops a click that arrives right after another, which keeps a
        // fast double tap on accept from sending two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_decline_fab, "method 'onClick'");
        view7f09021e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, and clearing the listeners drops the views' references back to
        // the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f09021a.setOnClickListener(null);
        view7f09021a = null;
        view7f09021e.setOnClickListener(null);
        view7f09021e = null;
    }
}
