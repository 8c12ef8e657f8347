package com.obdafen.mediaplayer.manager;

import android.os.Handler;
import android.os.Message;

import com.obdafen.mediaplayer.model.CaptionCue;
import com.obdafen.mediaplayer.ui.util.PlayerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads an SMI caption on a background thread and parses it into cues. It then polls playback
 * position every 300 ms to report the current cue text.
 */
public class CaptionAdapter {

	private CaptionAdapterListener listener;
	private boolean running = true;
	private String captionFileName;
	private ArrayList<CaptionCue> cues;
	private String path;

	/**
	 * Messages 10 (found), 11 (not found) and 12 (sync tick) come from worker threads. This
	 * handler runs them on the thread that created the object, which must have a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					if (listener != null) {
						listener.onCaptionFound();
						parseSmi();
					}
					break;
				case 11:
					if (listener != null) {
						listener.onCaptionNotFound();
					}
					break;
				case 12:
					if(running)
					{
						// findCueIndex returns -1 when no cue matches, the list is empty or the
						// search throws.
						int foundCue = findCueIndex(listener.getPosition());
						if(foundCue >= 0)
							listener.onCaptionChanged(cues.get(foundCue).getText());
					}
					break;
				default:
					break;
			}
		}
	};

	public void setListener(CaptionAdapterListener listener) {
		this.listener = listener;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 자막 데이터(Smi형식 String data)를 불러온다.
	 */
	public void load() {
		// Without a path or listener nothing is loaded and no callback fires.
		if (path == null || path.equals("") || listener == null) {
			return;
		}

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty result means not found. Otherwise parseSmi uses this value as a file
				// name under files/smi.
				captionFileName = PlayerUtils.loadCaptionFile(listener.getContext(), path);

				if (captionFileName.equals(""))
					handler.sendEmptyMessage(11);
				else
					handler.sendEmptyMessage(10);

			}
		});
		t.start();
	}

	/**
	 * 음원 position과 자막 싱크를 맞춘다.
	 */
	public void startSync() {
		running = true;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (running) // loop for caption sync
					{
						// The loop ends within one tick of stopSync.
						Thread.sleep(300);
						handler.sendEmptyMessage(12);
					}
				} catch (Throwable t) {
					running = false;
				}
			}
		});
		t.start();
	}

	/**
	 * 자막 싱크 스레드를 종료한다.
	 */
	public void stopSync() {
		running = false;
	}

	/**
	 * ArrayList<CaptionCue> cues (cue 배열) 생성
	 */
	private void parseSmi() {
		File caption = null;
		try {
			// The caption is read from <filesDir>/smi/ plus the loaded name.
			String captionPath = listener.getContext().getFilesDir().toString() + "/smi/" + this.captionFileName;
			caption = new File(captionPath);
		} catch (Exception e) {
		}

		if (caption == null || !caption.isFile() || !caption.canRead()) {
			cues = null;
			listener.onCaptionError();
			return;
		}

		cues = new ArrayList<CaptionCue>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(caption), "UTF-8"));

			String line = "";
			// leftover holds the rest of a line that contains a second <SYNC tag. It is processed
			// before the next line is read.
			String leftover = null;

			long startMillis = -1;
			String text = null;
			boolean find = false;
			Double syncTime = 0.0;
			while (true) {
				if (leftover == null) {
					line = reader.readLine();
					if (line == null)
						break;
				}

				if (leftover != null) {
					line = leftover;
					leftover = null;
				}

				if (line.contains("<SYNC")) {
					if (line.startsWith("<SYNC"))
						line = line;
					else
						line = line.substring(line.indexOf("<SYNC"), line.length());

					// A cue is stored when the next SYNC tag starts (or the file ends), with the
					// text gathered up to then.
					if (startMillis != -1) {
						cues.add(new CaptionCue(startMillis, text));
					}
					// The start time is the value between the first '=' and the next '>'. For
					// example, "<SYNC Start=1500.4>" gives 1500. A non-numeric value ends in
					// onCaptionError.
					int syncStartIndex = line.indexOf("=") + 1;
					syncTime = Double.parseDouble(line.substring(syncStartIndex, line.indexOf(">", syncStartIndex)));

					startMillis = Math.round(syncTime);

					String subString = line.substring(line.indexOf(">", syncStartIndex) + 1, line.length());

					int leftoverWhere = subString.indexOf("<SYNC");

					if (leftoverWhere >= 0) {
						leftover = subString.substring(leftoverWhere, subString.length());
						subString = subString.substring(0, leftoverWhere);
					}

					// The text starts after the first '>' that follows the SYNC tag.
					text = subString.substring(subString.indexOf(">") + 1, subString.length());
					find = true;
				} else if (find == true){
					// Lines before the first SYNC are skipped. Later lines are joined with no
					// separator.
					text += line;
				}
			}
			if (startMillis != -1) {
				cues.add(new CaptionCue(startMillis, text));
			}
			reader.close();

			listener.onCaptionParsed();
		} catch (IOException e) {
			cues = null;
			listener.onCaptionError();
			return;
		} catch (Exception e) {
			cues = null;
			listener.onCaptionError();
			return;
		} finally {
			// A file that fails to parse is closed too.
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * MedianSearch(이진 검색)를 이용하여 position에 해당하는 cue index 검색
	 */
	private int findCueIndex(long position) {
		// Binary search for the cue whose start is at or before position and before the next cue's
		// start. Any exception during the search yields -1.
		int ret = -1;
		try {
			if (cues != null && cues.size() > 0) {
				int start = 0;
				int end = cues.size() - 1;

				while(start <= end){
					int mid = (start + end) / 2;
					if((cues.get(mid).getStartTime() <= position && (mid + 1) >= cues.size())
							|| (cues.get(mid).getStartTime() <= position && position < cues.get(mid + 1).getStartTime()))
					{
						return mid;
					}
					else if(position >= cues.get(mid + 1).getStartTime()) {
						start = mid + 1;
					}
					else {
						end = mid - 1;
					}
				}
			}
		} catch (Throwable t) {
		}
		return ret;
	}
}
