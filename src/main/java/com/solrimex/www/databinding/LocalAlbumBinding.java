/*
 * Binds the local album fragment layout to fields for its upload and delete buttons, refresh
 * wrapper, grid and tip text. The layout has no variables, so the class locates views in the
 * constructor through a six-slot mapBindings array and keeps one pending flag that executeBindings
 * clears without touching any view. Instances come from the inflate overloads or from bind, which
 * checks the layout tag first.
 */
package com.solrimex.www.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;

public class LocalAlbumBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Slots 1 to 5 in the mapBindings array; the constructor's casts must use the same numbers,
     * for example gridView is read from slot 4.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnUpload, 1);
        sViewsWithIds.put(R.id.btnDel, 2);
        sViewsWithIds.put(R.id.swipe, 3);
        sViewsWithIds.put(R.id.gridView, 4);
        sViewsWithIds.put(R.id.tip, 5);
    }

    // views
    public final android.widget.Button uploadButton;
    public final android.widget.Button deleteButton;
    public final android.widget.GridView gridView;
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;
    public final android.widget.TextView tipText;

    public LocalAlbumBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 6 is the root plus five id'd views; a wrong count or slot would put the wrong view
        // in a field or fail the cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includes, sViewsWithIds);
        this.uploadButton = (android.widget.Button) bindings[1];
        this.deleteButton = (android.widget.Button) bindings[2];
        this.gridView = (android.widget.GridView) bindings[4];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Root tag is cleared after mapping, before setRootTag links the binding to the root view.
        this.rootLayout.setTag(null);
        this.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[3];
        this.tipText = (android.widget.TextView) bindings[5];
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any rebind request marks the single flag 0x1, which hasPendingBindings reports until
            // executeBindings resets it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // With no layout variables, every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Resets the flags to zero under the lock; with no expressions in the layout, no view is
        // updated.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public static LocalAlbumBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LocalAlbumBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The parent root supplies layout params and is attached to only when attachToRoot is
        // true.
        return (LocalAlbumBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_local_album, root, attachToRoot, bindingComponent);
    }
    public static LocalAlbumBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static LocalAlbumBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_local_album, null, false), bindingComponent);
    }
    public static LocalAlbumBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LocalAlbumBinding bind(View view, DataBindingComponent bindingComponent) {
        // Tag must be exactly layout/fragment_local_album_0; a view from another layout, or one
        // with no tag, throws RuntimeException.
        if (!"layout/fragment_local_album_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LocalAlbumBinding(bindingComponent, view);
    }
}
