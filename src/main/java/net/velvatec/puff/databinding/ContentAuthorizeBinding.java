/*
 * Holds typed references to the views of the content_authorize layout: four EditText fields and
 * one TextView for error text, under a ConstraintLayout root. Both inflate overloads build the
 * view tree from the layout resource and hand it to bind, which looks up every child by id. The
 * instance is built only when all five views are found, so none of the public fields is ever null.
 * A missing view ends in a NullPointerException that names its resource id, never in a half-filled
 * binding.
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
import android.widget.EditText;
import android.widget.TextView;

import net.velvatec.puff.R;

public final class ContentAuthorizeBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the given view to ConstraintLayout, so
   * the layout's root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText AuthText0;

  @NonNull
  public final EditText AuthText1;

  @NonNull
  public final EditText PrivilegeLevel;

  @NonNull
  public final EditText TerminalID;

  @NonNull
  public final TextView errorAuthMessage;

  private ContentAuthorizeBinding(@NonNull ConstraintLayout rootView, @NonNull EditText AuthText0,
      @NonNull EditText AuthText1, @NonNull EditText PrivilegeLevel, @NonNull EditText TerminalID,
      @NonNull TextView errorAuthMessage) {
    this.rootView = rootView;
    this.AuthText0 = AuthText0;
    this.AuthText1 = AuthText1;
    this.PrivilegeLevel = PrivilegeLevel;
    this.TerminalID = TerminalID;
    this.errorAuthMessage = errorAuthMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container and is placed nowhere until the caller adds it.
   */
  @NonNull
  public static ContentAuthorizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attachToRoot; parent only supplies layout params, and the
   * view is added afterwards. attachToParent true with a null parent calls addView on null and
   * throws NullPointerException.
   */
  @NonNull
  public static ContentAuthorizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_authorize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks AuthText0, AuthText1, PrivilegeLevel, TerminalID and errorAuthMessage in that order; if
   * several are absent, only the first of them is reported.
   */
  @NonNull
  public static ContentAuthorizeBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.AuthText0;
      EditText AuthText0 = ViewBindings.findChildViewById(rootView, id);
      if (AuthText0 == null) {
        break missingId;
      }

      id = R.id.AuthText1;
      EditText AuthText1 = ViewBindings.findChildViewById(rootView, id);
      if (AuthText1 == null) {
        break missingId;
      }

      id = R.id.PrivilegeLevel;
      EditText PrivilegeLevel = ViewBindings.findChildViewById(rootView, id);
      if (PrivilegeLevel == null) {
        break missingId;
      }

      id = R.id.TerminalID;
      EditText TerminalID = ViewBindings.findChildViewById(rootView, id);
      if (TerminalID == null) {
        break missingId;
      }

      id = R.id.errorAuthMessage;
      TextView errorAuthMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorAuthMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new ContentAuthorizeBinding((ConstraintLayout) rootView, AuthText0, AuthText1,
          PrivilegeLevel, TerminalID, errorAuthMessage);
    }
    // getResourceName gives a name of the form package:id/entry, so a missing TerminalID produces
    // "Missing required view with ID: " followed by that package and ":id/TerminalID".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
