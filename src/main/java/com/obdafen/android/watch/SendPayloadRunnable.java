/*
 * Runnable that writes payload to the provider's socket on service channel index 0; IOException is
 * only printed.
 */
package com.obdafen.android.watch;

import java.io.IOException;

class SendPayloadRunnable implements Runnable{
	EbsTvProvider provider;
	byte[] payload;
	
	@Override
	public void run() {
		try {
			provider.socket.send(provider.getServiceChannelId(0), payload);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
