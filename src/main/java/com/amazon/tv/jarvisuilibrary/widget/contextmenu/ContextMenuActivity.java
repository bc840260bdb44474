package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;

/**
 * <p>
 *     ContextMenuActivity is responsible for showing a list of menu items as configured by
 *     client apps through ContextMenuManager.
 * </p>
 * <p>
 *     The menu is driven by intent actions: ACTION_CONTEXT_MENU_LOADING, ACTION_CONTEXT_MENU_SHOW,
 *     ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING and ACTION_CONTEXT_MENU_CANCEL. The menu item names,
 *     ids and title, and the PendingIntents used to report back to the client, are passed as
 *     intent extras.
 * </p>
 * <p>
 *     The activity may receive new intents while it is already running. Since there is no Intent
 *     Extra that indicates which state the menu is in, this activity uses its mContextMenuState to
 *     track which state it believes it is in so that when it receives an intent, it can verify
 *     whether or not it makes sense to handle the action received in the intent. If the action
 *     does not fit the current state, the menu is dismissed.
 * </p>
 * <p>
 *     To do this, this activity makes use of the ContextMenuState enum.
 * </p>
 */
public class ContextMenuActivity extends Activity {
    public static final String TAG = ContextMenuActivity.class.getSimpleName();

    /*
     * Maintain the current state of the Context Menu. This is used to verify that the intent
     * action the ContextMenuActivity is given matches the current state. e.g. if the current
     * state is NOT_SHOWN and we are given ACTION_CONTEXT_MENU_SHOW, that is a legitimate use
     * case so will be honored. However, if the current state is SHOWN and we are given
     * ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING, then we should whine about the illegal state.
     *
     * See the ContextMenuState doc for more details.
     */
    public ContextMenuState mContextMenuState;

    public ArrayAdapter mAdapter;
    public ListView mListView;
    public ArrayList mMenuItemNames;
    public ArrayList mMenuItemIds;
    public PendingIntent mMenuItemSelectedBroadcast;
    public PendingIntent mMenuBackPressedBroadcast;
    public PendingIntent mMenuCanceledBroadcast;

    public boolean mFinishedSelf;
    public boolean mBackPressed;

    public ContextMenuActivity() {
        // Starting in NOT_SHOWN means only LOADING or SHOW are accepted as the first action.
        mContextMenuState = ContextMenuState.NOT_SHOWN;
        mFinishedSelf = false;
        mBackPressed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jarvis_activity_context_menu);
        ListView listView = (ListView) findViewById(R.id.menu_item_list);

        // This will be used to bind the menu item names to the list view
        mAdapter = new ArrayAdapter<String>(this, R.layout.jarvis_context_menu_list_item);

        Intent intent = getIntent();
        // This must run after setContentView and after the adapter is created, because the
        // handlers look up views and clear mAdapter.
        handleIntent(intent);
    }

    /**
     * Called when the already running ContextMenuActivity is started again, e.g. to show a
     * different menu. The new intent is handled the same way as the one it was created with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // The state check applies here too. For example, a second SHOW while SHOWN dismisses the
        // menu.
        handleIntent(intent);
    }

    /**
     * This method handles the various Intent actions. It verifies that the mContextMenuState is
     * in an appropriate state for the action and, based on the action, takes different action.
     * The options are:
     * <ul>
     *     <li>
     *         ACTION_CONTEXT_MENU_CANCEL: finishes this activity.
     *     </li>
     *     <li>
     *         ACTION_CONTEXT_MENU_LOADING: sets the menu title to a loading message and clears
     *         the list.
     *     </li>
     *     <li>
     *         ACTION_CONTEXT_MENU_SHOW: populates the list view with the dynamic, clickable list of
     *         options the client supplied in the intent extras.
     *     </li>
     *     <li>
     *         ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING: if we were previously tracking that we were
     *         in the LOADING state, we update the menu's state to in the SHOWN_AFTER_LOADING state
     *         and show the supplied dynamic, clickable list of options the client supplied in the
     *         intent extras. If we were not in the LOADING state, something messy is going on so
     *         we finish this activity.
     *     </li>
     * </ul>
     * @param intent to be processed
     */
    public final void handleIntent(Intent intent) {
        String requestedMenuAction = intent.getAction();
        if (requestedMenuAction == null) {
            return;
        }

        // Perform state change user interaction depending on what we are asking the Context Menu
        // to do and what its current state is.
        switch(requestedMenuAction) {
            // An action matching no case is ignored and the state is unchanged. CANCEL is honored
            // in every state and skips the canceled broadcast.
            case "ACTION_CONTEXT_MENU_CANCEL":
                finishWithoutCancel();
                break;
            case "ACTION_CONTEXT_MENU_LOADING":
                handleContextMenuLoadingAction(intent);
                break;
            case "ACTION_CONTEXT_MENU_SHOW":
                handleContextMenuShowAction(intent);
                break;
            case "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING":
                handleContextMenuShowAfterLoadingAction(intent);
                break;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_LOADING action. Before changing any menu state, the
     * mContextMenuState is verified to be NOT_SHOWN. If it is, the UI shows a readonly Loading
     * menu. After this is done, the mContextMenuState is updated as appropriate.
     * @param intent for the action being processed
     */
    public final void handleContextMenuLoadingAction(Intent intent) {
        // The PendingIntents are read before the state check. A rejected request still replaces
        // the stored callbacks, so onStop reports cancellation through the new intent's canceled
        // PendingIntent.
        getPendingIntents(intent);
        if (verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_LOADING")) {
            showContextMenuLoading(intent);
            // The state changes only after the UI update. On a rejected request it stays as it was
            // while the activity finishes.
            mContextMenuState = ContextMenuState.LOADING;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_SHOW action. Before changing any menu state, the
     * mContextMenuState is verified to be NOT_SHOWN. If it is, the intent extras are used to
     * populate the UI with a clickable menu. After this is done, the mContextMenuState is
     * updated as appropriate.
     * @param intent for the action being processed
     */
    public final void handleContextMenuShowAction(Intent intent) {
        getPendingIntents(intent);
        if (verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_SHOW")) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN;
        }
    }

    /**
     * Handles the ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING action. If the mContextMenuState is
     * not LOADING, then this is an illegal state transition and the activity is finished.
     * If we are in the LOADING state, the intent extras are used to populate the UI with a
     * clickable menu. After this is done, the mContextMenuState is updated as appropriate.
     * @param intent for the action being processed
     */
    public final void handleContextMenuShowAfterLoadingAction(Intent intent) {
        getPendingIntents(intent);

        // Only LOADING is accepted. The other branches each log their own message and dismiss the
        // menu.
        if (mContextMenuState == ContextMenuState.LOADING) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
        } else if (mContextMenuState == ContextMenuState.SHOWN_AFTER_LOADING) {
            // One reason this would happen is if a client app calls
            // ContextMenuManager.showMenuAfterLoading() on a Context Menu more than once.
            Log.e(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it is "
                    + "already in the SHOWN_AFTER_LOADING state. Is client calling "
                    + "ContextMenuManger.showMenuAfterLoading() more than once?");
            finish();
        } else if (mContextMenuState != ContextMenuState.NOT_SHOWN) {
            // Any other state is unexpected; verifyMenuState() logs it and dismisses the menu.
            verifyMenuState(ContextMenuState.LOADING, "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
        } else {
            // NOT_SHOWN: the user may have canceled the Loading menu right before the data load
            // completed, or the client never asked for a Loading menu.
            Log.w(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when in "
                    + "NOT_SHOWN state. Dismissing menu since this can happen if a menu handler's "
                    + "data load completes right after user cancels Loading menu. However, this may "
                    + "also indicate a client is called ContextMenuManager.showContextMenuAfterLoading()"
                    + " without previously calling ContextMenuManager.showContextMenuLoading().");
            finish();
        }
    }

    /**
     * <p>
     *     Called to (optionally) process this same keyevent if an input event is not consumed. This
     *     method is overridden in order to catch the MENU key press so we can dismiss the context
     *     menu at any time.
     * </p>
     *
     * @param keyCode     The value in event.getKeyCode().
     * @param event       Description of the key event.
     * @return            If you handled the event, return true. If you want to allow the event to
     *                    be handled by the next receiver, return false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // finish() is used instead of finishWithoutCancel(), so mFinishedSelf stays false and
        // onStop sends the canceled broadcast. Returning true consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            // In this case, we absorb the event so it cannot get processed elsewhere since we are
            // the Context Menu. And in this case, finishing this activity results in not sending
            // a Pending Intent with the selected item index.
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called on back-button press. Notifies the client through the back-pressed PendingIntent,
     * if one was supplied, and then lets the activity finish.
     */
    @Override
    public void onBackPressed() {
        // A failed send is only logged and BACK still finishes the activity.
        if (mMenuBackPressedBroadcast != null) {
            try {
                mMenuBackPressedBroadcast.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent has " +
                        "been canceled, so Context Menu cannot go back to previous state.", e);
            }
        }
        // Set before super.onBackPressed() finishes the activity, so onStop sees it and skips the
        // canceled broadcast.
        mBackPressed = true;
        super.onBackPressed();
    }

    /**
     * Override standard {@code onStop} method to send the canceled PendingIntent when the menu
     * goes away without a selection or a BACK press, and to reset the menu state.
     */
    @Override
    public void onStop() {
        super.onStop();

        // onBackPressed() already sent the back-pressed broadcast, so don't send the canceled
        // broadcast as well.
        if (mBackPressed) {
            // Cleared so a later stop of this instance sends the canceled broadcast again.
            mBackPressed = false;
        } else {

            // Only send it if finishWithoutCancel() wasn't called
            if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
                try {
                    mMenuCanceledBroadcast.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "User pressed BACK but the mMenuCancelBroadcast PendingIntent has " +
                            "been canceled, so Context Menu cannot inform client the user canceled " +
                            "the menu.", e);
                }
            }
            // onStop also runs when the menu is only covered by another window. Resetting here
            // lets a later LOADING or SHOW intent pass the state check.
            mContextMenuState = ContextMenuState.NOT_SHOWN;
        }
    }

    /**
     * Reads the PendingIntents used to notify the client when the menu has been interacted with.
     * @param intent which contains the pending intents
     */
    public final void getPendingIntents(Intent intent) {
        // Each call overwrites all three fields. A missing extra leaves its field null, and the
        // back and cancel paths then send nothing.
        mMenuItemSelectedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_ITEM_SELECTED");
        mMenuCanceledBroadcast = intent.getParcelableExtra("BROADCAST_MENU_CANCELED");
        mMenuBackPressedBroadcast = intent.getParcelableExtra("BROADCAST_MENU_BACK_PRESSED");
    }

    /**
     * Helper method which logs an error and dismisses the menu if the current state doesn't match
     * the state needed in order to process the client request.
     * @param expectedState state required in order to process the client request.
     * @param requestedAction the requested client action (used to drop an informative log entry if
     *                        the current state does NOT match the expected state
     * @return true if current state and expected state match, otherwise false
     */
    public final boolean verifyMenuState(ContextMenuState expectedState, String requestedAction) {
        if (expectedState == mContextMenuState) {
            return true;
        }

        Log.e(TAG, "Context Menu unable to perform requested " + requestedAction + " because "
                + "it is in state " + mContextMenuState + " (required state is: " + expectedState + "). "
                + "DISMISSING CONTEXT MENU!");
        // finish() rather than finishWithoutCancel(): the client receives the canceled broadcast
        // from onStop.
        finish();
        return false;
    }

    /**
     * Logs the given message if the data is not valid.
     * @param valid - true for valid data, false otherwise
     * @param logMessage - the message to be logged if valid == false
     * @return true if the data is invalid, otherwise false
     */
    public final boolean isInvalid(boolean valid, String logMessage) {
        if (!valid) {
            Log.e(TAG, logMessage);
        }
        // Returns the inverse of valid so callers can chain checks with || and stop at the first
        // failure.
        return !valid;
    }

    /**
     * Sets the menu title to the loading message and empties the list.
     */
    public final void showContextMenuLoading(Intent intent) {

        String loadingStr = getString(R.string.context_menu_header_loading);
        TextView titleView = (TextView) findViewById(R.id.menu_title);
        titleView.setText(loadingStr);
        mAdapter.clear();
    }

    /**
     * Fills the title and list view with the menu supplied in the intent extras, or finishes the
     * activity if the extras are invalid.
     */
    public final void populateContextMenu(Intent intent) {
        // Insert data into the ListView
        int numItems = intent.getIntExtra("MENU_NUM_ITEMS_EXTRA", -1);
        String menuTitle = intent.getStringExtra("MENU_TITLE_EXTRA");
        ArrayList<String> itemNames = intent.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA");
        ArrayList<Integer> itemIds = intent.getIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA");
        mMenuItemNames = itemNames != null ? new ArrayList<String>(itemNames) : new ArrayList<String>();
        mMenuItemIds = itemIds != null ? new ArrayList<Integer>(itemIds) : new ArrayList<Integer>();

        // The checks short-circuit in this order, so only the first failure is logged. Example: 3
        // items, 3 names and 2 ids passes the first three checks, then logs "Ids (2) ... items
        // (3)" and finishes. A missing count (-1) logs only "not specified".
        if (isInvalid(numItems != -1, "ContextMenuActivity cannot be shown: " +
                "number of items is not specified.")
                ||
                isInvalid(numItems > 0, "ContextMenuActivity cannot be shown: " +
                "number of items must be greater than zero.")
                ||
                isInvalid(mMenuItemNames.size() == numItems, "ContextMenuActivity cannot be shown: " +
                "number of menu item name (" + mMenuItemNames.size() + ") does not match number of items (" + numItems + ")")
                ||
                isInvalid(mMenuItemIds.size() == numItems, "ContextMenuActivity cannot be shown: " +
                "number of menu item Ids (" + mMenuItemIds.size() + ") does not match number of items (" + numItems + ")")) {
            finish();
            // Returning here leaves the title and list untouched once finish() has been requested.
            return;
        }

        TextView titleView = (TextView) findViewById(R.id.menu_title);
        titleView.setText(menuTitle);

        mAdapter.clear();
        // The counts were checked to be equal, so list position i maps to mMenuItemIds index i,
        // which the click listener relies on.
        for (int index = 0; index < numItems; index++) {
            mAdapter.add(mMenuItemNames.get(index));
        }

        mListView = (ListView) findViewById(R.id.menu_item_list);
        mListView.setOnItemClickListener(new OnMenuItemClickListener());
        mListView.setAdapter(mAdapter);
        // Focus and selection are set after the adapter is attached, so item 0 exists when it is
        // selected.
        mListView.requestFocus();

        // Ensure first item is selected.
        mListView.setSelection(0);

        // Add a remote usage hint for accessibility when there is more than one item
        if (numItems > 1) {
            mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                            getString(R.string.settings_vertical_list_usage_hint_remote_text));
                }
            });
        }
    }

    /**
     * List view item click listener
     */
    public class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Private, so only the enclosing activity creates listeners.
         */
        private OnMenuItemClickListener() {}

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Names and ids share positions because both lists were built in the same order. The
            // id goes to the client as the PendingIntent result code.
            Integer selectedItemId = (Integer) mMenuItemIds.get(position);
            String selectedItemName = (String) mMenuItemNames.get(position);

            if (mMenuItemSelectedBroadcast != null) {
                try {
                    // A failed send is only logged; the menu still closes below.
                    mMenuItemSelectedBroadcast.send(selectedItemId);
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "ContextMenu item " + selectedItemName + "(id " + selectedItemId + ") " +
                            "selected but the item selected PendingIntent has been canceled. Unable to " +
                            "deliver menu item selection to client.", e);
                }
            }

            // Hide context menu now that an option is selected
            finishWithoutCancel();
        }
    }

    public final void finishWithoutCancel() {
        // Set a flag indicating the activity finished itself.
        // This is used in onStop() to skip sending the canceled broadcast.
        mFinishedSelf = true;
        finish();
    }
}
