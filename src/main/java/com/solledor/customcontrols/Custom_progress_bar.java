/*
 * Shows a ProgressBar, then counts ten steps of 250 ms on a background thread and hides the bar
 * through the Handler, so it stays visible for about 2.5 seconds. Each start resets progressStatus
 * and myProgress to zero.
 */
package com.solledor.customcontrols;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

public class Custom_progress_bar {
	public Boolean enableProgressBar = false;
	private Handler myHandler = new Handler();

	private int progressStatus = 0;

	private int myProgress = 0;



	public void startProgressBar(final ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
		myProgress = 0;
		progressStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				while (progressStatus < 10) {
					progressStatus = performTask();
				}
				myHandler.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			private int performTask() {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myProgress++;
				return myProgress;
			}
		}).start();
	}

}
