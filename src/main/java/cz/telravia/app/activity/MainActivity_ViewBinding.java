/*
 * Binds MainActivity's drawer, navigation view, layout, floating button and status text by id. It
 * routes clicks on the login/logout, phone calls and about items to navItemClick. A missing id or
 * a wrong view type throws during construction. unbind nulls the fields and detaches the listeners
 * in one pass.
 */
package cz.telravia.app.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import cz.telravia.app.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View view7f090102;
    private View view7f090164;
    private View view7f090006;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Without a source view, lookups start from the window's decor view, so the layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // Field lookups come first, so a failure here stops binding before any listener is
        // attached.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mNavView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavView'", NavigationView.class);
        target.mForfullLayout = Utils.findRequiredViewAsType(source, R.id.layout_forfull, "field 'mForfullLayout'", LinearLayout.class);
        target.mFBNewRequest = Utils.findRequiredViewAsType(source, R.id.new_request_fab, "field 'mFBNewRequest'", FloatingActionButton.class);
        target.mLoginStatusText = Utils.findRequiredViewAsType(source, R.id.myQuoteTxt, "field 'mLoginStatusText'", TextView.class);
        // The three navigation items share navItemClick and are stored only so unbind can remove
        // their listeners.
        view = Utils.findRequiredView(source, R.id.login_logout, "method 'navItemClick'");
        view7f090102 = view;
        // Debouncing keeps a quick double tap from running navItemClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_calls, "method 'navItemClick'");
        view7f090164 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.about, "method 'navItemClick'");
        view7f090006 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navItemClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target into a local lets the fields be cleared after the binding is marked
        // unbound, and calling unbind again throws IllegalStateException.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mNavView = null;
        target.mForfullLayout = null;
        target.mFBNewRequest = null;
        target.mLoginStatusText = null;

        // Clearing the listeners drops the references from the views to the activity.
        view7f090102.setOnClickListener(null);
        view7f090102 = null;
        view7f090164.setOnClickListener(null);
        view7f090164 = null;
        view7f090006.setOnClickListener(null);
        view7f090006 = null;
    }
}
