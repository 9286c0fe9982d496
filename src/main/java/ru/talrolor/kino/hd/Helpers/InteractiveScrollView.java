package ru.talrolor.kino.hd.Helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    OnBottomReachedListener mListener;
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = getChildAt(getChildCount()-1);

        // calculate the scrolldiff
        int diff = (view.getBottom()-(getHeight()+getScrollY()));

        // if diff is zero, then the bottom has been reached
        if( diff == 0 ) {
            // notify listener that we've reached the bottom.
            if( mListener != null ) {
                mListener.onBottomReached();
            }
        }
        // send the event on to the parent class.
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }
    
    // Notified when the scroll reaches the bottom of the content
    public interface OnBottomReachedListener {
        public void onBottomReached();
    }
}
