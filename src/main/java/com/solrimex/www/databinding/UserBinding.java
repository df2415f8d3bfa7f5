/*
 * Binds the user screen layout to a UserModel in both directions: four text views show model
 * properties and write edits back. setUser registers the model so its property changes reach
 * onFieldChange, which sets one dirty bit per property; executeBindings then reads only the
 * getters whose bits are set and pushes those values into the views. The inverse listeners,
 * attached on a full rebind, copy each view's text back through the matching setter. Fields for
 * the other views come from the same mapBindings array built in the constructor.
 */
package com.solrimex.www.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrimex.www.R;
import com.solrimex.www.model.UserModel;

public class UserBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Ids for views with no binding expression, in slots 5 to 14; slots 1 to 4 are the expression
     * views found by their tags, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_user_pano_view, 5);
        sViewsWithIds.put(R.id.cacheBitmapLayout, 6);
        sViewsWithIds.put(R.id.back_layout, 7);
        sViewsWithIds.put(R.id.btn_back, 8);
        sViewsWithIds.put(R.id.header_layout, 9);
        sViewsWithIds.put(R.id.network_image_view, 10);
        sViewsWithIds.put(R.id.loginLayout, 11);
        sViewsWithIds.put(R.id.RelativeLayout1, 12);
        sViewsWithIds.put(R.id.textView1, 13);
        sViewsWithIds.put(R.id.textView2, 14);
    }

    // views
    public final android.widget.RelativeLayout RelativeLayout1;
    public final com.ralvino.view.pano.PhotoPanoView panoView;
    public final android.widget.RelativeLayout backLayout;
    public final android.widget.Button backButton;
    public final android.widget.LinearLayout cacheBitmapLayout;
    public final android.widget.AutoCompleteTextView nameInput;
    public final android.widget.AutoCompleteTextView phoneInput;
    public final android.widget.LinearLayout headerLayout;
    public final android.widget.Button actionButton;
    public final android.widget.LinearLayout loginLayout;
    private final android.widget.RelativeLayout rootLayout;
    public final com.ralvino.view.image.CircleImageView networkImageView;
    public final android.widget.TextView infoText;
    public final android.widget.TextView detailText;
    public final android.widget.TextView titleText;
    // variables
    private UserModel user;

    public UserBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 passed to the superclass reserves one observable slot, used as local field id 0
        // for the user.
        super(bindingComponent, root, 1);
        // 15 slots: the root, four tagged expression views and ten id'd views.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, includes, sViewsWithIds);
        this.RelativeLayout1 = (android.widget.RelativeLayout) bindings[12];
        this.panoView = (com.ralvino.view.pano.PhotoPanoView) bindings[5];
        this.backLayout = (android.widget.RelativeLayout) bindings[7];
        this.backButton = (android.widget.Button) bindings[8];
        this.cacheBitmapLayout = (android.widget.LinearLayout) bindings[6];
        this.nameInput = (android.widget.AutoCompleteTextView) bindings[3];
        // Expression views have their binding tags cleared once mapped, as do phoneInput,
        // actionButton, titleText and the root below.
        this.nameInput.setTag(null);
        this.phoneInput = (android.widget.AutoCompleteTextView) bindings[2];
        this.phoneInput.setTag(null);
        this.headerLayout = (android.widget.LinearLayout) bindings[9];
        this.actionButton = (android.widget.Button) bindings[4];
        this.actionButton.setTag(null);
        this.loginLayout = (android.widget.LinearLayout) bindings[11];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.networkImageView = (com.ralvino.view.image.CircleImageView) bindings[10];
        this.infoText = (android.widget.TextView) bindings[13];
        this.detailText = (android.widget.TextView) bindings[14];
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is the full-rebind bit: every text mask in executeBindings includes it, and
            // only it attaches the text watchers.
            dirtyFlags = 0x20L;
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
        boolean variableSet = true;
        switch(variableId) {
            // Variable id 11 is the user, the same id setUser passes to notifyPropertyChanged; any
            // other id returns false.
            case 11 :
                setUser((UserModel) variable);
            break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setUser(UserModel User) {
        // Registering under local field id 0 moves listening to the new model, so its property
        // changes reach onFieldChange with that id.
        updateRegistration(0, User);
        this.user = User;
        synchronized (this) {
            // Bit 0x1 is part of every text mask, so a new user refreshes all four texts but does
            // not reattach the watchers.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public UserModel getUser() {
        return user;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the user registered in setUser; no other id is registered, so any other
        // id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((UserModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(UserModel User, int fieldId) {
        // Maps property field ids to dirty bits: 0 (whole object) to 0x1, 4 to 0x10, 5 to 0x2, 9
        // to 0x8, 13 to 0x4. Returning true asks for a rebind; unknown ids return false and change
        // nothing.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 5: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            case 9: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 13: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String userUserName = null;
        java.lang.String userCompany = null;
        com.solrimex.www.model.UserModel user = this.user;
        java.lang.String userButtonText = null;
        java.lang.String userPass = null;

        // 0x3f is the union of all six bits, so a snapshot with none of them set skips every
        // getter.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Each mask is 0x20 | 0x1 | one property bit: 0x23 covers company (0x2), 0x25 userName
            // (0x4), 0x31 buttonText (0x10), 0x29 pass (0x8). For example a change to field 9 sets
            // 0x8, which matches only 0x29, so only getPass is read and only nameInput is updated.
            if ((dirtyFlags & 0x23L) != 0) {
                    // With no user the value stays null, and that null is then set as the view
                    // text.
                    if (user != null) {
                        // read user.company
                        userCompany = user.getCompany();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                    if (user != null) {
                        // read user.userName
                        userUserName = user.getUserName();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                    if (user != null) {
                        // read user.buttonText
                        userButtonText = user.getButtonText();
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                    if (user != null) {
                        // read user.pass
                        userPass = user.getPass();
                    }
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // nameInput shows user.pass, and nameListener writes edits back through setPass.
            TextViewBindingAdapter.setText(this.nameInput, userPass);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Runs only on a full rebind (0x20), so each view gets its after-text listener once
            // per invalidateAll, not on every property change.
            TextViewBindingAdapter.setTextWatcher(this.nameInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, phoneListener);
            TextViewBindingAdapter.setTextWatcher(this.actionButton, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, actionListener);
            TextViewBindingAdapter.setTextWatcher(this.titleText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // phoneInput shows user.userName; phoneListener writes it back.
            TextViewBindingAdapter.setText(this.phoneInput, userUserName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // actionButton's text comes from user.buttonText.
            TextViewBindingAdapter.setText(this.actionButton, userButtonText);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // titleText shows user.company.
            TextViewBindingAdapter.setText(this.titleText, userCompany);
        }
    }
    /**
     * After the text changes, reads nameInput and stores it through setPass; does nothing while no
     * user is set.
     */
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.pass
            java.lang.String text = TextViewBindingAdapter.getTextString(nameInput);
            // Reads the field at change time, so edits go to whichever user is current, not the
            // one bound when the listener was attached.
            com.solrimex.www.model.UserModel user = UserBinding.this.user;

            if (user != null) {
                user.setPass(text);
            }
        }
    };
    /**
     * Copies phoneInput's text into user.userName; skipped when the user is null.
     */
    private InverseBindingListener phoneListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.userName
            java.lang.String text = TextViewBindingAdapter.getTextString(phoneInput);
            com.solrimex.www.model.UserModel user = UserBinding.this.user;

            if (user != null) {
                user.setUserName(text);
            }
        }
    };
    /**
     * Copies actionButton's text into user.buttonText when a user is set.
     */
    private InverseBindingListener actionListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.buttonText
            java.lang.String text = TextViewBindingAdapter.getTextString(actionButton);
            com.solrimex.www.model.UserModel user = UserBinding.this.user;

            if (user != null) {
                user.setButtonText(text);
            }
        }
    };
    /**
     * Copies titleText's text into user.company when a user is set.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.company
            java.lang.String text = TextViewBindingAdapter.getTextString(titleText);
            com.solrimex.www.model.UserModel user = UserBinding.this.user;

            if (user != null) {
                user.setCompany(text);
            }
        }
    };
    // dirty flag
    private long dirtyFlags = 0xffffffffffffffffL;

    public static UserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static UserBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (UserBinding)DataBindingUtil.inflate(inflater, R.layout.activity_user, root, attachToRoot, bindingComponent);
    }
    public static UserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static UserBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the activity_user tag check
        // applies.
        return bind(inflater.inflate(R.layout.activity_user, null, false), bindingComponent);
    }
    public static UserBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static UserBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any view not tagged layout/activity_user_0 throws RuntimeException, so the slot casts
        // never run on another layout.
        if (!"layout/activity_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserBinding(bindingComponent, view);
    }
}
