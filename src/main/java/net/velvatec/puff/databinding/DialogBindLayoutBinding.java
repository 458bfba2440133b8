/*
 * Binds the dialog_bind_layout layout: a LinearLayout root with two TextView labels and one
 * EditText. The inflate overloads build the tree from the layout resource and pass it to bind.
 * bind finds hex_label, hex_title and hex_value by id and builds the binding only when all three
 * exist; otherwise it throws a NullPointerException naming the first missing id.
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
import android.widget.TextView;

import net.velvatec.puff.R;

public final class DialogBindLayoutBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts to LinearLayout, so the layout root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hexLabel;

  @NonNull
  public final TextView hexTitle;

  @NonNull
  public final EditText hexValue;

  private DialogBindLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView hexLabel,
      @NonNull TextView hexTitle, @NonNull EditText hexValue) {
    this.rootView = rootView;
    this.hexLabel = hexLabel;
    this.hexTitle = hexTitle;
    this.hexValue = hexValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attachment: the returned root is detached and has no container layout params.
   */
  @NonNull
  public static DialogBindLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false here; the root is added to parent with addView only for
   * attachToParent true, which then requires a non-null parent.
   */
  @NonNull
  public static DialogBindLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bind_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resource ids use underscores while fields use camelCase: hex_value is stored in hexValue. The
   * exception message uses the resource entry, so a missing hexValue is reported as
   * package:id/hex_value.
   */
  @NonNull
  public static DialogBindLayoutBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.hex_label;
      TextView hexLabel = ViewBindings.findChildViewById(rootView, id);
      if (hexLabel == null) {
        break missingId;
      }

      id = R.id.hex_title;
      TextView hexTitle = ViewBindings.findChildViewById(rootView, id);
      if (hexTitle == null) {
        break missingId;
      }

      id = R.id.hex_value;
      EditText hexValue = ViewBindings.findChildViewById(rootView, id);
      if (hexValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new DialogBindLayoutBinding((LinearLayout) rootView, hexLabel, hexTitle, hexValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
