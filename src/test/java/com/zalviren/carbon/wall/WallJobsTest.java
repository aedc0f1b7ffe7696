/*
 * Drives the event wall end to end under Robolectric. Each test logs in through the inherited
 * welcome flow and opens the event's landing page and wall component with openWall. It then acts
 * on rows found by their shown text and checks both the screen and the rows held by WallProbe. The
 * navigation helpers share one pattern: poll until a view or fragment appears, assert that it is
 * there, then act and idle the main looper so posted work runs before the next check. row climbs
 * from the matched TextView to its list row or clickable view, so clicks by child id land inside
 * that row.
 */
package com.zalviren.carbon.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListFragment;
import com.zalviren.carbon.welcome.WelcomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import backend.WallProbe;

/** J24–J26 from the app's start: Maya on the Open Summit wall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WallJobsTest extends WelcomeFlow {

    @Test
    public void postsPageByPageLikeDeleteReport() {
        // Seeds 22 posts. The first load must show 20 rows, and a scroll to the end must bring the
        // count to 25, which is these 22 plus the three posts already present that are used below.
        WallProbe.addPosts(22);
        Activity home = logIn("maya@example.com", "secret1");
        View wall = openWall(home).requireView();
        RecyclerView list = wall.findViewById(R.id.recycler_wall_list);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 20, 5_000));
        // A scroll far past the end reaches the last row, which must trigger the next page load.
        list.scrollBy(0, 100_000);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 25, 5_000));
        // Back to the top, because only laid-out rows are in the view tree that find walks, so
        // off-screen rows could not be matched.
        list.scrollToPosition(0);

        View keynote = row(wall, "Great keynote this morning!");
        assertEquals("Jonas Berg", text(keynote, R.id.text_name));
        // The post starts liked by the logged-in user. A click must unlike it: the label becomes
        // "Like" and the stored like_count drops to 1.
        assertEquals("Liked", text(keynote, R.id.text_like));
        click(keynote, R.id.linear_like);
        // The row is looked up again on each poll because the list may rebind it to a different
        // view after the change.
        assertTrue(waitUntil(() -> "Like".equals(text(row(wall, "Great keynote this morning!"), R.id.text_like)), 5_000));
        assertEquals(1, WallProbe.row("post", 1).get("like_count").getAsInt());
        click(row(wall, "Great keynote this morning!"), R.id.linear_like);
        // Liking again must show a count of 2.
        assertTrue(waitUntil(() -> "2 likes".equals(text(row(wall, "Great keynote this morning!"), R.id.text_like_count)), 5_000));

        click(row(wall, "Who is going to the design review?"), R.id.image_more_dots);
        chooseInSheet("Report post");
        // A reported post must vanish from the reporter's wall. The stored reporters list must
        // then name user 1, the logged-in user, as the other tests also assert.
        assertTrue(waitUntil(() -> find(wall, "Who is going to the design review?") == null, 5_000));
        assertEquals(1, WallProbe.row("post", 2).getAsJsonArray("_reporters").get(0).getAsInt());

        click(row(wall, "Slides from my talk are online."), R.id.image_more_dots);
        chooseInSheet("Delete post");
        assertTrue(waitUntil(() -> find(wall, "Slides from my talk are online.") == null, 5_000));
        // A deleted post must be gone from the store, so row returns null.
        assertNull(WallProbe.row("post", 3));
    }

    @Test
    public void commentsPageByPagePostDelete() {
        // Adds 22 comments to post 1. The first page must show 20, and scrolling must reach 24,
        // which is these plus the two comments already on that post.
        WallProbe.addComments(1, 22);
        Activity home = logIn("maya@example.com", "secret1");
        WallListFragment wall = openWall(home);
        Fragment landing = wall.getParentFragment();
        clickText(wall.requireView(), "Great keynote this morning!");
        // The detail page opens as a child of the landing page, so the search starts from the
        // landing fragment.
        View detail = inside(landing, WallPostDetailToolbarFragment.class).requireView();
        RecyclerView comments = detail.findViewById(R.id.recycler_comment_list);
        assertTrue(waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 20, 5_000));
        ((NestedScrollView) detail.findViewById(R.id.nested_scroll_wall_post_detail)).scrollTo(0, 100_000);
        assertTrue(waitUntil(() -> comments.getAdapter().getItemCount() == 24, 5_000));

        type(detail, R.id.edit_comment_input, "See you at lunch");
        click(detail, R.id.text_send_comment);
        // The new comment must show in the list, the input must clear, and the stored comment must
        // belong to user 1.
        assertNotNull(row(detail, "See you at lunch"));
        assertTrue(waitUntil(() -> text(detail, R.id.edit_comment_input).isEmpty(), 5_000));
        assertEquals(1, WallProbe.withCaption("comment", "See you at lunch").get("user").getAsInt());

        click(row(detail, "Loved the demo."), R.id.image_more_dots);
        chooseInSheet("Delete comment");
        assertTrue(waitUntil(() -> find(detail, "Loved the demo.") == null, 5_000));
        // Comment 2 is the one showing this text; after the delete it must be absent from the
        // store.
        assertNull(WallProbe.row("comment", 2));
    }

    @Test
    public void whoLikedAPost() {
        Activity home = logIn("maya@example.com", "secret1");
        WallListFragment wall = openWall(home);
        Fragment landing = wall.getParentFragment();
        clickText(wall.requireView(), "Great keynote this morning!");
        View detail = inside(landing, WallPostDetailToolbarFragment.class).requireView();
        // A tap on the like line opens the liker list as another child of the landing page.
        click(detail, R.id.relative_like_line);
        View likers = inside(landing, LikerListFragment.class).requireView();
        assertNotNull(row(likers, "Maya Chen"));
        assertNotNull(row(likers, "Priya Nair"));
        // The adapter must hold exactly the two likers checked by name.
        assertEquals(2, ((RecyclerView) likers.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // made again by the system (a rotation): the same post's likers
        Activity turned = StartApp.recreate(home);
        // The recreated activity has new fragments, so the landing page and liker list are found
        // again instead of reusing the old views.
        View again = inside(page(turned, EventLandingFragment.class), LikerListFragment.class).requireView();
        assertNotNull(row(again, "Priya Nair"));
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** A blank post is not sent; a written one shows on top and is stored. */
    @Test
    public void writeAPost() {
        // The extra posts make the list long enough for the later first-visible check to show that
        // the list was brought back to its top.
        WallProbe.addPosts(12);
        Activity home = logIn("maya@example.com", "secret1");
        View wall = openWall(home).requireView();
        RecyclerView list = wall.findViewById(R.id.recycler_wall_list);
        // Waits for the wall to load before typing.
        row(wall, "Great keynote this morning!");
        type(wall, R.id.edit_post_caption, "   ");
        click(wall, R.id.text_send_post);
        // A caption of only spaces must not send. No snackbar may appear within 2 s, so waitUntil
        // must return false.
        assertFalse(waitUntil(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) != null, 2_000));

        type(wall, R.id.edit_post_caption, "Coffee at the harbour?");
        click(wall, R.id.text_send_post);
        // getChildAt(0) is the topmost laid-out row, where the new post must appear.
        assertTrue(waitUntil(() -> find(list.getChildAt(0), "Coffee at the harbour?") != null, 5_000));
        assertTrue(waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0, 2_000));
        assertEquals(1, WallProbe.withCaption("post", "Coffee at the harbour?").get("user").getAsInt());
        // The caption field must be emptied after a successful send.
        assertEquals("", text(wall, R.id.edit_post_caption));
    }

    /** A blank comment is not sent; a delete or like the server refuses leaves what is shown and says so. */
    @Test
    public void blankCommentAndRefusedDeleteOrLike() {
        Activity home = logIn("maya@example.com", "secret1");
        // The error text is looked for in the whole window because it may appear outside the
        // detail fragment's view.
        View screen = home.getWindow().getDecorView();
        WallListFragment wall = openWall(home);
        Fragment landing = wall.getParentFragment();
        clickText(wall.requireView(), "Great keynote this morning!");
        View detail = inside(landing, WallPostDetailToolbarFragment.class).requireView();
        row(detail, "Loved the demo.");

        type(detail, R.id.edit_comment_input, "   ");
        click(detail, R.id.text_send_comment);
        // The condition is never true, so this only lets 500 ms pass for any send to happen before
        // the count is checked.
        waitUntil(() -> false, 500);
        assertEquals(2, WallProbe.commentCount(1));

        // Removing the comment in the store first makes the app's delete fail. An error message
        // must show and the row must stay.
        WallProbe.remove("comment", 2);
        click(row(detail, "Loved the demo."), R.id.image_more_dots);
        chooseInSheet("Delete comment");
        assertNotNull(row(screen, "Something went wrong, please try again."));
        waitUntil(() -> false, 1_000);
        assertNotNull(find(detail, "Loved the demo."));

        // Removing the post makes the like fail. The label and count must keep their earlier
        // values.
        WallProbe.remove("post", 1);
        click(detail, R.id.linear_like);
        waitUntil(() -> false, 1_000);
        // The label and count are read from inside the post's own view within the detail page.
        View post = detail.findViewById(R.id.view_post);
        assertEquals("Liked", text(post, R.id.text_like));
        assertEquals("2 likes", text(post, R.id.text_like_count));
    }

    // region navigation

    /** Home: the event's row on the events tab, its landing page, its wall component. */
    private static WallListFragment openWall(Activity home) {
        // Taps the event's row on the events tab, then the "Wall" entry on its landing page.
        View root = home.getWindow().getDecorView();
        clickText(root, "Open Summit");
        EventLandingFragment landing = page(home, EventLandingFragment.class);
        clickText(landing.requireView(), "Wall");
        return inside(landing, WallListFragment.class);
    }

    /** The page of the given class opened inside another one, once its view is made. */
    static <T extends Fragment> T inside(Fragment parent, Class<T> type) {
        // A one-element array lets the polling lambda store the fragment it found.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> (found[0] = search(parent, type)) != null, 5_000);
        // waitUntil's result is ignored, and this assert fails with the missing page's class name.
        assertNotNull("page not shown: " + type.getSimpleName(), found[0]);
        return type.cast(found[0]);
    }

    /**
     * Depth-first search through child fragment managers. A fragment matches only once its view
     * exists; a match of the right type with no view yet is searched into and otherwise skipped,
     * so polling continues until its view is made.
     */
    private static Fragment search(Fragment parent, Class<?> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            Fragment found = type.isInstance(child) && child.getView() != null ? child : search(child, type);
            if (found != null) return found;
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = row(root, text);
        view.performClick();
        // Idling the main looper runs work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInSheet(String text) {
        // Takes the most recent dialog, expected to be the sheet opened by the click just before.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        clickText(sheet.getWindow().getDecorView(), text);
    }

    /** The list row (or the clickable view) that shows the text, once it is shown. */
    private static View row(View root, String text) {
        // Polls for up to 10 s, then searches again, because the poll's result is not kept.
        waitUntil(() -> find(root, text) != null, 10_000);
        View view = find(root, text);
        assertNotNull("not shown: " + text, view);
        // Climbs until the view is a direct child of a RecyclerView, has a click listener, or has
        // no View parent. For example, a caption TextView inside a list item climbs to that item's
        // root view.
        while (!(view.getParent() instanceof RecyclerView) && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // Views that are not visible are skipped with their whole subtree, so hidden rows never
        // match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only a full, exact text match counts, and the first match in depth-first order is
        // returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Fails with an exception if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // endregion
}
