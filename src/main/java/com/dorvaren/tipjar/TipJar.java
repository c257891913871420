/*
 * Activity that lists tips with their prices and, when one is tapped, asks BillingService to buy
 * it. A successful request shows a thank-you toast, and a refused one shows a dialog. TIPS and
 * PRICES are parallel arrays, so the list label, price and product id of entry i all come from
 * index i.
 */
package com.dorvaren.tipjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.dorvaren.splashscreen.R;

public class TipJar extends Activity implements AdapterView.OnItemClickListener {
	/* The tips on offer and their prices, in the order of the list */
	private static final int[] TIPS = { R.string.tip_soda, R.string.tip_beer, R.string.tip_burger };
	/**
	 * Must keep the same length and order as TIPS, since onCreate reads both arrays with the same
	 * index.
	 */
	private static final int[] PRICES = { R.string.tip_soda_price, R.string.tip_beer_price, R.string.tip_hamburger_price };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		String[] items = new String[TIPS.length];
		for (int i = 0; i < TIPS.length; i++)
			items[i] = getString(TIPS[i]) + " - " + getString(PRICES[i]);
		ListView list = (ListView) findViewById(R.id.tip_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(this);
	}

	/**
	 * position indexes TIPS directly, which holds only because the adapter was filled in TIPS
	 * order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tip's resource name is its product id in the store.
		if (BillingService.requestPurchase(getResources().getResourceEntryName(TIPS[position]))) {
			Toast.makeText(this, R.string.appreciated, Toast.LENGTH_LONG).show();
		} else {
			// A false result from requestPurchase is shown as billing not being supported.
			new AlertDialog.Builder(this)
				.setTitle(R.string.billing_not_supported_title)
				.setMessage(R.string.billing_not_supported_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	}
}
