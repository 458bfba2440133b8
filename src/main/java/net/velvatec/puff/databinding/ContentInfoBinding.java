/*
 * Binds the content_info layout, whose root is a NestedScrollView holding one TextView,
 * SystemInformation. The inflate overloads build the view tree and pass it to bind. bind finds
 * that TextView by id and either returns a binding holding it with the root or throws a
 * NullPointerException naming the missing id.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.TextView;

import net.velvatec.puff.R;

public final class ContentInfoBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView SystemInformation;

  private ContentInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView SystemInformation) {
    this.rootView = rootView;
    this.SystemInformation = SystemInformation;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The tree is always inflated unattached and added with addView only when attachToParent is
   * true; in that case parent must not be null.
   */
  @NonNull
  public static ContentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.SystemInformation;
      TextView SystemInformation = ViewBindings.findChildViewById(rootView, id);
      if (SystemInformation == null) {
        break missingId;
      }

      // rootView must be a NestedScrollView here, otherwise the cast throws ClassCastException.
      return new ContentInfoBinding((NestedScrollView) rootView, SystemInformation);
    }
    // Reached only when SystemInformation was not found, so the message always ends with that
    // entry name, as in package:id/SystemInformation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
