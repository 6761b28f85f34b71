/*
 * A screen with a return button and a buy button; buying runs BillingService.purchase with the
 * premium SKU shared with BillingHelper2.
 */
package com.tallavia.SilentVidep;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingService;

/**
 * Offers the premium edition, bought through the store's billing service.
 */
public class PurchaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		findViewById(R.id.imageButtonReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.buttonBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is read at once: RESULT_OK closes the screen, and any other code
				// keeps it open and shows the failure toast.
				if (BillingService.purchase(PurchaseActivity.this, BillingHelper2.PREMIUM_SKU) == BillingService.RESULT_OK) {
					finish();
				} else {
					new MessageToast(PurchaseActivity.this).show(R.string.purchase_failed);
				}
			}
		});
	}
}
