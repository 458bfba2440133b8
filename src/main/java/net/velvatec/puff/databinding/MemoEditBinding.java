/*
 * Binds the memo_edit layout, exposing its single EditText inputcontent and its LinearLayout root.
 * Both inflate overloads go through bind, which throws naming inputcontent if it is missing.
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

public final class MemoEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once by the private constructor. bind calls the constructor only after the lookup
   * succeeds, so this field is never null.
   */
  @NonNull
  public final EditText inputcontent;

  private MemoEditBinding(@NonNull LinearLayout rootView, @NonNull EditText inputcontent) {
    this.rootView = rootView;
    this.inputcontent = inputcontent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, because the parent only provides layout params and is attached
    // below. attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.memo_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.inputcontent;
      EditText inputcontent = ViewBindings.findChildViewById(rootView, id);
      if (inputcontent == null) {
        break missingId;
      }

      return new MemoEditBinding((LinearLayout) rootView, inputcontent);
    }
    // Only reached through the break, so id still holds R.id.inputcontent and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
