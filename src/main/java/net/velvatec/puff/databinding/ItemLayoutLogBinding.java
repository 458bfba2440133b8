/*
 * Binds five views of the item_layout_log layout: four TextViews and the loglevel ImageView. Both
 * inflate overloads lead to bind, which looks each one up in a fixed order. bind either wraps them
 * in a binding whose final fields never change or throws naming the first view absent.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.velvatec.puff.R;

public final class ItemLayoutLogBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind casts it to LinearLayout, so a different root type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView index;

  @NonNull
  public final ImageView loglevel;

  @NonNull
  public final TextView logtext;

  @NonNull
  public final TextView logtime;

  @NonNull
  public final TextView serial;

  private ItemLayoutLogBinding(@NonNull LinearLayout rootView, @NonNull TextView index,
      @NonNull ImageView loglevel, @NonNull TextView logtext, @NonNull TextView logtime,
      @NonNull TextView serial) {
    this.rootView = rootView;
    this.index = index;
    this.loglevel = loglevel;
    this.logtext = logtext;
    this.logtime = logtime;
    this.serial = serial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params, and attachToRoot stays false. addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_layout_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutLogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if index and loglevel are present and logtext is missing, id is R.id.logtext at the
    // break and the exception names it. logtime and serial are not checked.
    missingId: {
      id = R.id.index;
      TextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.loglevel;
      // A view with this id that is not an ImageView fails with ClassCastException here rather
      // than returning null.
      ImageView loglevel = ViewBindings.findChildViewById(rootView, id);
      if (loglevel == null) {
        break missingId;
      }

      id = R.id.logtext;
      TextView logtext = ViewBindings.findChildViewById(rootView, id);
      if (logtext == null) {
        break missingId;
      }

      id = R.id.logtime;
      TextView logtime = ViewBindings.findChildViewById(rootView, id);
      if (logtime == null) {
        break missingId;
      }

      id = R.id.serial;
      TextView serial = ViewBindings.findChildViewById(rootView, id);
      if (serial == null) {
        break missingId;
      }

      return new ItemLayoutLogBinding((LinearLayout) rootView, index, loglevel, logtext, logtime,
          serial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
