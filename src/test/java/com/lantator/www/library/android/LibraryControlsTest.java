/*
 * Tests library widgets on a plain Robolectric activity: the wheel picker's drag and set behaviour
 * with its change and scroll listeners, and the scroll listener of ObservableScrollView. It also
 * checks that the banner's timer thread follows window attachment and that the tab strip tracks a
 * ViewPager. Listeners append short strings to events, so each test compares the full order of
 * calls against one list.
 */
package com.lantator.www.library.android;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.library.android.banner.BannerView;
import com.lantator.www.library.android.viewCustomer.ObservableScrollView;
import com.lantator.www.library.android.viewCustomer.PagerSlidingTabStrip;
import com.lantator.www.library.android.wheelview.OnWheelChangedListener;
import com.lantator.www.library.android.wheelview.OnWheelScrollListener;
import com.lantator.www.library.android.wheelview.WheelAdapter;
import com.lantator.www.library.android.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LibraryControlsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh host activity and an empty
     * events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /** Made as a layout file that declares the view makes it: through its (Context, AttributeSet) constructor. */
    private <T extends View> T declared(Class<T> type) throws Exception {
        return type.cast(LayoutInflater.from(activity).createView(type.getName(), null, Robolectric.buildAttributeSet().build()));
    }

    /**
     * A wheel over ten items, item0 to item9, with listeners logging old>new changes and scroll
     * start and finish; measure(0, 0) passes unspecified specs, so the wheel sizes itself.
     */
    private WheelView wheel() throws Exception {
        WheelView wheel = declared(WheelView.class);
        wheel.setAdapter(new WheelAdapter() {
            public int getItemsCount() { return 10; }
            public String getItem(int index) { return "item" + index; }
            public int getMaximumLength() { return 6; }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) { events.add("started"); }
            public void onScrollingFinished(WheelView w) { events.add("finished"); }
        });
        activity.setContentView(wheel);
        wheel.measure(0, 0);
        return wheel;
    }

    /**
     * One touch event at x 10 and the given y, dispatched through the normal view path.
     */
    private static boolean touch(View view, int action, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void draggingTheWheelMovesItemsAndReportsTheScroll() throws Exception {
        WheelView wheel = wheel();
        // A fifth of the measured height is taken as one item's step.
        int item = wheel.getMeasuredHeight() / 5;
        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        // Dragging up 2.2 steps in two moves selects item 2 and reports each step, with the scroll
        // start and finish around the changes.
        touch(wheel, MotionEvent.ACTION_MOVE, 300 - item * 1.4f);
        touch(wheel, MotionEvent.ACTION_MOVE, 300 - item * 2.2f);
        touch(wheel, MotionEvent.ACTION_UP, 300 - item * 2.2f);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Arrays.asList("started", "0>1", "1>2", "finished"), events);

        events.clear();
        // Dragging down 9.6 steps from item 2 cannot pass the first item: it lands on 0 and
        // reports one change, 2>0.
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        touch(wheel, MotionEvent.ACTION_MOVE, item * 9.6f);
        touch(wheel, MotionEvent.ACTION_UP, item * 9.6f);
        assertEquals(Arrays.asList("started", "2>0", "finished"), events);
    }

    @Test
    public void settingAnItemReportsOldAndNewWithinTheItems() throws Exception {
        WheelView wheel = wheel();
        // Setting the same item again reports nothing, and 99 is clamped to the last index, 9.
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(99);
        assertEquals(9, wheel.getCurrentItem());
        assertEquals(Arrays.asList("0>3", "3>9"), events);
    }

    @Test
    public void scrollingReachesTheListener() throws Exception {
        ObservableScrollView scrollView = declared(ObservableScrollView.class);
        View content = new View(activity);
        // Content 1000 high in a view 200 high allows scrolling to 800 at most, so scrollTo(0,
        // 5000) stops at 800; the listener receives new and old y.
        content.setMinimumHeight(1000);
        scrollView.addView(content);
        scrollView.setScrollViewListener((view, x, y, oldx, oldy) -> events.add(y + "<" + oldy));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 200);
        scrollView.scrollTo(0, 50);
        scrollView.scrollTo(0, 5000);
        assertEquals(Arrays.asList("50<0", "800<50"), events);
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this collects the live timer
     * threads.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void bannerTimerEndsWithTheWindowAndComesBackWithIt() throws Exception {
        // Timers alive before the banner exists are removed from later sets, so only threads it
        // starts are counted.
        Set<Thread> before = timers();
        BannerView<?> banner = declared(BannerView.class);
        activity.setContentView(banner);
        banner.startPlay();
        Set<Thread> started = timers();
        started.removeAll(before);
        assertEquals(1, started.size());
        ((ViewGroup) banner.getParent()).removeView(banner);
        Thread timer = started.iterator().next();
        timer.join(2000);
        assertFalse(timer.isAlive());
        activity.setContentView(banner);
        Set<Thread> again = timers();
        again.removeAll(before);
        assertEquals(1, again.size());
    }

    @Test
    public void tabStripFollowsThePager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object o) { return view == o; }
            public CharSequence getPageTitle(int position) { return "tab" + position; }
        });
        // The strip's first child is the row of tab views, one per pager page, titled from
        // getPageTitle.
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, null);
        strip.setViewPager(pager);
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        TextView tab2 = (TextView) tabs.getChildAt(2);
        assertEquals("tab2", tab2.getText().toString());
        // Clicking a tab moves the pager; unselected tabs turn DKGRAY and the selected one
        // 0xFFFF7A00, and this also follows pager changes made in code.
        tab2.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.DKGRAY, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        pager.setCurrentItem(1);
        assertEquals(Color.DKGRAY, tab2.getCurrentTextColor());
        assertEquals(((TextView) tabs.getChildAt(1)).getCurrentTextColor(), 0xFFFF7A00);
    }
}
