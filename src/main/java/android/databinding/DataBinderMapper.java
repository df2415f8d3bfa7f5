/*
 * Three lookups over the same five layouts, sharing no state beyond the BR_NAMES table.
 * getDataBinder turns a layout resource id into that layout's generated binding bound to a given
 * root view. getLayoutId turns a root view's tag string into that layout id. convertBrIdToString
 * turns a binding-resource id into its property name. Both layout lookups must list the same five
 * layouts, or a tag would resolve to a layout that cannot be bound.
 */
package android.databinding;

import android.view.View;

import com.solrimex.www.R;
import com.solrimex.www.databinding.AlbumMainBinding;
import com.solrimex.www.databinding.CameraAlbumBinding;
import com.solrimex.www.databinding.LocalAlbumBinding;
import com.solrimex.www.databinding.UserBinding;
import com.solrimex.www.databinding.WebBinding;

/**
 * Maps the app's data-binding layouts to their binding classes, as DataBindingUtil asks (what the
 * data-binding compiler generates). A layout's root carries the tag "layout/NAME_0".
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 19;

    /**
     * The array index is the binding-resource id, so the order must not change: id 0 is "_all", id
     * 3 gives "avatar" and id 13 gives "userName".
     */
    private static final String[] BR_NAMES = {
            "_all", "password", "homeUrl", "avatar", "buttonText", "company", "expireTime",
            "loggedIn", "endTime", "pass", "tel", "user", "userId", "userName"
    };

    public DataBinderMapper() {
    }

    /**
     * Binds the inflated root view to the matching generated class. Any layout id outside these
     * five, including 0 from getLayoutId, gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_album_main) {
            return AlbumMainBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_camera_album) {
            return CameraAlbumBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_local_album) {
            return LocalAlbumBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_user) {
            return UserBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_web) {
            return WebBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** No layout here has merge roots, so there is nothing to bind from several views. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Only the exact tags listed match. For example "layout/activity_user_0" gives
     * R.layout.activity_user, while "layout/activity_user_1" or an unknown tag falls through to 0,
     * meaning no layout.
     */
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_album_main_0":
                return R.layout.activity_album_main;
            case "layout/fragment_camera_album_0":
                return R.layout.fragment_camera_album;
            case "layout/fragment_local_album_0":
                return R.layout.fragment_local_album;
            case "layout/activity_user_0":
                return R.layout.activity_user;
            case "layout/activity_web_0":
                return R.layout.activity_web;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        // There are 14 names, so valid ids are 0 to 13; -1 or 14 gives null rather than an index
        // exception.
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
