// Stand-in for the class the data-binding compiler generates from layout activity_reply_to_number.
package com.valnovo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityReplyToNumberBinding extends ViewDataBinding {
  protected ActivityReplyToNumberBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
