/*
 * Binds the camera album fragment layout to fields for its refresh wrapper, grid and tip text.
 * With no variables in the layout, the binding only finds views: mapBindings fills a four-slot
 * array in the constructor, and the flag methods track one pending bit that executeBindings
 * clears. Callers get instances through the inflate overloads or bind, and bind checks the layout
 * tag before constructing.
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

public class CameraAlbumBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Slot numbers for the id'd views in the mapBindings array; slot 0 is kept for the root
     * RelativeLayout.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe, 1);
        sViewsWithIds.put(R.id.gridView, 2);
        sViewsWithIds.put(R.id.tip, 3);
    }

    // views
    public final android.widget.GridView gridView;
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;
    public final android.widget.TextView tipText;

    public CameraAlbumBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Count 4 is the root plus three id'd views, so indices 1 to 3 here must match
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, sViewsWithIds);
        this.gridView = (android.widget.GridView) bindings[2];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[1];
        this.tipText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns a fixed value rather than or-ing, since 0x1 is the only flag this binding
            // uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and again after each
        // invalidateAll.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables exist, so every id is refused by returning false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public static CameraAlbumBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static CameraAlbumBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Going through DataBindingUtil lets the framework build the binding for the given parent,
        // attaching to it only if attachToRoot is true.
        return (CameraAlbumBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_camera_album, root, attachToRoot, bindingComponent);
    }
    public static CameraAlbumBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CameraAlbumBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_camera_album, null, false), bindingComponent);
    }
    public static CameraAlbumBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CameraAlbumBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not that of fragment_camera_album, putting the actual tag in
        // the RuntimeException message.
        if (!"layout/fragment_camera_album_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CameraAlbumBinding(bindingComponent, view);
    }
}
