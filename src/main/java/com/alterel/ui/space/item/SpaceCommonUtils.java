package com.alterel.ui.space.item;

import android.os.Environment;
import android.os.StatFs;

import com.alterel.common.Commons;
import com.alterel.util.EmulateSdCardUtils;
import com.drarivik.cleaner.bean.StorageInfo;

import java.io.File;
import java.util.Map;

/** Size and free space of the phone's storage areas, read with StatFs. */
public class SpaceCommonUtils {

	/** Keys of the distribution map (the storage types of StorageInsufficientCheckHelp). */
	public static final int STORAGE_SYSTEM = 1;
	public static final int STORAGE_INTERNAL_SD = 2;
	public static final int STORAGE_EMULATED = 3;
	public static final int STORAGE_REMOVABLE_SD = 4;

	/** One storage area: total and available bytes. */
	public static class SpaceDistribute {
		public long total;
		public long avail;

		public SpaceDistribute(long total, long avail) {
			this.total = total;
			this.avail = avail;
		}

		/** Free space in whole percent of the total; 0 when the total is unknown. */
		public int calcAvailPercentage() {
			return Commons.calcPercentage(avail, total);
		}
	}

	private static SpaceDistribute stat(File path) {
		if (path == null) {
			return null;
		}
		try {
			StatFs fs = new StatFs(path.getPath());
			return new SpaceDistribute(fs.getTotalBytes(), fs.getAvailableBytes());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static void put(Map<Integer, SpaceDistribute> map, int key, SpaceDistribute sd) {
		if (sd != null && sd.total > 0) {
			map.put(key, sd);
		}
	}

	/**
	 * Fills {@code map} with the phone's storage areas: data and shared storage as one emulated area
	 * (3) where they share a partition, else system (1) and internal card (2); with
	 * {@code withRemovable} also the removable cards, summed (4). Returns the key of the fullest
	 * area, or 0 when none could be read.
	 */
	public static int getStorageDistribution(Map<Integer, SpaceDistribute> map, boolean withRemovable) {
		if (map == null) {
			return 0;
		}
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (EmulateSdCardUtils.s_bSdcardDataSame) {
			put(map, STORAGE_EMULATED, stat(mounted ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory()));
		} else {
			put(map, STORAGE_SYSTEM, stat(Environment.getDataDirectory()));
			if (mounted) {
				// a primary storage that is itself a removable card counts as the SD card
				put(map, Environment.isExternalStorageRemovable() ? STORAGE_REMOVABLE_SD : STORAGE_INTERNAL_SD,
						stat(Environment.getExternalStorageDirectory()));
			}
		}
		if (withRemovable && !map.containsKey(STORAGE_REMOVABLE_SD)) {
			put(map, STORAGE_REMOVABLE_SD, removableStat());
		}
		int status = 0;
		int minFree = Integer.MAX_VALUE;
		for (Map.Entry<Integer, SpaceDistribute> e : map.entrySet()) {
			int free = e.getValue().calcAvailPercentage();
			if (free < minFree) {
				minFree = free;
				status = e.getKey();
			}
		}
		return status;
	}

	/** The removable cards' space, summed as Commons reads it. */
	private static SpaceDistribute removableStat() {
		StorageInfo info = Commons.getRemovableSdCardsStorageInfo();
		return info != null && info.allSize > 0 ? new SpaceDistribute(info.allSize, info.freeSize) : null;
	}
}
