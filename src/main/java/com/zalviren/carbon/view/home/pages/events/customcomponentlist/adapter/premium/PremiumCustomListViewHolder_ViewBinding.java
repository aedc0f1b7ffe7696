/*
 * Binds the description text of a premium custom list row on top of the common row views, and
 * releases it again. The constructor lets the parent bind its views first. findRequiredViewAsType
 * fails if the layout has no textDescription view.
 */
package com.zalviren.carbon.view.home.pages.events.customcomponentlist.adapter.premium;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder_ViewBinding;

public class PremiumCustomListViewHolder_ViewBinding extends CommonItemViewHolder_ViewBinding {
  private PremiumCustomListViewHolder target;

  @UiThread
  public PremiumCustomListViewHolder_ViewBinding(PremiumCustomListViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.textDescription = Utils.findRequiredViewAsType(source, R.id.textDescription, "field 'textDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    PremiumCustomListViewHolder target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescription = null;

    // This holder's own field is cleared before the parent clears the common views.
    super.unbind();
  }
}
