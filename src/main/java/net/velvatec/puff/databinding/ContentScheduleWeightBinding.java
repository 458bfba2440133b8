/*
 * Binds the content_schedule_weight layout: sixteen EditText fields and one TextView for error
 * text under a ConstraintLayout root. Both inflate overloads build the tree from that layout
 * resource and pass it to bind. bind looks up all seventeen children by id in a fixed order and
 * builds the binding only when every one exists. The first missing view stops the lookups and
 * produces a NullPointerException naming its resource id, so no field of a built binding is null.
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

/**
 * Each public field below is set once in the constructor and stays fixed; all seventeen are filled
 * only through bind's checks.
 */
public final class ContentScheduleWeightBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the given view to ConstraintLayout, so
   * the layout root must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText ExecDate;

  @NonNull
  public final EditText ExecTime;

  @NonNull
  public final EditText Text0;

  @NonNull
  public final EditText Text1;

  @NonNull
  public final EditText Text2;

  @NonNull
  public final EditText Text3;

  @NonNull
  public final EditText Text4;

  @NonNull
  public final EditText Text5;

  @NonNull
  public final EditText Text6;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final EditText machineName;

  @NonNull
  public final EditText machineSerialNumber;

  @NonNull
  public final EditText maxValue;

  @NonNull
  public final EditText minValue;

  @NonNull
  public final EditText nominalValue;

  @NonNull
  public final EditText product;

  @NonNull
  public final EditText workshop;

  /**
   * Private, so instances come only from bind; the parameter order here must match the argument
   * order in bind's constructor call, since many parameters share the type EditText and a swap
   * would still compile.
   */
  private ContentScheduleWeightBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText ExecDate, @NonNull EditText ExecTime, @NonNull EditText Text0,
      @NonNull EditText Text1, @NonNull EditText Text2, @NonNull EditText Text3,
      @NonNull EditText Text4, @NonNull EditText Text5, @NonNull EditText Text6,
      @NonNull TextView errorMessage, @NonNull EditText machineName,
      @NonNull EditText machineSerialNumber, @NonNull EditText maxValue, @NonNull EditText minValue,
      @NonNull EditText nominalValue, @NonNull EditText product, @NonNull EditText workshop) {
    this.rootView = rootView;
    this.ExecDate = ExecDate;
    this.ExecTime = ExecTime;
    this.Text0 = Text0;
    this.Text1 = Text1;
    this.Text2 = Text2;
    this.Text3 = Text3;
    this.Text4 = Text4;
    this.Text5 = Text5;
    this.Text6 = Text6;
    this.errorMessage = errorMessage;
    this.machineName = machineName;
    this.machineSerialNumber = machineSerialNumber;
    this.maxValue = maxValue;
    this.minValue = minValue;
    this.nominalValue = nominalValue;
    this.product = product;
    this.workshop = workshop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the caller decides where the returned root
   * goes.
   */
  @NonNull
  public static ContentScheduleWeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false during inflation; with attachToParent true the root is then added
   * through addView, which requires parent to be non-null or throws NullPointerException.
   */
  @NonNull
  public static ContentScheduleWeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_schedule_weight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run ExecDate, ExecTime, Text0 to Text6, errorMessage, machineName,
   * machineSerialNumber, maxValue, minValue, nominalValue, product, workshop. The order decides
   * which id is reported: if Text3 and maxValue are both absent, the loop stops at Text3 and
   * maxValue is never checked.
   */
  @NonNull
  public static ContentScheduleWeightBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.ExecDate;
      EditText ExecDate = ViewBindings.findChildViewById(rootView, id);
      if (ExecDate == null) {
        break missingId;
      }

      id = R.id.ExecTime;
      EditText ExecTime = ViewBindings.findChildViewById(rootView, id);
      if (ExecTime == null) {
        break missingId;
      }

      id = R.id.Text0;
      EditText Text0 = ViewBindings.findChildViewById(rootView, id);
      if (Text0 == null) {
        break missingId;
      }

      id = R.id.Text1;
      EditText Text1 = ViewBindings.findChildViewById(rootView, id);
      if (Text1 == null) {
        break missingId;
      }

      id = R.id.Text2;
      EditText Text2 = ViewBindings.findChildViewById(rootView, id);
      if (Text2 == null) {
        break missingId;
      }

      id = R.id.Text3;
      EditText Text3 = ViewBindings.findChildViewById(rootView, id);
      if (Text3 == null) {
        break missingId;
      }

      id = R.id.Text4;
      EditText Text4 = ViewBindings.findChildViewById(rootView, id);
      if (Text4 == null) {
        break missingId;
      }

      id = R.id.Text5;
      EditText Text5 = ViewBindings.findChildViewById(rootView, id);
      if (Text5 == null) {
        break missingId;
      }

      id = R.id.Text6;
      EditText Text6 = ViewBindings.findChildViewById(rootView, id);
      if (Text6 == null) {
        break missingId;
      }

      // errorMessage is the only TextView in this group; the rest are EditText, and each lookup's
      // result type must match the real view class in the layout.
      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.machineName;
      EditText machineName = ViewBindings.findChildViewById(rootView, id);
      if (machineName == null) {
        break missingId;
      }

      id = R.id.machineSerialNumber;
      EditText machineSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (machineSerialNumber == null) {
        break missingId;
      }

      id = R.id.maxValue;
      EditText maxValue = ViewBindings.findChildViewById(rootView, id);
      if (maxValue == null) {
        break missingId;
      }

      id = R.id.minValue;
      EditText minValue = ViewBindings.findChildViewById(rootView, id);
      if (minValue == null) {
        break missingId;
      }

      id = R.id.nominalValue;
      EditText nominalValue = ViewBindings.findChildViewById(rootView, id);
      if (nominalValue == null) {
        break missingId;
      }

      id = R.id.product;
      EditText product = ViewBindings.findChildViewById(rootView, id);
      if (product == null) {
        break missingId;
      }

      id = R.id.workshop;
      EditText workshop = ViewBindings.findChildViewById(rootView, id);
      if (workshop == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ContentScheduleWeightBinding((ConstraintLayout) rootView, ExecDate, ExecTime,
          Text0, Text1, Text2, Text3, Text4, Text5, Text6, errorMessage, machineName,
          machineSerialNumber, maxValue, minValue, nominalValue, product, workshop);
    }
    // id holds the entry of the lookup that failed, so a missing workshop yields a message ending
    // in package:id/workshop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
