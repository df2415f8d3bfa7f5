/*
 * Shows media files as pages in a ViewPager. One NetImageView per item is created up front and
 * reused whenever its page is instantiated. Photo pages load their full image through a Volley
 * ImageLoader with an LRU bitmap cache, while video pages show an icon and report taps through the
 * callback. setPrimaryItem tells the callback whether the current page has a loaded image. onTouch
 * supports drag and pinch zoom by editing a TouchState stored on the view.
 */
package com.solrimex.www.v2Activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.solrimex.www.R;
import com.solrimex.www.model.MediaFile;
import com.solrimex.www.model.TouchState;
import com.ralvino.util.BitmapLruCache;
import com.ralvino.view.image.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class V2PagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnTouchListener {
    Context context;
    /**
     * Index-aligned with items as they were when the constructor ran; each page uses
     * views.get(position).
     */
    ArrayList<NetImageView> views;
    PagerCallback adapter;

    private List<MediaFile> items;

    View.OnClickListener clickListener;

    RequestQueue requestQueue;
    ImageLoader imageLoader;


    /**
     * animateIn or animateOut runs when the current page has or lacks a loaded image; onVideoClick
     * receives the item of a tapped video page.
     */
    public interface  PagerCallback{
        public void animateIn();

        public void animateOut();

        void onVideoClick(MediaFile item);
    }
    public V2PagerAdapter(Context context, PagerCallback adapter, List<MediaFile> items,View.OnClickListener listener){
        this.clickListener=listener;
        this.context=context;
        this.adapter=adapter;
        this.items=items;
        views=new ArrayList<NetImageView>();
        for(int i=0;i<this.items.size();i++) {
            NetImageView currentView = new NetImageView(context).init(true);
            views.add(currentView);
        }
        // A private queue for this adapter's image loads, stopped in releaseViews.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    /**
     * Clears every view, empties the list and stops the queue. Call it only once the pager is done
     * with this adapter, since instantiateItem and destroyItem index views.
     */
    public void releaseViews(){
        if(null!=items){

        }
        if(null!=views) {
            for (NetImageView v : views) {
                if (null != v) {
                    v.setNull();
                }
            }
            views.clear();
        }
        if(null!=requestQueue) {
            requestQueue.stop();
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Frees the item's bitmap, clears the view and asks for a GC before detaching it. The
     * NetImageView object stays in views and is re-added if its page comes back.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        items.get(position).deleteBitmap();
        views.get(position).setNull();
        System.gc();
        container.removeView((View) views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view itself is the page key, which matches the identity test in isViewFromObject.
        container.addView((View)views.get(position));

        // A view that still holds a loaded image is shown as it is, without being configured
        // again.
        if(views.get(position).getLoadedImage() == null) {
            boolean isPhoto=items.get(position).isPhoto();
            if(isPhoto) {
                if(views.get(position).getLoadedImage()==null){
                    // While the full image loads, the thumbnail path serves as the default image,
                    // with the placeholder used for default and error. The full URL then loads
                    // through the shared imageLoader, and taps go to the listener given to the
                    // constructor.
                    views.get(position).setDefaultImagePath(items.get(position).getThumbPath());
                    views.get(position).setDefaultImageResId(R.drawable.friends_sends_pictures_no);
                    views.get(position).setErrorImageResId(R.drawable.friends_sends_pictures_no);
                    views.get(position).setV2Thumb(items.get(position));
                    views.get(position).setImageUrl(items.get(position).getUrl(), imageLoader);
                    views.get(position).setOnClick(clickListener);
                }
            } else {
                // Video pages only get the video icon; a tap reports the item at this position,
                // captured through the final parameter.
                views.get(position).setDefaultImageResId(R.drawable.fav_fileicon_video);
                views.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onVideoClick(items.get(position));
                    }
                });
            }
        }
        return views.get(position);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getFileKey();
    }

    @Override
    public void onClick(View v) {
    }

    NetImageView currentView;

    public NetImageView getCurrentView() {
        return currentView;
    }

    /**
     * The pager calls this for the page being shown; the page's view is kept in currentView for
     * getCurrentView().
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (NetImageView) object;
        if (currentView != null) {
                if(currentView.getLoadedImage() == null) {
                    adapter.animateOut();
                } else {
                    adapter.animateIn();
                }
        }
    }

    // Constants for matrix state tracking
    private static final int TAG_MATRIX_KEY = -0x2;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * On down, matrix is reset from savedMatrix and the start point is recorded for a drag. A
     * second finger more than 10 squared pixels away switches to zoom around the fingers'
     * midpoint. On each move, savedMatrix is rebuilt from matrix plus the full offset or scale
     * since the gesture began, so changes are not compounded move by move. Every event ends by
     * applying savedMatrix and returning true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NetworkImageView view = (NetworkImageView) v;
        String TAG="V2PagerAdapter";
        // The touch state is stored on the image view under TAG_MATRIX_KEY.
        TouchState matrixTouchState = (TouchState) view.getTag(TAG_MATRIX_KEY);

        // Handle motion event:
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                matrixTouchState.matrix.set(matrixTouchState.savedMatrix);
                matrixTouchState.startPoint.set(event.getX(), event.getY());
                matrixTouchState.mode = MODE_DRAG;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                matrixTouchState.oldDist = fingerSpacing(event);
                if (matrixTouchState.oldDist > 10f) {
                    matrixTouchState.matrix.set(matrixTouchState.savedMatrix);
                    midPoint(matrixTouchState.midPoint, event);
                    matrixTouchState.mode = MODE_ZOOM;

                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; ACTION_UP has no case, so the mode
                // set on down stays until the next event changes it.
                matrixTouchState.mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:

                if (matrixTouchState.mode == MODE_DRAG) {
                    matrixTouchState.savedMatrix.set(matrixTouchState.matrix);
                    matrixTouchState.savedMatrix.postTranslate(event.getX() - matrixTouchState.startPoint.x,
                            event.getY() - matrixTouchState.startPoint.y);
                } else if (matrixTouchState.mode == MODE_ZOOM) {
                    float newDist = fingerSpacing(event);
                    if (newDist > 10f) {
                        matrixTouchState.savedMatrix.set(matrixTouchState.matrix);
                        // fingerSpacing returns squared distances, so the square root of their
                        // ratio is the linear scale: fingers going from 100 to 200 px apart give
                        // 10000 to 40000, a ratio of 4, and a scale of 2.
                        float scale = (float) Math.sqrt(newDist / matrixTouchState.oldDist);
                        matrixTouchState.savedMatrix.postScale(scale, scale, matrixTouchState.midPoint.x, matrixTouchState.midPoint.y);
                    }
                }
                break;
        }

        Log.i(TAG, "onTouch:" + matrixTouchState.savedMatrix);
        view.setImageMatrix(matrixTouchState.savedMatrix);
        return true;
    }

    /**
     * Each sum is truncated to an int before halving with integer division, so an x sum of 301.6
     * gives 301 / 2 = 150.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set((int) x / 2, (int) y / 2);
    }

    /**
     * Returns the squared distance between the first two pointers, rounded up, without a square
     * root.
     */
    private float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.ceil(x * x + y * y);
    }

    /**
     * The view's bitmap is detached before it is recycled, so the view is not left drawing a
     * recycled bitmap.
     */
    public void recycleImageView(View v) {
        Log.i("recycleImageView", "start");
        if (v != null && v instanceof ImageView) {
            Drawable d = ((NetworkImageView) v).getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                if (b != null && !b.isRecycled()) {
                    ((ImageView) v).setImageBitmap(null);
                    b.recycle();
                    Log.i("recycleImageView", "success");
                }
            }
        }
    }
}
