/*
 * Opens TipJar and checks that its list holds three priced tips. Picking a tip while
 * BillingService.requestPurchase answers unpaid shows the billing-not-supported alert. Once
 * setPaidForTest(true) makes it answer paid, picking a tip shows the thank-you toast.
 */
package com.dorvaren.tipjar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.dorvaren.splashscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipJarTest {

	@Test
	public void aChosenTipGoesToTheStoreWhichCannotTakePurchasesHere() {
		TipJar jar = Robolectric.buildActivity(TipJar.class).setup().get();
		ListView tips = jar.findViewById(R.id.tip_list);
		assertEquals(3, tips.getAdapter().getCount());
		assertEquals("Buy me a soda - $0.99", tips.getAdapter().getItem(0));
		assertEquals("Buy me a burger - $4.99", tips.getAdapter().getItem(2));

		// Picks item 1, the middle tip, while the purchase flag is still false.
		tips.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(jar.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle().toString());
		assertEquals(jar.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage().toString());

		BillingService.setPaidForTest(true);
		try {
			tips.performItemClick(null, 0, 0);
			assertEquals(jar.getString(R.string.appreciated), ShadowToast.getTextOfLatestToast());
		} finally {
			// The flag is static, so it is reset in finally so that later tests in the same JVM
			// again see unpaid purchases, even if the assertion fails.
			BillingService.setPaidForTest(false);
		}
	}
}
