/*
 * Binds the input_number layout, a LinearLayout root with a single EditText stored as inputNumber.
 * The inflate overloads build the tree from the layout resource and call bind. bind finds the
 * EditText by id and returns a binding holding it, or throws a NullPointerException naming the
 * missing id, so inputNumber is never null on a built binding.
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

public final class InputNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText inputNumber;

  private InputNumberBinding(@NonNull LinearLayout rootView, @NonNull EditText inputNumber) {
    this.rootView = rootView;
    this.inputNumber = inputNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the tree without a parent and leaves it unattached.
   */
  @NonNull
  public static InputNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; addView runs only for attachToParent true, which then needs a
   * non-null parent.
   */
  @NonNull
  public static InputNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputNumberBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.input_number;
      EditText inputNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputNumber == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new InputNumberBinding((LinearLayout) rootView, inputNumber);
    }
    // The resource entry is input_number, not the field name, so the message ends in
    // package:id/input_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
