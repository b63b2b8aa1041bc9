// Stand-in for the class the data-binding compiler generates from layout body_create_reply_message.
package com.valnovo.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valnovo.activity.reply.CreateReplyMessageViewModel;

/**
 * Holds the view model field that getViewModel returns directly, while each concrete subclass
 * decides what setViewModel does beyond storing it.
 */
public abstract class BodyCreateReplyMessageBinding extends ViewDataBinding {
  @Nullable
  protected CreateReplyMessageViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass in this
   * package passes 0.
   */
  protected BodyCreateReplyMessageBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable CreateReplyMessageViewModel viewModel);

  @Nullable
  public CreateReplyMessageViewModel getViewModel() {
    return mViewModel;
  }
}
