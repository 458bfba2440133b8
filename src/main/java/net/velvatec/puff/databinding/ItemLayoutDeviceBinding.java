/*
 * Binds the views of the item_layout_device layout to typed fields, so callers can fill a device
 * row without repeated id lookups. Both inflate overloads create the view tree and hand it to
 * bind. bind finds fifteen required children by id in a fixed order. It then either builds a
 * binding holding them or throws naming the first one absent. Every field is final and set only by
 * the private constructor, which bind alone calls, so a binding does not change once built.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.velvatec.puff.R;

public final class ItemLayoutDeviceBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts whatever root it gets to
   * LinearLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ctrl;

  @NonNull
  public final TextView deviceInfo;

  /**
   * Holds the child with R.id.id. bind names its local id_ because the int variable id is already
   * used for the lookup id.
   */
  @NonNull
  public final TextView id;

  @NonNull
  public final TextView index;

  @NonNull
  public final TextView packageSum;

  @NonNull
  public final TextView packageWeight;

  @NonNull
  public final ProgressBar progressId;

  @NonNull
  public final TextView rssi;

  @NonNull
  public final ImageView rssiIcon;

  @NonNull
  public final TextView tags;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView weightDiff;

  @NonNull
  public final ImageView weightDiffIcon;

  @NonNull
  public final ImageView weightIcon;

  @NonNull
  public final TextView weightSum;

  /**
   * Private, so instances come only from bind, which passes each view only after checking it is
   * non-null.
   */
  private ItemLayoutDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView ctrl,
      @NonNull TextView deviceInfo, @NonNull TextView id, @NonNull TextView index,
      @NonNull TextView packageSum, @NonNull TextView packageWeight,
      @NonNull ProgressBar progressId, @NonNull TextView rssi, @NonNull ImageView rssiIcon,
      @NonNull TextView tags, @NonNull TextView time, @NonNull TextView weightDiff,
      @NonNull ImageView weightDiffIcon, @NonNull ImageView weightIcon,
      @NonNull TextView weightSum) {
    this.rootView = rootView;
    this.ctrl = ctrl;
    this.deviceInfo = deviceInfo;
    this.id = id;
    this.index = index;
    this.packageSum = packageSum;
    this.packageWeight = packageWeight;
    this.progressId = progressId;
    this.rssi = rssi;
    this.rssiIcon = rssiIcon;
    this.tags = tags;
    this.time = time;
    this.weightDiff = weightDiff;
    this.weightDiffIcon = weightDiffIcon;
    this.weightIcon = weightIcon;
    this.weightSum = weightSum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the row is inflated with no parent, so its root gets
    // no layout params from one and is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params for the root. attachToRoot stays
    // false and adding happens below, so if attachToParent is true while parent is null, the
    // addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.item_layout_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutDeviceBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The order of these checks decides which id is reported. If ctrl through rssi are present but
    // rssi_icon is absent, id still holds R.id.rssi_icon at the break, and the message names it as
    // <package>:id/rssi_icon. Any later absent views go unreported.
    missingId: {
      id = R.id.ctrl;
      // The lookup's result type follows the local's declared type, so a view under this id that
      // is not a TextView fails with ClassCastException instead of yielding null.
      TextView ctrl = ViewBindings.findChildViewById(rootView, id);
      if (ctrl == null) {
        break missingId;
      }

      id = R.id.deviceInfo;
      TextView deviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfo == null) {
        break missingId;
      }

      id = R.id.id;
      TextView id_ = ViewBindings.findChildViewById(rootView, id);
      if (id_ == null) {
        break missingId;
      }

      id = R.id.index;
      TextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.package_sum;
      TextView packageSum = ViewBindings.findChildViewById(rootView, id);
      if (packageSum == null) {
        break missingId;
      }

      id = R.id.package_weight;
      TextView packageWeight = ViewBindings.findChildViewById(rootView, id);
      if (packageWeight == null) {
        break missingId;
      }

      id = R.id.progress_id;
      ProgressBar progressId = ViewBindings.findChildViewById(rootView, id);
      if (progressId == null) {
        break missingId;
      }

      id = R.id.rssi;
      TextView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      id = R.id.rssi_icon;
      ImageView rssiIcon = ViewBindings.findChildViewById(rootView, id);
      if (rssiIcon == null) {
        break missingId;
      }

      id = R.id.tags;
      TextView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.weight_diff;
      TextView weightDiff = ViewBindings.findChildViewById(rootView, id);
      if (weightDiff == null) {
        break missingId;
      }

      id = R.id.weight_diff_icon;
      ImageView weightDiffIcon = ViewBindings.findChildViewById(rootView, id);
      if (weightDiffIcon == null) {
        break missingId;
      }

      id = R.id.weight_icon;
      ImageView weightIcon = ViewBindings.findChildViewById(rootView, id);
      if (weightIcon == null) {
        break missingId;
      }

      id = R.id.weight_sum;
      TextView weightSum = ViewBindings.findChildViewById(rootView, id);
      if (weightSum == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so no argument is null.
      return new ItemLayoutDeviceBinding((LinearLayout) rootView, ctrl, deviceInfo, id_, index,
          packageSum, packageWeight, progressId, rssi, rssiIcon, tags, time, weightDiff,
          weightDiffIcon, weightIcon, weightSum);
    }
    // Turns the int id of the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
