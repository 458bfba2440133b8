/*
 * Binds the memo layout, whose root is a ConstraintLayout holding one required ListView. inflate
 * creates the tree and calls bind, which finds the ListView or throws naming it.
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

public final class MemoBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout, unlike the LinearLayout roots of the item bindings. bind's cast throws
   * ClassCastException for any other root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView MemoListView;

  private MemoBinding(@NonNull ConstraintLayout rootView, @NonNull ListView MemoListView) {
    this.rootView = rootView;
    this.MemoListView = MemoListView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params. Attaching happens below, and a null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.MemoListView;
      // A view with this id that is not a ListView fails with ClassCastException rather than
      // yielding null.
      ListView MemoListView = ViewBindings.findChildViewById(rootView, id);
      if (MemoListView == null) {
        break missingId;
      }

      return new MemoBinding((ConstraintLayout) rootView, MemoListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
