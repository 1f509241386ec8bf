// Stand-in for the app store's purchase service behind the app's pro (premium) gate. There is no store here:
// the pro purchase always stays unpaid, and only a test's own call to setPurchasedForTest can mark it paid.
package stubs.store;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class AppStore {

    private static boolean purchasedForTest;

    private AppStore() {
    }

    /** Whether the pro purchase is owned: false unless a test set it. */
    public static boolean isPurchased(Context context) {
        return purchasedForTest;
    }

    /** Offers the pro purchase. No store is reachable, so the user is told and nothing is bought. */
    public static void purchase(Activity activity) {
        Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_SHORT).show();
    }

    /** For tests only. */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
    }
}
