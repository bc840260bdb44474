/*
 * Drives ContextMenuActivity under Robolectric with intents from intent(), whose action selects
 * show, loading, show-after-loading or cancel, and records each broadcast its PendingIntents send
 * as "ACTION:resultCode". The tests check the title and list shown, that picking an item reports
 * that item's id as the result code, that back and leaving report BACK or CANCELED while a cancel
 * intent reports nothing, and that a missing action or extra does not crash. Results are read
 * through sent(), which first lets the main looper deliver queued broadcasts.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The context-menu screen: the menu from the intent extras, and what it reports through its PendingIntents. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** "ACTION:resultCode" of each broadcast the menu sent. */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void listenToTheMenu() {
        // One receiver for all three actions, so sent keeps every report in delivery order.
        IntentFilter filter = new IntentFilter("SELECTED");
        filter.addAction("BACK");
        filter.addAction("CANCELED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code the broadcast arrived with; the menu sends the picked item's id,
                // so picking Rent gives 42.
                sent.add(intent.getAction() + ":" + getResultCode());
            }
        }, filter);
    }

    @Test
    public void showsTheMenuAndReportsThePickedItemsId() {
        ActivityController<ContextMenuActivity> menu = start("ACTION_CONTEXT_MENU_SHOW");
        assertEquals("Watch", title(menu));

        // Rent is the second name and pairs by position with the second id, so 42 is reported
        // rather than its position 1.
        shadowOf(list(menu)).clickFirstItemContainingText("Rent");
        menu.pause().stop();

        assertTrue(menu.get().isFinishing());
        assertEquals(Arrays.asList("SELECTED:42"), sent());
    }

    @Test
    public void loadingShowsTheLoadingTitleUntilShowAfterLoadingFillsTheList() {
        ActivityController<ContextMenuActivity> menu = start("ACTION_CONTEXT_MENU_LOADING");
        assertEquals(app.getString(R.string.context_menu_header_loading), title(menu));
        // While loading the list stays empty, although the intent carries two items.
        assertEquals(0, menu.get().mAdapter.getCount());

        // The show-after-loading intent reaches the running menu as a new intent, and its extras
        // fill the title and both items.
        menu.newIntent(intent("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING"));
        assertEquals("Watch", title(menu));
        assertEquals(2, list(menu).getAdapter().getCount());
        assertFalse(menu.get().isFinishing());
    }

    @Test
    public void showAfterLoadingWithNoLoadingBeforeDismissesTheMenu() {
        // Show-after-loading on a menu that never loaded finishes it; leaving then reports
        // CANCELED with code 0.
        ActivityController<ContextMenuActivity> menu = start("ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
        menu.pause().stop();

        assertTrue(menu.get().isFinishing());
        assertEquals(Arrays.asList("CANCELED:0"), sent());
    }

    @Test
    public void backLeavingAndCancelReportDifferently() {
        ActivityController<ContextMenuActivity> back = start("ACTION_CONTEXT_MENU_SHOW");
        // After back, leaving adds no CANCELED report: only BACK:0 is recorded.
        back.get().onBackPressed();
        back.pause().stop();
        assertEquals(Arrays.asList("BACK:0"), sent());

        sent.clear();
        // Leaving with neither a pick nor back reports CANCELED.
        start("ACTION_CONTEXT_MENU_SHOW").pause().stop();
        assertEquals(Arrays.asList("CANCELED:0"), sent());

        sent.clear();
        ActivityController<ContextMenuActivity> cancel = start("ACTION_CONTEXT_MENU_SHOW");
        // The cancel intent carries no extras; the menu finishes and sends no report at all, not
        // even CANCELED on leaving.
        cancel.newIntent(new Intent("ACTION_CONTEXT_MENU_CANCEL"));
        cancel.pause().stop();
        assertTrue(cancel.get().isFinishing());
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void noActionIsIgnoredAndMissingListsOrSelectedBroadcastDoNotCrash() {
        // An intent without an action is ignored and the menu stays open.
        assertFalse(start(null).get().isFinishing());

        Intent noNames = intent("ACTION_CONTEXT_MENU_SHOW");
        noNames.removeExtra("MENU_ITEM_NAMES_EXTRA");
        // Without the names list the menu finishes at once instead of throwing.
        assertTrue(Robolectric.buildActivity(ContextMenuActivity.class, noNames).setup().get().isFinishing());

        Intent noSelected = intent("ACTION_CONTEXT_MENU_SHOW");
        // With no SELECTED PendingIntent, picking an item still finishes the menu without
        // throwing.
        noSelected.removeExtra("BROADCAST_MENU_ITEM_SELECTED");
        ActivityController<ContextMenuActivity> menu = Robolectric.buildActivity(ContextMenuActivity.class, noSelected).setup();
        shadowOf(list(menu)).clickFirstItemContainingText("Rent");
        assertTrue(menu.get().isFinishing());
    }

    private ActivityController<ContextMenuActivity> start(String action) {
        return Robolectric.buildActivity(ContextMenuActivity.class, intent(action)).setup();
    }

    private Intent intent(String action) {
        // A two-item menu, Play with id 7 and Rent with id 42, titled Watch, with one
        // PendingIntent for each kind of report.
        return new Intent(action).setClass(app, ContextMenuActivity.class)
                .putExtra("MENU_NUM_ITEMS_EXTRA", 2)
                .putExtra("MENU_TITLE_EXTRA", "Watch")
                .putStringArrayListExtra("MENU_ITEM_NAMES_EXTRA", new ArrayList<>(Arrays.asList("Play", "Rent")))
                .putIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA", new ArrayList<>(Arrays.asList(7, 42)))
                .putExtra("BROADCAST_MENU_ITEM_SELECTED", broadcast("SELECTED"))
                .putExtra("BROADCAST_MENU_BACK_PRESSED", broadcast("BACK"))
                .putExtra("BROADCAST_MENU_CANCELED", broadcast("CANCELED"));
    }

    private PendingIntent broadcast(String action) {
        // All three use request code 0; their different actions still keep them as separate
        // PendingIntents.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private List<String> sent() {
        // Idles the main looper so that queued broadcasts reach the receiver before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    private static String title(ActivityController<ContextMenuActivity> menu) {
        return ((TextView) menu.get().findViewById(R.id.menu_title)).getText().toString();
    }

    private static ListView list(ActivityController<ContextMenuActivity> menu) {
        return menu.get().findViewById(R.id.menu_item_list);
    }
}
