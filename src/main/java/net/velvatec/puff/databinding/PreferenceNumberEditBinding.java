/*
 * Binds the preference_number_edit layout, exposing its LinearLayout root and one EditText found
 * by a platform id. Both inflate overloads pass the tree to bind, which throws naming the id if
 * the EditText is absent. Otherwise the binding holds both views in final fields.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.velvatec.puff.R;

public final class PreferenceNumberEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edit;

  private PreferenceNumberEditBinding(@NonNull LinearLayout rootView, @NonNull EditText edit) {
    this.rootView = rootView;
    this.edit = edit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceNumberEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceNumberEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because the parent only lends layout params. addView below does the
    // attaching and throws NullPointerException on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.preference_number_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceNumberEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      // This is the framework id, not one from net.velvatec.puff.R. The layout's EditText must use
      // @android:id/edit to be found.
      id = android.R.id.edit;
      EditText edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      return new PreferenceNumberEditBinding((LinearLayout) rootView, edit);
    }
    // Because the id belongs to the android package, the name here reads as android:id/edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
