/*
 * Shows a splash layout with no title bar, then after a fixed delay opens ZzzmainActivity and
 * finishes itself, so the splash screen never stays in the back stack. The delayed work runs in
 * SplashRunnable on the main thread's Handler; haveInternet gives a connectivity check that treats
 * any failure as offline.
 */
package com.sysario.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ZzzloadActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zzzload);
		// Delay is in milliseconds, so 2 * 1000 waits two seconds; the Handler is created on the
		// main thread, so run() can start activities directly.
		new Handler().postDelayed(new SplashRunnable(), 2 * 1000);
	}

	class SplashRunnable implements Runnable {
		private Intent intent;
		private boolean internetFlag;
		private boolean opened;

		SplashRunnable() {
			opened = false;
		}

		@Override
		public void run() {
			internetFlag = haveInternet();
			intent = new Intent(ZzzloadActivity.this, ZzzmainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// SINGLE_TOP with CLEAR_TOP reuses an existing ZzzmainActivity at the top instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ZzzloadActivity.this.startActivity(intent);
			ZzzloadActivity.this.finish();
		}
	}

	public boolean haveInternet() {
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return (info != null && info.isConnected());
		} catch (Exception e) {
			return false;
		}
	}
}
