// Stand-in for the class the data-binding compiler generates from layout activity_create_relpy_message.
package com.valnovo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the included body layout's binding as the public field body, so callers reach the body's
 * views through it.
 */
public abstract class ActivityCreateRelpyMessageBinding extends ViewDataBinding {
  @NonNull
  public final BodyCreateReplyMessageBinding body;

  protected ActivityCreateRelpyMessageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BodyCreateReplyMessageBinding body) {
    super(_bindingComponent, _root, _localFieldCount);
    this.body = body;
    // Registering body as a contained binding makes this binding hear the body's changes and run
    // the body's bindings in its own pass.
    setContainedBinding(this.body);
  }
}
