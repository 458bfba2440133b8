/*
 * Binds the content_team layout: six EditText fields and one TextView for error text under a
 * ConstraintLayout root. Either inflate overload builds the tree from the layout resource and
 * calls bind. bind finds all seven children by id and constructs the binding only when every one
 * is present. Otherwise it throws a NullPointerException naming the first missing id, so a built
 * binding never holds a null field.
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

public final class ContentTeamBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; the layout root must be a ConstraintLayout
   * because bind casts to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText Schema;

  @NonNull
  public final EditText SchemaExecDate;

  @NonNull
  public final EditText SchemaExecTime;

  @NonNull
  public final EditText editText0;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final EditText editText2;

  @NonNull
  public final TextView errorSchemaMessage;

  /**
   * Private, so instances come only from bind; the six EditText parameters share one type, and
   * their order must match the argument order in bind's constructor call.
   */
  private ContentTeamBinding(@NonNull ConstraintLayout rootView, @NonNull EditText Schema,
      @NonNull EditText SchemaExecDate, @NonNull EditText SchemaExecTime,
      @NonNull EditText editText0, @NonNull EditText editText1, @NonNull EditText editText2,
      @NonNull TextView errorSchemaMessage) {
    this.rootView = rootView;
    this.Schema = Schema;
    this.SchemaExecDate = SchemaExecDate;
    this.SchemaExecTime = SchemaExecTime;
    this.editText0 = editText0;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.errorSchemaMessage = errorSchemaMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the tree with no parent and no attachment, leaving placement to the caller.
   */
  @NonNull
  public static ContentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches the view; when attachToParent is true it is added through addView
   * afterwards, which throws NullPointerException if parent is null.
   */
  @NonNull
  public static ContentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run Schema, SchemaExecDate, SchemaExecTime, editText0, editText1, editText2,
   * errorSchemaMessage. If both SchemaExecTime and editText2 are absent, only SchemaExecTime is
   * reported, because the block is left at the first failure.
   */
  @NonNull
  public static ContentTeamBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.Schema;
      EditText Schema = ViewBindings.findChildViewById(rootView, id);
      if (Schema == null) {
        break missingId;
      }

      id = R.id.SchemaExecDate;
      EditText SchemaExecDate = ViewBindings.findChildViewById(rootView, id);
      if (SchemaExecDate == null) {
        break missingId;
      }

      id = R.id.SchemaExecTime;
      EditText SchemaExecTime = ViewBindings.findChildViewById(rootView, id);
      if (SchemaExecTime == null) {
        break missingId;
      }

      id = R.id.editText0;
      EditText editText0 = ViewBindings.findChildViewById(rootView, id);
      if (editText0 == null) {
        break missingId;
      }

      id = R.id.editText1;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = R.id.editText2;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.errorSchemaMessage;
      TextView errorSchemaMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorSchemaMessage == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast still throws ClassCastException
      // when rootView is not a ConstraintLayout.
      return new ContentTeamBinding((ConstraintLayout) rootView, Schema, SchemaExecDate,
          SchemaExecTime, editText0, editText1, editText2, errorSchemaMessage);
    }
    // id holds the failed entry, so a missing editText1 gives "Missing required view with ID: "
    // plus package:id/editText1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
