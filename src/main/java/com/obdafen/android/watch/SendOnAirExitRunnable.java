/*
 * Runnable that writes a prepared payload to the provider's socket on service channel index 0,
 * logging the start; IOException is only printed.
 */
package com.obdafen.android.watch;

import com.obdafen.util.Logger;

import java.io.IOException;

class SendOnAirExitRunnable implements Runnable{
	EbsTvProvider provider;
	byte[] payload;
	
	@Override
	public void run() {
		try {
			Logger.debug("Sample Media", "[EbsTvProvider][sendOnAirExit][thread] start");
			provider.socket.send(provider.getServiceChannelId(0), payload);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
