/*
 * Tests product lists and the product page: search by hot word and by typed keyword, store paging,
 * search history, a category listing, and the product page's add button and pull-up detail panel.
 * Grids sit inside pull-to-refresh wrappers, so grid and cell unwrap them before reading cells.
 * Pull-up paging is triggered by calling the wrapper's stored listener instead of sending
 * gestures. Each test opens its screen through ShopCase.open and waits for server data to show. It
 * then clicks and checks the cart map, toasts or the next started intent.
 */
package com.lantator.www.buyer.android.shop;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.ClassActivity;
import com.lantator.www.buyer.android.activity.ProductActivity;
import com.lantator.www.buyer.android.activity.SearchActivity;
import com.lantator.www.buyer.android.activity.StoreActivity;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.library.android.pullRefresh.PullToRefreshBase;
import com.lantator.www.library.android.pullRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProductsTest extends ShopCase {

    /**
     * The search and store screens share this grid id, so G serves both.
     */
    static final int G = R.id.gv_search_product;

    /**
     * Unwraps the pull-to-refresh container to the GridView inside it, whose children are the
     * laid-out cells.
     */
    static GridView grid(View root, int id) {
        return ((PullToRefreshGridView) root.findViewById(id)).getRefreshableView();
    }

    static View cell(View root, int grid, int row, int id) {
        return grid(root, grid).getChildAt(row).findViewById(id);
    }

    /**
     * Opens the product page for an id and returns its add-to-cart button once the page has built
     * it; callers reach the whole window again through getRootView.
     */
    static View detail(int productId) throws Exception {
        View root = open(ProductActivity.class, null, "productId", productId);
        waitFor(() -> root.findViewById(R.id.product_add_cart_btn) != null);
        return root.findViewById(R.id.product_add_cart_btn);
    }

    /**
     * Reads the private onRefreshListener of the G wrapper by reflection and calls its pull-up
     * callback directly, without simulating a gesture.
     */
    static void pullUp(View root) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(root.findViewById(G))).onRefreshPullUp();
    }

    /**
     * Types the keyword into the bar and taps the view at its right, which runs the search.
     */
    static void search(View root, String text) {
        ((TextView) root.findViewById(R.id.search_text_view)).setText(text);
        click(root.findViewById(R.id.right_view));
    }

    @Test
    public void hotWordResultsAddToCartAndLinkToStore() throws Exception {
        View root = open(SearchActivity.class, "SearchFragment", null, null);
        waitFor(() -> findByText(root, "牛奶") != null);
        click(findByText(root, "牛奶"));
        waitFor(() -> findByText(root, "纯牛奶") != null);
        // The hot word yields two products; the first is 108, added once by its plus button, and
        // the bottom badge shows that count.
        assertEquals(2, grid(root, G).getCount());
        click(cell(root, G, 0, R.id.iv_product_plus));
        assertEquals(Collections.singletonMap(108, 1), CartUtils.getCartMap());
        assertEquals("1", ((TextView) root.findViewById(R.id.cart_bottom_num_view)).getText().toString());
        // Minus at count one empties the cart and hides that cell's minus button.
        click(cell(root, G, 0, R.id.iv_product_minus));
        assertTrue(CartUtils.getCartMap().isEmpty());
        assertFalse(cell(root, G, 0, R.id.iv_product_minus).isShown());
        // The store name on the second cell starts StoreActivity.
        click(cell(root, G, 1, R.id.tv_product_store));
        assertEquals(StoreActivity.class.getName(), shadowOf(activity(root)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storePagesToTheEnd() throws Exception {
        View root = open(StoreActivity.class, null, "storeId", 1);
        // The first page brings 12 items and a pull-up the next 5. The request count is taken here
        // so the third pull-up can be shown to send nothing to the server and only toast.
        waitFor(() -> grid(root, G).getCount() == 12);
        pullUp(root);
        waitFor(() -> grid(root, G).getCount() == 17);
        int requests = server.requestCount();
        ShadowToast.reset();
        pullUp(root);
        assertEquals("No more data", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void typedSearchChecksAndEmptyResult() throws Exception {
        View root = open(SearchActivity.class, "SearchFragment", null, null);
        // Blank input and input containing # are each refused with a toast; a search with results
        // follows, then one whose reply is empty.
        search(root, "  ");
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        search(root, "牛奶#");
        assertEquals("The keyword has special characters", ShadowToast.getTextOfLatestToast());
        search(root, "薯片");
        waitFor(() -> findByText(root, "原味薯片") != null);
        search(root, "榴莲");
        ViewGroup grid = (ViewGroup) root.findViewById(G);
        // A down at y 0, then two moves and an up at y 400, pull the list downward, so the grid's
        // first child gets a positive height while loading; once the empty reply is processed, the
        // no-data view shows and that height is back to zero.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 400, 0));
        }
        assertTrue(grid.getChildAt(0).getLayoutParams().height > 0);
        idleUntilQuiet();
        assertTrue(root.findViewById(R.id.rl_nodata).isShown());
        assertEquals(0, grid.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void historyNewestFirstAndClear() throws Exception {
        View root = open(SearchActivity.class, "SearchFragment", null, null);
        Activity a = activity(root);
        // Searches one word, a second word, then the first again, backing out after each; history
        // then holds each word once, newest first.
        for (String word : new String[]{"牛奶", "薯片", "牛奶"}) {
            search(root, word);
            idleUntilQuiet();
            a.onBackPressed();
            idleUntilQuiet();
        }
        ViewGroup labels = (ViewGroup) root.findViewById(R.id.label_history_layout);
        assertEquals("牛奶\n薯片\n", texts(labels));
        // Labels sit side by side with an 8-pixel gap between them.
        assertEquals(labels.getChildAt(0).getRight() + 8, labels.getChildAt(1).getLeft());
        // Clearing shows the empty-history view and hides the label row.
        click(root.findViewById(R.id.btn_clean_history));
        assertTrue(root.findViewById(R.id.search_history_empty_layout).isShown());
        assertFalse(root.findViewById(R.id.label_history_layout).isShown());
    }

    @Test
    public void detailAddsToCart() throws Exception {
        // Two taps on 101's button give a count of 2, while product 104's button has no click
        // listener at all.
        View add = detail(101);
        click(add);
        click(add);
        assertEquals(Collections.singletonMap(101, 2), CartUtils.getCartMap());
        assertFalse(detail(104).hasOnClickListeners());
    }

    /**
     * Sends a down, one move and an up at x 100, from fromY to toY, to the whole window; a toY
     * below fromY drags content upward.
     */
    static void drag(View root, float fromY, float toY) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
        }
    }

    @Test
    public void pullUpAtThePageEndShowsTheDetail() throws Exception {
        View root = detail(101).getRootView();
        View detail = root.findViewById(R.id.product_detail_page);
        View page = (View) root.findViewById(R.id.pull_layout).getParent().getParent();
        // The first upward drag only scrolls the main page to its end. A second one from there
        // reveals the detail panel, and a downward drag hides it again.
        drag(root, 400, 100);
        assertFalse(page.canScrollVertically(1));
        assertFalse(detail.isShown());
        drag(root, 400, 100);
        assertTrue(detail.isShown());
        assertEquals("佳沛新西兰奇异果，规格6个装，门店直供。\n", texts(detail));
        drag(root, 100, 400);
        assertFalse(detail.isShown());
        assertTrue(root.findViewById(R.id.product_add_cart_btn).isShown());
        // With the panel open again, back returns to the main page, where the add button shows.
        drag(root, 400, 100);
        activity(root).onBackPressed();
        assertTrue(root.findViewById(R.id.product_add_cart_btn).isShown());

        // Product 103 has no detail text: the no-detail view replaces the pull layout, and two
        // upward drags never reveal the panel.
        root = detail(103).getRootView();
        assertTrue(root.findViewById(R.id.ll_no_product_detail).isShown());
        assertFalse(root.findViewById(R.id.pull_layout).isShown());
        drag(root, 400, 100);
        drag(root, 400, 100);
        assertFalse(root.findViewById(R.id.product_detail_page).isShown());
    }

    @Test
    public void classPageAddsAndOpensDetail() throws Exception {
        // ClassActivity gets its fragment name as action and the class code as a String extra; its
        // list holds three products, the second being 109.
        View root = open(ClassActivity.class, "ClassFragment", "classCode", "0201");
        waitFor(() -> findByText(root, "会员黄油") != null);
        assertEquals(3, grid(root, R.id.gv_class_product).getCount());
        click(cell(root, R.id.gv_class_product, 1, R.id.iv_product_plus));
        assertEquals(Collections.singletonMap(109, 1), CartUtils.getCartMap());
        // Tapping that cell's body starts the product page with 109 as productId.
        click(cell(root, R.id.gv_class_product, 1, R.id.rl_product_item));
        assertEquals(109, shadowOf(activity(root)).getNextStartedActivity().getIntExtra("productId", 0));
    }
}
