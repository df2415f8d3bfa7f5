package com.solrimex.www;

/**
 * The R.id and R.styleable entries that some screens and views read under this name.
 */
public final class AppResources {

    public static final class Id {
        public static final int swipe = R.id.swipe;
        public static final int projectView = R.id.projectView;
        public static final int checkBoxSelectAll = R.id.checkBoxSelectAll;
        public static final int btnUpload = R.id.btnUpload;
        public static final int name = R.id.name;
        public static final int thumbView = R.id.thumbView;
    }

    public static final class styleable {
        /** Index 0 border width, 1 border colour, 2 border drawn over the image. */
        public static final int[] CircleImageView = R.styleable.CircleImageView;
    }
}
