/*
 * Connects the map button and title view to ServicesListSearchFragment after the parent binding
 * has bound the inherited views, and clears them on unbind. findRequiredViewAsType fails when an
 * id is missing or has another view type, and its message names the field.
 */
package cz.telravia.app.fragment.searchfragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import cz.telravia.app.R;
import cz.telravia.app.fragment.ServiceDetailFragment_ViewBinding;

public class ServicesListSearchFragment_ViewBinding extends ServiceDetailFragment_ViewBinding {
  private ServicesListSearchFragment target;

  public ServicesListSearchFragment_ViewBinding(ServicesListSearchFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mMapBtn = Utils.findRequiredViewAsType(source, R.id.sd_btn_show_result_on_map, "field 'mMapBtn'", Button.class);
    target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'mTitleTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    ServicesListSearchFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapBtn = null;
    target.mTitleTxt = null;

    super.unbind();
  }
}
