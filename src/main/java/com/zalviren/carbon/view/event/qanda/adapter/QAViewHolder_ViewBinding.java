/*
 * Looks up a question row's five views by id and stores them in the holder's fields. unbind nulls
 * them again and may run only once.
 */
package com.zalviren.carbon.view.event.qanda.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class QAViewHolder_ViewBinding implements Unbinder {
  private QAViewHolder target;

  @UiThread
  public QAViewHolder_ViewBinding(QAViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the row layout must
    // contain all five views.
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.textQuestion = Utils.findRequiredViewAsType(source, R.id.text_question, "field 'textQuestion'", TextView.class);
    target.textWaitingReview = Utils.findRequiredViewAsType(source, R.id.text_waiting_for_review, "field 'textWaitingReview'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QAViewHolder target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textName = null;
    target.imageAvatar = null;
    target.textQuestion = null;
    target.textWaitingReview = null;
    target.textDate = null;
  }
}
