/*
 * Shows MyListingsPanel's refresh button when it fires; updateRefreshTimer schedules it for the
 * time left until expiryTime.
 */
package com.garrotia.projectx.auction.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class RefreshEnableTimer extends Interval {
	RefreshEnableTimer(MyListingsPanel panel, RunQueue runQueue) {
		super(runQueue);
		this.panel = panel;
	}

	@Override
	public final void expired() {
		panel.refreshButton.setVisible(true);
	}

	private MyListingsPanel panel;
}
