/*
 * A ScrollView that stops handling a vertical drag when its content cannot scroll that way.
 * onInterceptTouchEvent records the touch-down point and sets the shared noScrolling flag on
 * mainly vertical moves. onTouchEvent reads that flag and declines the event instead of scrolling.
 */
package com.lantator.www.library.android.viewCustomer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

//因为父view是可以滚动的，而子view也需要滚动
//当上下滑动，同时有左右滑动的时候，解析出只有左右滑动的时候，那父view就不能拦截事件
//当上下滑动的时候，父view就需要拦截事件，而横向上也是，如果显示不全也需要横向滑动
//在滑动到边界上的时候，如果，父view需要滑动，那么子view就不能滑动了
public class CustomScrollView extends ScrollView {
    float oldX, oldY;               //按下时的位置
    boolean noScrolling = false;    //不允许滚动

    public CustomScrollView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While noScrolling is set, returning false reports the event as not consumed, so this
        // view does not scroll.
        return noScrolling ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //1:移动开始，记录开始
        if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            oldX = ev.getX();
            oldY = ev.getY();
            // Cleared on every new touch-down so a block from the previous gesture does not carry
            // over.
            noScrolling = false;
        }
        //2:移动过程，检测是 上下移动
        else if(ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Offsets are measured from the down point, not from the last move, so they build up
            // over the gesture; down at y=100 and a move at y=80 give dy=-20, an upward drag.
            float dx = ev.getX() - oldX;
            float dy = ev.getY() - oldY;
            // Only mainly vertical drags are checked; a tie between |dy| and |dx| counts as
            // horizontal.
            if((Math.abs(dy) > Math.abs(dx)) && dy != 0) {
                View child = getChildAt(0);
                if(child.getHeight() <= getHeight()) {      //3:如果要显示的内容，在canvas显示的大小之内，就不滚动
                    noScrolling = true;
                    return false;
                }
                // Example: child 1000 tall, view 400 tall, scrollY 600 gives 600+400>=1000, so the
                // content is at the bottom and an upward drag (dy<0) is blocked.
                int scrollY = getScrollY();
                //4:上滑动但是已经是最底端，下滑动但你是最顶端，都是不能滚动的
                if((dy < 0 && scrollY + getHeight() >= child.getHeight()) || (dy > 0 && scrollY <= 0)) {
                    noScrolling = true;
                    return false;
                }else{
                    noScrolling = false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
