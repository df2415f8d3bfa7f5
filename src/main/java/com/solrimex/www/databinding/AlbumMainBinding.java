/*
 * Binds the album screen layout activity_album_main to typed fields for its app bar, toolbar, tab
 * strip and pager. The layout has no variables or expressions, so the binding only locates views:
 * the constructor maps them once, and the dirty-flag methods just track and clear a single flag.
 * The static inflate and bind methods are the entry points, and the tag check in bind rejects a
 * view that came from another layout.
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

public class AlbumMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 is the root, so
     * the ids use slots 1 to 4.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.fragment_toolbar, 2);
        sViewsWithIds.put(R.id.fragmentTabs, 3);
        sViewsWithIds.put(R.id.viewPager, 4);
    }

    // views
    public final android.support.design.widget.AppBarLayout appbar;
    public final android.support.design.widget.TabLayout fragmentTabs;
    public final android.support.v7.widget.Toolbar fragmentToolbar;
    private final android.widget.LinearLayout rootLayout;
    public final android.support.v4.view.ViewPager viewPager;

    public AlbumMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 5 covers the root plus the four id'd views; the casts below rely on these slot
        // numbers matching sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, sViewsWithIds);
        this.appbar = (android.support.design.widget.AppBarLayout) bindings[1];
        this.fragmentTabs = (android.support.design.widget.TabLayout) bindings[3];
        this.fragmentToolbar = (android.support.v7.widget.Toolbar) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared once it has been mapped, before setRootTag associates
        // this binding with the root view.
        this.rootLayout.setTag(null);
        this.viewPager = (android.support.v4.view.ViewPager) bindings[4];
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough because no field depends on data; hasPendingBindings reports
            // it until executeBindings clears it.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only takes and clears the flags under the lock; there is nothing to write to the views.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public static AlbumMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static AlbumMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (AlbumMainBinding)DataBindingUtil.inflate(inflater, R.layout.activity_album_main, root, attachToRoot, bindingComponent);
    }
    public static AlbumMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static AlbumMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and then passed through bind, so the layout tag check still
        // applies on this path.
        return bind(inflater.inflate(R.layout.activity_album_main, null, false), bindingComponent);
    }
    public static AlbumMainBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AlbumMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check confirms the view came from activity_album_main; any other tag, or none,
        // throws RuntimeException.
        if (!"layout/activity_album_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AlbumMainBinding(bindingComponent, view);
    }
}
