package com.alterel.ui.space;

import android.content.Context;

import com.alterel.util.EmulateSdCardUtils;
import com.alterel.util.ProcessCpuTracker;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Random;

/**
 * The storage benchmark: reads the card's identity from its block device's sysfs entries, then
 * writes a test file in the app's external files folder and times random 4 KB writes and reads in
 * it. Runs on its own thread; each step reports to the {@link ISdRankCallback}.
 */
public class SdRank {

	public interface ISdRankCallback {
		void onCollectInfoDone(boolean bok);
		void onPrepareFolderDone(boolean bok);
		void onPrepareDataFolderDone(boolean bok);
		void onRunBenchDone(boolean bok);
		/** emmcInfo is "key:value|key:value..."; the speeds are KB/s. */
		void onFinalInfo(boolean bok, String emmcInfo, String randRead, String randWrite);
	}

	private static final int BLOCK = 4 * 1024;
	private static final int DATA_FILE_SIZE = 8 * 1024 * 1024;
	private static final int MAX_OPS = 1024;
	private static final long MAX_PHASE_MS = 3000;

	/** sysfs file name -> key in the info string. */
	private static final String[][] SYSFS_KEYS = {
			{"name", SdcardInfoScanner.INDEX_NAME},
			{"manfid", SdcardInfoScanner.INDEX_MAN},
			{"oemid", SdcardInfoScanner.INDEX_OEMID},
			{"serial", SdcardInfoScanner.INDEX_SERIAL},
			{"hwrev", SdcardInfoScanner.INDEX_HWREV},
			{"fwrev", SdcardInfoScanner.INDEX_FWREV},
			{"date", SdcardInfoScanner.INDEX_MANDATE},
			{"cid", SdcardInfoScanner.INDEX_CID},
			{"csd", SdcardInfoScanner.INDEX_CSD},
			{"type", SdcardInfoScanner.INDEX_TYPE},
	};

	private final Random mRandom = new Random();
	private volatile boolean mStopped;

	public void StartTask(final ISdRankCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runTask(callback);
			}
		}, "SdRank").start();
	}

	public void stop() {
		mStopped = true;
	}

	private void runTask(ISdRankCallback cb) {
		String info = collectInfo();
		cb.onCollectInfoDone(info != null);
		if (info == null) {
			// Unknown card: the maker id 0xff is the "unknown" brand.
			info = SdcardInfoScanner.INDEX_MAN + ":0xff";
		}

		File folder = prepareFolder();
		cb.onPrepareFolderDone(folder != null);
		File data = folder == null ? null : new File(folder, "bench.dat");
		boolean dataOk = data != null && prepareData(data);
		cb.onPrepareDataFolderDone(dataOk);

		double[] speeds = dataOk ? runBench(data) : null;
		cb.onRunBenchDone(speeds != null);
		if (data != null) {
			data.delete();
		}
		String read = speeds == null ? null : String.format(Locale.US, "%.1f", speeds[0]);
		String write = speeds == null ? null : String.format(Locale.US, "%.1f", speeds[1]);
		cb.onFinalInfo(speeds != null, info, read, write);
	}

	/** The card's sysfs folder: the internal eMMC when the shared storage lives on it, else the SD card. */
	private static File sysfsDevice() {
		String[] devs = EmulateSdCardUtils.s_bSdcardDataSame
				? new String[] {"mmcblk0"} : new String[] {"mmcblk1", "mmcblk0"};
		for (String dev : devs) {
			File dir = new File("/sys/block/" + dev + "/device");
			if (dir.isDirectory()) {
				return dir;
			}
		}
		return null;
	}

	/** The entries that could be read, as "key:value|..."; null when the card has none here. */
	private String collectInfo() {
		File dev = sysfsDevice();
		if (dev == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String[] k : SYSFS_KEYS) {
			String v = readLine(new File(dev, k[0]));
			if (v != null && v.length() > 0 && v.indexOf(':') < 0 && v.indexOf('|') < 0) {
				if (sb.length() > 0) {
					sb.append('|');
				}
				sb.append(k[1]).append(':').append(v);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static String readLine(File f) {
		String line = ProcessCpuTracker.readFirstLine(f.getPath());
		return line == null ? null : line.trim();
	}

	private File prepareFolder() {
		Context ctx = MoSecurityApplication.getInstance();
		File base = ctx.getExternalFilesDir(null);
		if (base == null) {
			return null;
		}
		File dir = new File(base, "sdrank");
		return (dir.isDirectory() || dir.mkdirs()) ? dir : null;
	}

	/** Writes the test file in full and syncs it to the card. */
	private boolean prepareData(File data) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(data, "rw");
			byte[] buf = new byte[64 * 1024];
			mRandom.nextBytes(buf);
			for (int off = 0; off < DATA_FILE_SIZE && !mStopped; off += buf.length) {
				raf.write(buf);
			}
			raf.getFD().sync();
			return !mStopped;
		} catch (IOException e) {
			return false;
		} finally {
			if (raf != null) {
				try { raf.close(); } catch (IOException ignored) { }
			}
		}
	}

	/** Random 4 KB reads, then synced random 4 KB writes; returns {read KB/s, write KB/s}. */
	private double[] runBench(File data) {
		try {
			double read = timeOps(data, false);
			double write = timeOps(data, true);
			return read > 0 && write > 0 ? new double[] {read, write} : null;
		} catch (IOException e) {
			return null;
		}
	}

	private double timeOps(File data, boolean write) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(data, write ? "rwd" : "r");
		try {
			byte[] buf = new byte[BLOCK];
			mRandom.nextBytes(buf);
			int blocks = DATA_FILE_SIZE / BLOCK;
			long start = System.nanoTime();
			long limit = start + MAX_PHASE_MS * 1000000L;
			int ops = 0;
			while (ops < MAX_OPS && !mStopped && (ops == 0 || System.nanoTime() < limit)) {
				raf.seek((long) mRandom.nextInt(blocks) * BLOCK);
				if (write) {
					raf.write(buf);
				} else {
					raf.readFully(buf);
				}
				ops++;
			}
			double secs = Math.max(1e-6, (System.nanoTime() - start) / 1e9);
			return mStopped ? 0 : ops * (BLOCK / 1024.0) / secs;
		} finally {
			raf.close();
		}
	}
}
