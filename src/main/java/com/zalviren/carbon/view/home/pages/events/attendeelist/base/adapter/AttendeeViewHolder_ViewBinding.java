/*
 * ButterKnife binding that fills each of the holder's eleven view fields from the row view in the
 * constructor and nulls them all in unbind. findRequiredViewAsType throws when an id is missing
 * from the layout or has the wrong type, naming the field in its message. unbind works once; a
 * second call throws IllegalStateException.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class AttendeeViewHolder_ViewBinding implements Unbinder {
  private AttendeeViewHolder target;

  @UiThread
  public AttendeeViewHolder_ViewBinding(AttendeeViewHolder target, View source) {
    this.target = target;

    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.textFullName = Utils.findRequiredViewAsType(source, R.id.text_full_name, "field 'textFullName'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textCompany = Utils.findRequiredViewAsType(source, R.id.text_company, "field 'textCompany'", TextView.class);
    target.textAddCheck = Utils.findRequiredViewAsType(source, R.id.text_add_check, "field 'textAddCheck'", TextView.class);
    target.textAddedDate = Utils.findRequiredViewAsType(source, R.id.text_added_date, "field 'textAddedDate'", TextView.class);
    // Only this field is looked up as a plain View, matching its declared type, so no type check
    // applies.
    target.linearAttendeeFriend = Utils.findRequiredView(source, R.id.linear_attendee_friend, "field 'linearAttendeeFriend'");
    target.imageOneToOne = Utils.findRequiredViewAsType(source, R.id.image_one_to_one, "field 'imageOneToOne'", ImageView.class);
    target.imageNote = Utils.findRequiredViewAsType(source, R.id.image_note, "field 'imageNote'", ImageView.class);
    target.imageFavorite = Utils.findRequiredViewAsType(source, R.id.image_favorite, "field 'imageFavorite'", ImageView.class);
    target.textBadges = Utils.findRequiredViewAsType(source, R.id.text_badges, "field 'textBadges'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the fields can still be
    // nulled afterwards while a repeat call sees null and throws.
    AttendeeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.imageAvatar = null;
    target.textFullName = null;
    target.textTitle = null;
    target.textCompany = null;
    target.textAddCheck = null;
    target.textAddedDate = null;
    target.linearAttendeeFriend = null;
    target.imageOneToOne = null;
    target.imageNote = null;
    target.imageFavorite = null;
    target.textBadges = null;
  }
}
