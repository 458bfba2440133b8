/*
 * Binds the content_puff layout, a ConstraintLayout root with one ListView, DeviceListView. The
 * inflate overloads build the view tree from that layout and delegate to bind. bind resolves the
 * ListView by id and either returns a binding holding it or throws a NullPointerException carrying
 * the id's resource name, so a built binding never has a null DeviceListView.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ListView;

import net.velvatec.puff.R;

public final class ContentPuffBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView DeviceListView;

  private ContentPuffBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView DeviceListView) {
    this.rootView = rootView;
    this.DeviceListView = DeviceListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the root is created without container layout params and left
   * unattached.
   */
  @NonNull
  public static ContentPuffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for layout params while inflating, but adding happens separately via addView
   * and only when attachToParent is true; a null parent with true throws NullPointerException.
   */
  @NonNull
  public static ContentPuffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_puff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPuffBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.DeviceListView;
      ListView DeviceListView = ViewBindings.findChildViewById(rootView, id);
      if (DeviceListView == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout, otherwise ClassCastException.
      return new ContentPuffBinding((ConstraintLayout) rootView, DeviceListView);
    }
    // When DeviceListView is absent, the message reads "Missing required view with ID: " plus
    // package:id/DeviceListView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
