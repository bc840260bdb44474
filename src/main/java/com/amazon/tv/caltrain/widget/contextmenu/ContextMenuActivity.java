package com.amazon.tv.caltrain.widget.contextmenu;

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

import com.amazon.tv.caltrain.R$id;
import com.amazon.tv.caltrain.R$layout;
import com.amazon.tv.caltrain.R$string;

import java.util.ArrayList;

public class ContextMenuActivity extends Activity {

  public static final String TAG = "ContextMenuActivity";

  public PendingIntent mMenuItemSelectedBroadcast;
  public PendingIntent mMenuCanceledBroadcast;
  public PendingIntent mMenuBackPressedBroadcast;

  public ListView mListView;
  public ArrayAdapter mAdapter;
  public ArrayList mMenuItemIds;
  public ArrayList mMenuItemNames;

  /**
   * NOT_SHOWN goes to SHOWN by SHOW, or to LOADING and then SHOWN_AFTER_LOADING. A stop not caused
   * by BACK resets it to NOT_SHOWN.
   */
  public ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;
  /**
   * Set only by finishWithoutCancel and never cleared here, so once set, no later stop of this
   * instance sends the cancel broadcast.
   */
  public boolean mFinishedSelf = false;

  // ==================================================================================
  // ANDROID METHOD OVERRIDES
  // ==================================================================================

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R$layout.activity_context_menu);

    ListView listView = (ListView) findViewById(R$id.menu_item_list);
    // Created once and reused. Later loads clear and refill this adapter instead of replacing it.
    mAdapter = new ArrayAdapter<String>(this, R$layout.context_menu_list_item);

    handleIntent(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
    handleIntent(intent);
  }

  /**
   * Set in onBackPressed and consumed by the next onStop.
   */
  public boolean mBackPressed = false;

  /**
   * User pressed BACK. Notify the client through the back-pressed PendingIntent, if any, so it
   * can take the Context Menu back to its previous state.
   */
  @Override
  public void onBackPressed() {
    if (mMenuBackPressedBroadcast != null) {
      try {
        mMenuBackPressedBroadcast.send();
      } catch (PendingIntent.CanceledException exception) {
        Log.e(TAG, "User pressed BACK but the mMenuBackPressedBroadcast"
                + " PendingIntent has been canceled, so Context Menu cannot go back to previous state.",
            exception);
      }
    }

    // Set this flag so that we will not send a BROADCAST_MENU_CANCELED when we are stopped.
    mBackPressed = true;

    super.onBackPressed();
  }

  /**
   * If we were stopped by a BACK press, just clear the {@link #mBackPressed} flag. Otherwise,
   * tell the client the menu was canceled (unless we finished ourselves) and reset the state.
   */
  @Override
  public void onStop() {
    super.onStop();

    // A stop caused by BACK sends no cancel broadcast and leaves mContextMenuState as it was.
    if (mBackPressed) {
      mBackPressed = false;
    } else {

      // Only call the Cancel PendingIntent if someone did not explicitly request us to finish()
      if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
        try {
          mMenuCanceledBroadcast.send();
        } catch (PendingIntent.CanceledException exception) {
          Log.e(TAG, "User pressed BACK but the mMenuCancelBroadcast"
                  + " PendingIntent has been canceled, so Context Menu cannot inform client the user canceled the menu.",
              exception);
        }
      }

      // The menu is truly going away as a result of a cancel or selection. Reset the state.
      mContextMenuState = ContextMenuState.NOT_SHOWN;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // MENU closes with a plain finish(), so mFinishedSelf stays false and onStop sends the cancel
    // broadcast.
    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
      finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  // ==================================================================================
  // SHOW BY ACTION
  // ==================================================================================

  /**
   * Handle the incoming Intent by its action: show, loading, show after loading or cancel.
   * Other actions are ignored.
   *
   * @param intent the Intent whose action and extras drive the Context Menu
   */
  public final void handleIntent(Intent intent) {
    String action = intent.getAction();
    if (action == null) {
      return;
    }

    switch (action) {
      case "ACTION_CONTEXT_MENU_SHOW":
        handleContextMenuShowAction(intent);
        break;

      case "ACTION_CONTEXT_MENU_LOADING":
        handleContextMenuLoadingAction(intent);
        break;

      case "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING":
        handleContextMenuShowAfterLoadingAction(intent);
        break;

      case "ACTION_CONTEXT_MENU_CANCEL":
        // Client has requested that we finish ourselves.
        finishWithoutCancel();
        break;

      default:
        break;
    }
  }

  /**
   * The user selected an item in the context menu: send the selected item's id through the
   * item-selected PendingIntent.
   */
  public class OnMenuItemClickListener implements AdapterView.OnItemClickListener {

    private OnMenuItemClickListener() {
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
      // Position indexes the id and name lists, which populateContextMenu checked to hold numItems
      // entries in the same order as the adapter.
      int menuItemId = (Integer) mMenuItemIds.get(position);
      String menuItemName = (String) mMenuItemNames.get(position);

      if (mMenuItemSelectedBroadcast != null) {
        try {
          // The menu item id travels as the PendingIntent's result code.
          mMenuItemSelectedBroadcast.send(menuItemId);

        } catch (PendingIntent.CanceledException exception) {
          Log.e(TAG, "ContextMenu item " + menuItemName + "(id " + menuItemId + ") selected but the "
              + "item selected"
              + " PendingIntent has been canceled." + " Unable to deliver menu item selection to client.", exception);
        }
      }

      // The selection has been delivered, so the menu is done.
      finishWithoutCancel();
    }
  }

  // ==================================================================================
  // HANDLE CONTEXT MENU SHOW ACTION
  // ==================================================================================

  /**
   * Populate the menu from the Intent and switch the menu state to SHOWN.
   *
   * @param intent containing the menu's title, number of items, item names and item ids.
   *               This method overwrites any previous list of menu items.
   */
  public final void handleContextMenuShowAction(Intent intent) {
    // The PendingIntents are replaced before the state check, so even a rejected intent overwrites
    // them, and missing extras become null.
    getPendingIntents(intent);
    // SHOW is accepted only from NOT_SHOWN. Otherwise the menu logs and finishes.
    if (!verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_SHOW")) {
      return;
    }

    populateContextMenu(intent);
    mContextMenuState = ContextMenuState.SHOWN;
  }

  // ==================================================================================
  // HANDLE CONTEXT MENU LOADING ACTION
  // ==================================================================================

  /**
   * Tell the user we are loading the menu by removing all menu items from the list and putting
   * a Loading blurb in the menu title.
   *
   * @param intent the Intent carrying the PendingIntents for reporting the menu's state
   */
  public final void handleContextMenuLoadingAction(Intent intent) {
    getPendingIntents(intent);
    if (!verifyMenuState(ContextMenuState.NOT_SHOWN, "ACTION_CONTEXT_MENU_LOADING")) {
      return;
    }

    showContextMenuLoading(intent);
    mContextMenuState = ContextMenuState.LOADING;
  }

  // ==================================================================================
  // HANDLE CONTEXT MENU SHOW AFTER LOADING ACTION
  // ==================================================================================

  /**
   * @param intent
   *         A menu is ready, so identify the menu and update the display with the new menu.
   */
  public final void handleContextMenuShowAfterLoadingAction(Intent intent) {
    getPendingIntents(intent);
    if (mContextMenuState == ContextMenuState.LOADING) {
      populateContextMenu(intent);
      mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
    } else if (mContextMenuState == ContextMenuState.SHOWN_AFTER_LOADING) {
      Log.e(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING "
          + "when it is already in the SHOWN_AFTER_LOADING state. Is client calling "
          + "ContextMenuManger.showMenuAfterLoading() more than once?");
      finish();
    } else if (mContextMenuState == ContextMenuState.NOT_SHOWN) {
      Log.w(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING "
          + "when in NOT_SHOWN state. Dismissing menu since this can happen if "
          + "a menu handler's data load completes right after user cancels Loading menu. "
          + "However, this may also indicate a client is called "
          + "ContextMenuManager.showContextMenuAfterLoading() without previously calling "
          + "ContextMenuManager.showContextMenuLoading().");
      finish();
    } else {
      // Only SHOWN reaches here. The check against LOADING always fails, so this logs and
      // finishes.
      verifyMenuState(ContextMenuState.LOADING, "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING");
    }
  }

  //==================================================================================
  // POPULATE CONTEXT MENU AND LISTVIEW
  //==================================================================================

  /**
   * Pull out the context menu's title, number of items, item names and item ids from the
   * incoming extras. Once these parameters are verified, clear the previous menu items,
   * populate the ListView with the menu item names, set an on-click listener on the list,
   * and select the first item. Finishes if the parameters are invalid.
   *
   * @param intent containing the context menu's title, number of items, item names and ids.
   */
  public final void populateContextMenu(Intent intent) {
    // A default of -1 marks a missing count.
    int numItems = intent.getIntExtra("MENU_NUM_ITEMS_EXTRA", -1);
    String menuTitle = intent.getStringExtra("MENU_TITLE_EXTRA");
    // An absent names or ids extra becomes an empty list, which fails the size checks below.
    ArrayList<String> itemNames = intent.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA");
    ArrayList<Integer> itemIds = intent.getIntegerArrayListExtra("MENU_ITEM_IDS_EXTRA");
    mMenuItemNames = itemNames != null ? new ArrayList(itemNames) : new ArrayList();
    mMenuItemIds = itemIds != null ? new ArrayList(itemIds) : new ArrayList();

    // The checks run in order: count present, count > 0, names size, ids size. Each failure logs
    // and finishes; for example, numItems 3 with 2 names fails the names check.
    if (isInvalid(numItems != -1, "ContextMenuActivity cannot be shown: number of items is not specified.")) {
      finish();
      return;
    }

    if (isInvalid(numItems > 0, "ContextMenuActivity cannot be shown: number of items must be greater than zero.")) {
      finish();
      return;
    }
    if (isInvalid(mMenuItemNames.size() == numItems, "ContextMenuActivity cannot be shown: number of menu item name "
        + "(" + mMenuItemNames.size() + ") does not match number of items (" + numItems + ")")) {
      finish();
      return;
    }

    if (isInvalid(mMenuItemIds.size() == numItems, "ContextMenuActivity cannot be shown: number of menu item Ids "
        + "(" + mMenuItemIds.size() + ") does not match number of items (" + numItems + ")")) {
      finish();
      return;
    }

    TextView titleText = (TextView) findViewById(R$id.menu_title);
    titleText.setText(menuTitle);

    mAdapter.clear();
    for (int i = 0; i < numItems; ++i) {
      mAdapter.add(mMenuItemNames.get(i));
    }

    // When the user clicks on one of the menu items, react.
    mListView = (ListView) findViewById(R$id.menu_item_list);
    // A new listener is set on every populate, replacing the previous one.
    mListView.setOnItemClickListener(new OnMenuItemClickListener());
    mListView.setAdapter(mAdapter);
    mListView.requestFocus();
    // Puts focus and selection on the first item, so remote navigation starts at the top.
    mListView.setSelection(0);

    // The remote usage hint is added only when there is more than one item to move between.
    if (numItems > 1) {
      mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
              getString(R$string.settings_vertical_list_usage_hint_remote_text));
        }
      });
    }
  }

  /**
   * Get the pending intents used for reporting the context menu's state from the extras of the
   * ContextMenu Intent.
   *
   * @param extras the Intent carrying the PendingIntents
   */
  public final void getPendingIntents(Intent extras) {
    // onBackPressed and onStop skip a null PendingIntent.
    mMenuItemSelectedBroadcast = extras.getParcelableExtra("BROADCAST_MENU_ITEM_SELECTED");
    mMenuCanceledBroadcast = extras.getParcelableExtra("BROADCAST_MENU_CANCELED");
    mMenuBackPressedBroadcast = extras.getParcelableExtra("BROADCAST_MENU_BACK_PRESSED");
  }

  /**
   * Finish, but do not send out the "menu canceled" update because we are not canceling the menu.
   */
  public final void finishWithoutCancel() {
    // The flag must be set before finish(), so the onStop that follows sees it and skips the
    // cancel broadcast.
    mFinishedSelf = true;
    finish();
  }

  //==================================================================================
  // CHECK VALIDITY OF CONTEXT MENU
  //==================================================================================

  /**
   * Convenience method for verifying that the menu is in the expected state. If it is not,
   * logs an error and finishes.
   *
   * @param expectedMenuState the state we are in and want to verify
   * @param informativeAction the action that was requested, for the log message
   * @return true if expectedMenuState == mContextMenuState
   */
  public final boolean verifyMenuState(ContextMenuState expectedMenuState, String informativeAction) {
    if (expectedMenuState != mContextMenuState) {
      Log.e(TAG, "Context Menu unable to perform requested " + informativeAction + " because it is in state "
          + mContextMenuState + " (required state is: " + expectedMenuState + "). DISMISSING CONTEXT MENU!");
      // This uses a plain finish(), so onStop still reports a cancel unless mFinishedSelf was
      // already set.
      finish();
      return false;
    }
    return true;
  }

  /**
   * Checks the parameter and logs an error if the check fails.
   *
   * @param potentiallyInvalid boolean that determines success (true) or failure (false)
   * @param whyInvalid         a short syntax-compliant phrase that explains why the parameter is
   *                           invalid
   * @return true if the check failed (the parameter is false); false otherwise
   */
  public final boolean isInvalid(boolean potentiallyInvalid, String whyInvalid) {
    if (!potentiallyInvalid) {
      Log.e(TAG, whyInvalid);
    }

    // The result is inverted: true means the condition was false.
    return !potentiallyInvalid;
  }

  // ==================================================================================
  // SHOW CONTEXT MENU LOADING
  // ==================================================================================

  /**
   * @param intent
   *         Start visual feedback to the user showing that the contextual menu is loading.
   */
  public final void showContextMenuLoading(Intent intent) {
    TextView titleText = (TextView) findViewById(R$id.menu_title);
    // The LOADING-specific text states what the activity is doing.
    titleText.setText(getString(R$string.context_menu_header_loading));

    // The adapter stays attached to the list, so clearing it empties the visible menu while
    // keeping the previous click listener.
    mAdapter.clear();
  }
}
