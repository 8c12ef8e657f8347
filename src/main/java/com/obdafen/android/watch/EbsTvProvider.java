/*
 * Runs as a Samsung Accessory agent on the phone that links to a paired watch app whose name
 * begins with "ebs", ignoring case. Peer discovery starts on each bind, and the connected socket
 * is kept in `socket`. Incoming JSON messages from the watch become local broadcasts, activity
 * launches or on-air channel list replies. Bound clients get the service through LocalBinder and
 * call the send methods. Each send method builds a JSON object, does nothing until a connection
 * has set `socket`, and writes on a new thread, while connection loss clears `socket` again.
 */
package com.obdafen.android.watch;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.android.EBSApplication;
import com.obdafen.android.R;
import com.obdafen.android.components.BaseActivity;
import com.obdafen.android.components.EBSStarterActivity;
import com.obdafen.android.components.MainActivity;
import com.obdafen.mediaplayer.PlayerConfig;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.model.MediaType;
import com.obdafen.mediaplayer.networkmanager.NetowrkManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class EbsTvProvider extends SAAgent {

	private static final String TAG = "EbsTvProvider";
	/**
	 * Socket class handed to SAAgent, so the SDK creates ServiceConnection sockets; the cast in
	 * onServiceConnectionResponse relies on this.
	 */
	private static final Class<ServiceConnection> serviceConnectionClass = ServiceConnection.class;

	private final IBinder localBinder = new LocalBinder();
	/**
	 * Null until a successful connection response and reset to null on connection loss; every send
	 * method and onReceive check it first.
	 */
	ServiceConnection socket = null;
	/**
	 * Only written and logged; no decision reads it.
	 */
	private boolean connected = false;
	/**
	 * Created when the service is constructed, so runnables posted here run on that thread rather
	 * than on the SDK callback thread.
	 */
	Handler handler = new Handler();

	public EbsTvProvider() {
		super(TAG, serviceConnectionClass);
	}

	@Override
	public void onCreate() {
		Logger.debug(TAG, "onCreate : start");
		super.onCreate();
		SA mAccessory = new SA();
		try {
			// Any failure other than SsdkUnsupportedException stops the service; SDK-unsupported
			// types are sorted out by handleSdkError.
			mAccessory.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// Error Handling
			if (handleSdkError(e) == true) {
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug(TAG, "onBind : start");
		// Every bind starts a new peer search; the result arrives asynchronously in
		// onFindPeerAgentsResponse, while the binder is returned at once.
		findPeerAgents();
		return localBinder;
	}

	@Override
	protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
		Logger.debug(TAG, "onFindPeerAgentResponse : result =" + result);
		if ((result == SAAgent.PEER_AGENT_FOUND) && (peerAgents != null)) {
			Logger.debug(TAG, "PEER_AGENT_FOUND");
			Logger.debug(TAG, "length : " + peerAgents.length);
			Logger.debug(TAG, "getAppName : " + peerAgents[0].getAppName());
			Logger.debug(TAG, "isconnected : " + connected);

			// Requests a connection to each matching peer, not only the first, so several matching
			// apps each get a request.
			for (SAPeerAgent peerAgent : peerAgents) {
				// Case-insensitive prefix match, e.g. an app name "EBS Kids" lowers to "ebs kids"
				// and passes.
				if (peerAgent.getAppName().toLowerCase().startsWith("ebs")) {
					Logger.debug(TAG, "requestServiceConnection");
					requestServiceConnection(peerAgent);
				}
			}
		} else if (result == SAAgent.FINDPEER_DEVICE_NOT_CONNECTED) {
			Logger.debug(TAG, "FINDPEER_DEVICE_NOT_CONNECTED");

		} else if (result == SAAgent.FINDPEER_SERVICE_NOT_FOUND) {
			Logger.debug(TAG, "FINDPEER_SERVICE_NOT_FOUND");
		} else {
			Logger.debug(TAG, "NO PEERS FOUNT");
		}

	}

	@Override
	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		Logger.debug(TAG, "onServiceConnectionRequested : start" + ", isconnected = " + connected);
		if (peerAgent != null) {
			// Same name rule as for outgoing requests; a watch-initiated request from any other
			// app is rejected, and a null peer is ignored.
			if (peerAgent.getAppName().toLowerCase().startsWith("ebs")) {
				Logger.debug(TAG, "onServiceConnectionRequested : connect accept");
				Toast.makeText(getBaseContext(), R.string.ConnectionAcceptedMsg, Toast.LENGTH_SHORT).show();
				acceptServiceConnectionRequest(peerAgent);
			} else {
				Logger.debug(TAG, "onServiceConnectionRequested : connect reject");
				rejectServiceConnectionRequest(peerAgent);
			}
		}
	}

	@Override
	protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
		Logger.debug(TAG, "onServiceConnectionResponse : start");

		if (result == SAAgent.CONNECTION_SUCCESS) {
			Logger.debug(TAG, "onServiceConnectionResponse, SAAgent.CONNECTION_SUCCESS");
			// Only a success carrying a non-null socket stores it; success with a null socket
			// leaves the previous state unchanged.
			if (socket != null) {
				connected = true;
				this.socket = (ServiceConnection) socket;
			}
		} else if (result == SAAgent.CONNECTION_ALREADY_EXIST) {
			Logger.debug(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
		} else {
			// Any other result marks the link down but leaves `socket` as it was.
			connected = false;
			Logger.debug(TAG, "onServiceConnectionResponse  result: " + result);
		}

	}

	@Override
	protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int result) {
		Logger.debug(TAG, "onAuthenticationResponse : start : " + result);
	}

	@Override
	protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
		super.onError(peerAgent, errorMessage, errorCode);
		Logger.debug(TAG, "onError : start : " + errorMessage);
	}

	/**
	 * Returns true for every handled type except LIBRARY_UPDATE_IS_RECOMMENDED. Only vendor or
	 * device not supported stops the service; a missing or outdated library is only logged.
	 */
	private boolean handleSdkError(SsdkUnsupportedException e) {
		boolean ret = true;
		e.printStackTrace();
		int iError = e.getType();
		if ((iError == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED) || (iError == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED)) {
			ret = true;
			stopSelf();
		} else if (iError == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
			ret = true;
			Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.");
		} else if (iError == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
			ret = true;
			Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.");
		} else if (iError == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
			ret = false;
			Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.");
		}
		return ret;
	}

	/**
	 * One instance per accepted connection. Each received payload is one JSON object whose
	 * "API_NAME" picks the action and whose "Data" carries its argument.
	 */
	public class ServiceConnection extends SASocket {
		public ServiceConnection() {
			super(ServiceConnection.class.getName());
			Logger.debug(TAG, "ServiceConnection : start");
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			Logger.debug(TAG, "ServiceConnection errorMessage : " + errorString);
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			Logger.debug(TAG, "ServiceConnection onReceive : " + new String(data));

			// Messages arriving after the provider has dropped its socket are discarded.
			if (socket == null) {
				return;
			}

			String message = new String(data);
			JSONObject json = null;
			// Malformed JSON or a missing key throws and is caught at the end, so the whole
			// message is dropped.
			try {
				json = new JSONObject(message);
				String API_NAME = json.getString("API_NAME");

				if (API_NAME.equals("KidsResult")) {
					String result = json.getString("Data");
					// Only the value "off" is forwarded; any other KidsResult value is ignored.
					if (result != null && result.equals("off")) {
						// Receivers of this action tell commands apart by the "cmd" extra.
						Intent intent = new Intent("com.obdafen.android.broadcastreceiver.WATCH");
						intent.putExtra("cmd", "KidsResult");
						intent.putExtra("result", result);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}

				} else if (API_NAME.equals("OnAirSelect")) {
					String ch_code = json.getString("Data");
					if (ch_code != null) {
						Intent intent = new Intent("com.obdafen.android.broadcastreceiver.WATCH");
						intent.putExtra("cmd", "OnAirSelect");
						intent.putExtra("ch_code", ch_code);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}
				} else if (API_NAME.equals("GetOnAirList")) {
					// Reply code 2 when the app is in the background or its root activity is not
					// MainActivity, code 1 when not logged in, and the list with code 0 only
					// otherwise.
					if (((EBSApplication) getApplication()).getAppState() == EBSApplication.AppState.BACKGROUND) {
						sendOnAirList(null, 2);
					} else {
						if (!AppPreferences.getInstance(getApplicationContext()).isLoggedIn()) {
							sendOnAirList(null, 1);
						} else {
							if (BaseActivity.getRootActivity() instanceof MainActivity) {
								fetchAndSendOnAirList();
							} else {
								sendOnAirList(null, 2);
							}
						}
					}
				} else if (API_NAME.equals("MoveUrl")) {
					String mngSno = json.getString("Data");
					if (mngSno != null) {
						if (mngSno.startsWith("ebsplay://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mngSno));
							// Starting an activity from a service context needs
							// FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(), EBSStarterActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setAction(Intent.ACTION_VIEW);
							intent.putExtra("mngSno", mngSno);
							startActivity(intent);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onServiceConnectionLost(int reason) {
			Logger.debug(TAG, "onServiceConnectionLost : start");
			// Clearing the socket makes later sends return false until a new connection response
			// arrives.
			connected = false;
			socket = null;
			// Toast is shown through the handler so it runs on the service's creating thread
			// instead of the SDK callback thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), R.string.ConnectionTerminateddMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Gives in-process clients direct access to the running provider for calling the send methods.
	 */
	public class LocalBinder extends Binder {
		public EbsTvProvider getService() {
			return EbsTvProvider.this;
		}
	}

	/**
	 * Sends {"API_NAME":"Alarm","Data":{time,content,type}}, adding "url" only when it is non-null
	 * and non-empty. True means the write was queued, not delivered, since IO errors on the worker
	 * thread are only printed.
	 */
	public boolean sendAlarm(long time, int type, String content, String url) {
		if (socket == null) {
			return false;
		}

		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("API_NAME", "Alarm");
			object.put("Data", new JSONObject());
			object.getJSONObject("Data").put("time", time);
			object.getJSONObject("Data").put("content", content);
			object.getJSONObject("Data").put("type", type);
			if (url != null && !url.isEmpty()) {
				object.getJSONObject("Data").put("url", url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Encoded with the platform default charset and written on a fresh thread so the caller
		// never blocks on the socket.
		final byte[] payload = object.toString().getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(getServiceChannelId(0), payload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		return true;
	}

	/**
	 * Message has only "API_NAME":"KidsExpire" and no "Data"; return value follows the same rule
	 * as sendAlarm.
	 */
	public boolean sendKidsExpire() {
		if (socket == null) {
			return false;
		}

		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("API_NAME", "KidsExpire");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		final byte[] payload = object.toString().getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(getServiceChannelId(0), payload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		return true;
	}

	/**
	 * Code 0 needs a non-null channelGuide and sends the full list; any other code sends just the
	 * code, e.g. code 2 gives {"API_NAME":"OnAirList","Code":2}.
	 */
	public boolean sendOnAirList(ChannelGuide channelGuide, int code) {
		if (socket == null) {
			return false;
		}

		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("API_NAME", "OnAirList");
			if (code == 0) {
				object.put("Data", new JSONObject());
				object.getJSONObject("Data").put("currentChl", channelGuide.getSelectedChannelCode());

				JSONArray list = new JSONArray();
				// One item per channel index from 0 to getCount() - 1, kept in guide order.
				for (int i = 0; i < channelGuide.getCount(); i++) {
					JSONObject item = new JSONObject();
					item.put("channelCode", channelGuide.getChannel(i).getChannelCode());
					item.put("channelName", channelGuide.getChannel(i).getChannelName());
					item.put("programTitle", channelGuide.getChannel(i).getProgramTitle());
					item.put("restrictCode", channelGuide.getChannel(i).getRestrictCode());
					item.put("notdisplay", channelGuide.getChannel(i).getNotDisplay());
					list.put(item);
				}
				object.getJSONObject("Data").put("LIST", list);
				object.put("Code", 0);
			} else {
				object.put("Code", code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		final byte[] payload = object.toString().getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(getServiceChannelId(0), payload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		return true;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy : start");
		super.onDestroy();
	}

	/**
	 * Lets bound clients push the list without the background and login checks that a GetOnAirList
	 * request goes through.
	 */
	public void refreshOnAirList() {
		fetchAndSendOnAirList();
	}

	/**
	 * Sends {"API_NAME":"AppStatus","Data":{"Status":isOn}}; unlike the other senders it reports
	 * nothing, so a missing socket or build failure is silent.
	 */
	public void sendAppStatus(boolean isOn) {
		if (socket == null) {
			return;
		}

		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("API_NAME", "AppStatus");
			object.put("Data", new JSONObject());
			object.getJSONObject("Data").put("Status", isOn);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		final byte[] payload = object.toString().getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.send(getServiceChannelId(0), payload);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Uses the player's guide only when on-air media is selected and the player is ready;
	 * otherwise loads the channel list over the network and replies from the listener callback.
	 */
	private void fetchAndSendOnAirList() {
		ChannelGuide channelGuide = null;
		if (PlayerConfig.getInstance(getApplicationContext()).getMediaType() == MediaType.MEDIA_ON_AIR
				&& PlayerConfig.getInstance(getApplicationContext()).isReady()) {
			channelGuide = PlayerConfig.getInstance(getApplicationContext()).getChannelGuide();
		}
		if (channelGuide == null) {
			NetowrkManager.getInstance().loaderGetChannelList(getApplicationContext(), null, new NetowrkManager.DataListener<ChannelGuide>() {

				@Override
				public void onSuccess(ChannelGuide data) {
					// A null result sends no reply at all.
					if (data != null) {
						// App state is checked again because the network load finishes later, and
						// the app may have gone to the background meanwhile.
						if (((EBSApplication) getApplication()).getAppState() != EBSApplication.AppState.BACKGROUND) {
							// The network copy has its selected channel set to an empty string
							// before it is sent.
							data.setSelectChannel("");
							sendOnAirList(data, 0);
						} else {
							sendOnAirList(null, 2);
						}
					}
				}

				@Override
				public void onError(String message) {
					// A failed load replies with code 2.
					sendOnAirList(null, 2);
				}
			});
		} else {
			sendOnAirList(channelGuide, 0);
		}
	}
}
