/*
 * Maps layout resource ids and view tags to binding classes for three layouts, and maps binding
 * ids back to names. getDataBinder first turns the resource id into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against one expected string before
 * building the matching BindingImpl. getLayoutId does the reverse lookup, from tag string to
 * resource id. collectDependencies returns the base-adapters mapper as this mapper's only
 * dependency.
 */
package com.valnovo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnovo.databinding.ActivityCreateRelpyMessageBindingImpl;
import com.valnovo.databinding.ActivityReplyToNumberBindingImpl;
import com.valnovo.databinding.BodyCreateReplyMessageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCREATERELPYMESSAGE = 1;

  private static final int LAYOUT_ACTIVITYREPLYTONUMBER = 2;

  private static final int LAYOUT_BODYCREATEREPLYMESSAGE = 3;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_relpy_message, LAYOUT_ACTIVITYCREATERELPYMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reply_to_number, LAYOUT_ACTIVITYREPLYTONUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.body_create_reply_message, LAYOUT_BODYCREATEREPLYMESSAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id gives 0, skips the tag check and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked before the switch, so a handled layout whose view has no tag throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATERELPYMESSAGE: {
          // The tag must match exactly. For example, the activity_create_relpy_message layout with
          // tag "layout/activity_create_relpy_message_0" yields
          // ActivityCreateRelpyMessageBindingImpl, and any other tag throws
          // IllegalArgumentException.
          if ("layout/activity_create_relpy_message_0".equals(tag)) {
            return new ActivityCreateRelpyMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_relpy_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPLYTONUMBER: {
          if ("layout/activity_reply_to_number_0".equals(tag)) {
            return new ActivityReplyToNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reply_to_number is invalid. Received: " + tag);
        }
        case  LAYOUT_BODYCREATEREPLYMESSAGE: {
          if ("layout/body_create_reply_message_0".equals(tag)) {
            return new BodyCreateReplyMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for body_create_reply_message is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a handled layout only the first view's tag is checked. No branch builds a binding, so
    // even a tagged first view ends in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same value the lookup table uses for a
    // missing entry.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1, the only two keys in InnerBrLookup.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Its table is filled when convertBrIdToString first reads sKeys, not when DataBinderMapperImpl
   * loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder checks, so the two lookups must be
     * changed together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_create_relpy_message_0", R.layout.activity_create_relpy_message);
      sKeys.put("layout/activity_reply_to_number_0", R.layout.activity_reply_to_number);
      sKeys.put("layout/body_create_reply_message_0", R.layout.body_create_reply_message);
    }
  }
}
