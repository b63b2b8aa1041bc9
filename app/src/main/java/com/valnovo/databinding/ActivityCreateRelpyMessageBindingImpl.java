// Stand-in for the class the data-binding compiler generates from layout activity_create_relpy_message.
package com.valnovo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.valnovo.BR;
import com.valnovo.R;

/**
 * Binds a root LinearLayout that includes one body layout and declares no variables, so the only
 * work here is keeping the body binding in step.
 */
public class ActivityCreateRelpyMessageBindingImpl extends ActivityCreateRelpyMessageBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The body include is a child of the root (binding 0) and becomes binding 1.
        sIncludes = new IncludedLayouts(2);
        // Index 0 is the root; the include tag and the layout resource tell mapBindings which view
        // to inflate-bind as body.
        sIncludes.setIncludes(0,
            new String[] {"body_create_reply_message"},
            new int[] {1},
            new int[] {R.layout.body_create_reply_message});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityCreateRelpyMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two bindings are mapped in total, the root and the body include.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ActivityCreateRelpyMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 is the body binding, which is observed as local field 0.
        super(bindingComponent, root, 1
            , (BodyCreateReplyMessageBinding) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only the invalidate-all flag, clearing any body flag, because a full pass
            // covers everything.
            mDirtyFlags = 0x2L;
        }
        // The body is invalidated first, so the rebind this requests also refreshes the included
        // views.
        body.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending inside the body counts as pending here, even when this binding's own flags
        // are clear.
        if (body.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    // The layout declares no variable.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so its LiveData observations follow the same
        // lifecycle.
        body.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is body; any other id is not observed and is ignored.
                return onChangeBody((BodyCreateReplyMessageBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBody(BodyCreateReplyMessageBinding Body, int fieldId) {
        // Only a change to the whole body marks this binding dirty; a change to a single field
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the body runs, so a change raised during the body's
            // pass sets them again rather than being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(body);
    }

    // dirty flag: 0x1 body, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
