/*
 * Binds the memoContent, memoId and memoStatus TextViews of the item_layout_memo layout. inflate
 * creates the tree and hands it to bind, which checks the three in that order. bind throws naming
 * the first one missing, so a built binding never holds a null view.
 */
package net.velvatec.puff.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.velvatec.puff.R;

public final class ItemLayoutMemoBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView memoContent;

  @NonNull
  public final TextView memoId;

  @NonNull
  public final TextView memoStatus;

  private ItemLayoutMemoBinding(@NonNull LinearLayout rootView, @NonNull TextView memoContent,
      @NonNull TextView memoId, @NonNull TextView memoStatus) {
    this.rootView = rootView;
    this.memoContent = memoContent;
    this.memoId = memoId;
    this.memoStatus = memoStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutMemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even with a parent, which only supplies layout params. The addView
    // below throws NullPointerException if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.item_layout_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutMemoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if memo_content is found but memo_id is not, id is R.id.memo_id at the break and
    // memo_status is never looked up.
    missingId: {
      id = R.id.memo_content;
      TextView memoContent = ViewBindings.findChildViewById(rootView, id);
      if (memoContent == null) {
        break missingId;
      }

      id = R.id.memo_id;
      TextView memoId = ViewBindings.findChildViewById(rootView, id);
      if (memoId == null) {
        break missingId;
      }

      id = R.id.memo_status;
      TextView memoStatus = ViewBindings.findChildViewById(rootView, id);
      if (memoStatus == null) {
        break missingId;
      }

      return new ItemLayoutMemoBinding((LinearLayout) rootView, memoContent, memoId, memoStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
