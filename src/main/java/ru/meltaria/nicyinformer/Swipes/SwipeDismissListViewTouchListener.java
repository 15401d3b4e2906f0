/*
 * Watches touches on a ListView and, when a press that began on a row is lifted after a mostly
 * sideways move, passes that row's position to the OnDismissCallback. Only down and up events
 * count: the down records where the press began and the up decides.
 */
package ru.meltaria.nicyinformer.Swipes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

// reports the row that a sideways swipe went over
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    ListView mListView;
    OnDismissCallback mCallback;
    float mDownX, mDownY;
    /**
     * Stays INVALID_POSITION between presses and when the press began outside any row.
     */
    int mDownPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
        mListView = listView;
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
                // Returning false lets the ListView still receive the press for scrolling and
                // clicks.
                return false;
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(event.getX() - mDownX);
                // The sideways move must exceed a third of the list width, using integer division,
                // and twice the vertical move. On a 900 px list, a move of 400 px sideways and 150
                // px down passes (400 > 300 and 400 > 300); 400 sideways and 250 down fails.
                boolean swiped = mDownPosition != ListView.INVALID_POSITION
                        && deltaX > mListView.getWidth() / 3
                        && deltaX > 2 * Math.abs(event.getY() - mDownY);
                if (swiped) {
                    mCallback.onDismiss(mListView, new int[] {mDownPosition});
                    // the press ends here, so the row is not clicked too
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                mDownPosition = ListView.INVALID_POSITION;
                // The up event is consumed only when a swipe was reported.
                return swiped;
            default:
                return false;
        }
    }
}
