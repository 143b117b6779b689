/*
 * Turns raw touch events on a view into horizontal dragging plus the onSwipeLeft, onSwipeRight and
 * onTap hooks, which do nothing here and are meant to be overridden. ACTION_DOWN records the view
 * width and start positions. Each ACTION_MOVE shifts the view by the finger's horizontal delta and
 * fires a swipe once a distance or speed threshold is passed. ACTION_UP or ACTION_CANCEL puts the
 * view back and may report a tap. onTouch always returns true, so the view keeps receiving the
 * whole gesture.
 */
package io.selvedex.sdk.inappmessage;

import android.view.MotionEvent;
import android.view.View;

/**
 * 좌우로 이동가능한 Touch 처리용 Listener
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    public int viewWidth;
    public int lastRawX = 0;
    public int downRawX = 0;
    public int downRawY = 0;
    public int downViewX = 0;

    // Various operational states
    public boolean draggedLeft = false;
    public boolean draggedRight = false;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // offsetX 및 offsetY 값은 정수입니다, 부동소수점이 아닌,
        // 터치 이벤트가 발생된 viewAbsolute 위치 기준
        int currentRawX = (int) motionEvent.getRawX();
        // Screen coordinates are used because the view moves under the finger; view-local
        // coordinates would shift with each setX.
        int currentRawY = (int) motionEvent.getRawY();

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                viewWidth = view.getWidth();
                lastRawX = currentRawX;
                downRawX = currentRawX;
                downRawY = currentRawY;
                downViewX = (int)view.getX();

                break;

            // A drag that did not dismiss, or that was cancelled, snaps the view back to x = 0.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (draggedLeft) {
                    view.setX(0);
                    draggedLeft = false;
                }
                if (draggedRight) {
                    view.setX(0);
                    // A rightward drag also restores the width captured on ACTION_DOWN.
                    view.getLayoutParams().width = viewWidth;
                    view.requestLayout();

                    draggedRight = false;
                }
                // A tap is an UP within 10 px of the down point on both axes. For example, down at
                // (500, 300) and up at (507, 295) differ by 7 and 5, so onTap runs.
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                        && Math.abs(downRawX - currentRawX) <= 10 && Math.abs(downRawY - currentRawY) <= 10)
                    onTap();
                break;

            case MotionEvent.ACTION_MOVE:
                int viewCurrentX = (int)view.getX();
                // A move with no horizontal change falls into the rightward branch.
                if (lastRawX > currentRawX) {
                    if (!draggedLeft) {
                        draggedLeft = true;
                    }
                    // While the view is narrower than at ACTION_DOWN, a leftward move widens it by
                    // the distance moved instead of testing for a swipe.
                    if(view.getWidth() < viewWidth) {
                        view.getLayoutParams().width = view.getWidth() - (currentRawX - lastRawX);
                        view.requestLayout();
                    } else {
                        // Thresholds use the position before this move. For a 1080 px view,
                        // dragging 541 px left swipes at any speed, while 109 px is enough within
                        // 100 ms of ACTION_DOWN.
                        if(downViewX - viewCurrentX > viewWidth / 2) {
                            onSwipeLeft(motionEvent);
                            return true;
                        } else if(downViewX - viewCurrentX > viewWidth / 10 &&
                                (motionEvent.getEventTime() - motionEvent.getDownTime()) < 100) {
                            onSwipeLeft(motionEvent);
                            return true;
                        }
                    }
                    view.setX(view.getX() + (currentRawX - lastRawX));
                } else {
                    if (!draggedRight) {
                        draggedRight = true;
                    }
                    // Uses the same half-width and tenth-width thresholds as the leftward branch,
                    // measured as an absolute distance from the start position.
                    if(Math.abs(downViewX - viewCurrentX) > viewWidth / 2) {
                        onSwipeRight(motionEvent);
                        return true;
                    } else if(Math.abs(downViewX - viewCurrentX) > viewWidth / 10 &&
                            (motionEvent.getEventTime() - motionEvent.getDownTime()) < 100) {
                        onSwipeRight(motionEvent);
                        return true;
                    }
                    view.setX(view.getX() + (currentRawX - lastRawX));
                    view.requestLayout();
                }

                lastRawX = currentRawX;
                break;
        }

        return true;
    }

    public void onSwipeLeft(MotionEvent event) {
    }

    public void onSwipeRight(MotionEvent event) {
    }

    public void onTap() {
    }
}
