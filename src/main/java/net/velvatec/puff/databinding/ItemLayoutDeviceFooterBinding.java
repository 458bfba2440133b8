/*
 * Wraps the item_layout_device_footer layout, which exposes no child views, only its LinearLayout
 * root. Both inflate overloads go through bind, which checks for null and casts.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import net.velvatec.puff.R;

public final class ItemLayoutDeviceFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemLayoutDeviceFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutDeviceFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutDeviceFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView below does the attaching and throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.item_layout_device_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutDeviceFooterBinding bind(@NonNull View rootView) {
    // There are no child lookups here, so this check is the only validation. A root that is not a
    // LinearLayout still fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemLayoutDeviceFooterBinding((LinearLayout) rootView);
  }
}
