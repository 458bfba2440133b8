/*
 * Binds the content_statistics layout, a ConstraintLayout root with one ListView,
 * StatisticsListView. The inflate overloads turn the layout resource into a view tree and call
 * bind. bind looks up that ListView by id and returns a binding only if it is found; otherwise it
 * throws a NullPointerException built from the id's resource name. As a result, a built binding
 * never holds a null StatisticsListView.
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

public final class ContentStatisticsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView StatisticsListView;

  private ContentStatisticsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView StatisticsListView) {
    this.rootView = rootView;
    this.StatisticsListView = StatisticsListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attachment, so the root is created detached and without container
   * layout params.
   */
  @NonNull
  public static ContentStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is added to parent only through addView when attachToParent is true; that case
   * requires a non-null parent.
   */
  @NonNull
  public static ContentStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentStatisticsBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.StatisticsListView;
      ListView StatisticsListView = ViewBindings.findChildViewById(rootView, id);
      if (StatisticsListView == null) {
        break missingId;
      }

      // If the layout root is not a ConstraintLayout, this cast throws ClassCastException.
      return new ContentStatisticsBinding((ConstraintLayout) rootView, StatisticsListView);
    }
    // The only lookup that can fail is StatisticsListView, so the message ends in
    // :id/StatisticsListView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
