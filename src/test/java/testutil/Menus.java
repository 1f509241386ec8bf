package testutil;

import android.view.MenuItem;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's row and play-screen menus are AppCompat popups, which Robolectric's popup-menu shadow
 * does not record: the item is clicked in the list of the popup window last shown.
 */
public final class Menus {

    private Menus() {
    }

    public static void pick(int itemId) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId)
                items.performItemClick(null, i, 0);
    }
}
