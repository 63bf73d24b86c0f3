/*
 * Connects an OtherSettingsDialogFragment to its inflated view. The constructor finds the
 * attachment button and description field by id and stores them on the fragment, and it routes
 * close-button clicks to the fragment's close method. unbind undoes this once, and a second call
 * throws.
 */
package cz.telravia.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.telravia.app.R;

public class OtherSettingsDialogFragment_ViewBinding implements Unbinder {
  private OtherSettingsDialogFragment target;

  private View viewCloseButton;

  public OtherSettingsDialogFragment_ViewBinding(final OtherSettingsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the quoted field or method if no view of
    // that id and type exists in source.
    target.mAttachmentButton = Utils.findRequiredViewAsType(source, R.id.attachment_button, "field 'mAttachmentButton'", Button.class);
    target.mDescriptionEdit = Utils.findRequiredViewAsType(source, R.id.nr_et_description, "field 'mDescriptionEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'close'");
    viewCloseButton = view;
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap calls close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    OtherSettingsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail the check above.
    this.target = null;

    target.mAttachmentButton = null;
    target.mDescriptionEdit = null;

    // Removing the listener drops its reference to the fragment, so the button no longer keeps it
    // alive.
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
  }
}
