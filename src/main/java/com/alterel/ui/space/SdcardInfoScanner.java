/*
 * Collects storage-card details and benchmark results from SdRank, turns them into listener events
 * and fields on a cmlite_sdrank reporter. start() creates an SdRank task and maps each failed
 * stage to an error code; the final result is posted to the BackgroundThread handler, where
 * formatOriginalData splits the raw "key:value|key:value" text, decodes the CID and CSD fields,
 * rewrites the manufacture date and manufacturer id, and emits visible entries. It then sends
 * random read and write speeds, total storage size and media file count, and finishes with onEnd.
 * stop() clears a volatile flag that the callbacks check, so results arriving after it are
 * dropped.
 */
package com.alterel.ui.space;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.common.CMLogWrapper;
import com.alterel.security.utils.Logg;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.space.item.SpaceCommonUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.SizeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SdcardInfoScanner {
    /**
     * Written by stop() and read on SdRank callback threads and on the background thread, hence
     * volatile. Nothing sets it back to true, so after stop() this instance delivers no more
     * results, even if start() is called again.
     */
    private volatile boolean mbValid = true;
    
    /**
     * Filled once at class load, keyed by the numeric manufacturer id parsed from hex in
     * formatOriginalData; several ids share one brand string. Loading the class calls
     * getStringSafe, so the application instance must already exist.
     */
    public static HashMap<Integer, String> mManuMap = new HashMap<Integer, String>();

    static {
		mManuMap.put(0x00, getStringSafe(R.string.sdcard_info_brand_invalid));
		mManuMap.put(0x1b, getStringSafe(R.string.sdcard_info_brand_samsung));
		mManuMap.put(0x1, getStringSafe(R.string.sdcard_info_brand_panasonic));
		mManuMap.put(0x2, getStringSafe(R.string.sdcard_info_brand_toshiba));
		mManuMap.put(0x3, getStringSafe(R.string.sdcard_info_brand_sandisk));
		mManuMap.put(0x13, getStringSafe(R.string.sdcard_info_brand_kingmax));
		mManuMap.put(0x51, getStringSafe(R.string.sdcard_info_brand_stec));
		mManuMap.put(0x5d, getStringSafe(R.string.sdcard_info_brand_swissbit));
		mManuMap.put(0x63, getStringSafe(R.string.sdcard_info_brand_cactus));
		mManuMap.put(0x11, getStringSafe(R.string.sdcard_info_brand_toshiba));
		mManuMap.put(0x15, getStringSafe(R.string.sdcard_info_brand_samsung));
		mManuMap.put(0x33, getStringSafe(R.string.sdcard_info_brand_numonyx));
		mManuMap.put(0x45, getStringSafe(R.string.sdcard_info_brand_sandisk));
		mManuMap.put(0x70, getStringSafe(R.string.sdcard_info_brand_kingston));
		mManuMap.put(0x90, getStringSafe(R.string.sdcard_info_brand_hynix));
		mManuMap.put(0xfb, getStringSafe(R.string.sdcard_info_brand_swissbit));
		mManuMap.put(0xfe, getStringSafe(R.string.sdcard_info_brand_numonyx));
		mManuMap.put(0xff, getStringSafe(R.string.sdcard_info_brand_unknow));
	}
	
	/**
	 * Keys of the parsed pairs, also used as the index argument of onFound and as the selector in
	 * addReportData.
	 */
	public static final String INDEX_NAME = "name";
	public static final String INDEX_MAN = "man";
	public static final String INDEX_OEMID = "oem";
	public static final String INDEX_SERIAL = "serialNum";
	public static final String INDEX_HWREV = "hwrev";
	public static final String INDEX_FWREV = "fwrev";
	public static final String INDEX_MANDATE = "manufactureData";
	public static final String INDEX_SIZES = "size";
	public static final String INDEX_SIZES2 = "size2";
	public static final String INDEX_FILES = "filescount";
	public static final String INDEX_CSD = "csd";
	public static final String INDEX_CID = "cid";
	public static final String INDEX_OEMKEY = "oemkey";
	public static final String INDEX_RANDR = "randr";
	public static final String INDEX_RANDW = "randw";
	public static final String INDEX_TYPE = "type";
	
	/**
	 * Passed to onError, one per SdRank stage whose callback reports failure.
	 */
	public static final int ERROR_CODE_GET_EMMCINFO = 0x01;
	public static final int ERROR_CODE_PRE_FOLDER = 0x02;
	public static final int ERROR_CODE_PRE_DATA_FOLDER = 0x03;
	public static final int ERROR_CODE_RUN_BENCH = 0x04;
	
	public static final long MAX_LIMIT_SIZE = 107374182400L;
	
	/**
	 * onStart comes synchronously from start(); onFound carries one display value and a flag that
	 * is true for slow speeds, an undersized card, or the file count when the source is 3.
	 * onCalcSize carries the size shortfall percent, and onEnd follows all other events.
	 */
	public static interface ISdScanListener {
		public void onStart();
		public void onError(int code);
		public void onFound(String index, String data, boolean bTip);
		public void onCalcSize(int size);
		public void onEnd();
	}
	
	private SdRank mSdRank;
	
	private cmlite_sdrank reporter = null;
	/**
	 * Only compared with 3, in getFilesCount, to set the flag on the file count entry.
	 */
	private int mSource = 0;
	
	public void setReporter(cmlite_sdrank reporter) {
		this.reporter = reporter;
	}

	public void setSource(int source){
		mSource = source;
	}

	/**
	 * A new SdRank is created on every call, replacing the previous one. listener may be null;
	 * events are then skipped but report data is still collected.
	 */
	public void start(final ISdScanListener listener) {
		
		mSdRank = new SdRank();
		if(listener != null) {
			listener.onStart();
		}
		
		// Each stage callback reports only failures, and only while mbValid is still true;
		// successes produce no event.
		mSdRank.StartTask(new SdRank.ISdRankCallback() {
			
			@Override
			public void onCollectInfoDone(boolean bok) {
				if(mbValid) {
					if(listener != null) {
						if(!bok) {
							listener.onError(ERROR_CODE_GET_EMMCINFO);
						}
					}
				}
			}
			
			
			@Override
			public void onPrepareFolderDone(boolean bok) {
				if(mbValid) {
					if(listener != null) {
						if(!bok) {
							listener.onError(ERROR_CODE_PRE_FOLDER);
						}
					}
				}
			}
			
			@Override
			public void onPrepareDataFolderDone(boolean bok) {
				if(mbValid) {
					if(listener != null) {
						if(!bok) {
							listener.onError(ERROR_CODE_PRE_DATA_FOLDER);
						}
					}
				}
			}
			
			@Override
			public void onRunBenchDone(boolean bok) {
				if(mbValid) {
					if(listener != null) {
						if(!bok) {
							listener.onError(ERROR_CODE_RUN_BENCH);
						}
					}
				}
			}
			
			@Override
			public void onFinalInfo(final boolean bok, final String emmcInfo, final String randRead, final String randWrite) {
				if(mbValid) {
					// The posted work checks again before formatting, so stop() before it runs
					// prevents formatting and onEnd. All listener calls from formatOriginalData
					// arrive on the background thread. bok is not used here.
					BackgroundThread.getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							if(mbValid) {
								formatOriginalData(emmcInfo, randRead, randWrite, listener);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Only clears the flag. Once formatOriginalData has started it runs through to onEnd
	 * regardless.
	 */
	public void stop() {
		mbValid = false;
	}
	
	@TargetApi(11)
	private long getStorageUsedDate()
	{
		long ret = System.currentTimeMillis();
		ContentResolver resolver = MoSecurityApplication.getInstance().getContentResolver();
		Uri uri = MediaStore.Files.getContentUri("external");
		// The threshold is divided by 1000 because DATE_ADDED holds seconds; " limit 1" appended
		// to the ascending sort order keeps only the oldest matching row.
		Cursor cursor = resolver.query(uri, null, MediaStore.MediaColumns.DATE_ADDED + ">?", new String[]{String.valueOf(convertStringToDate("01/2005") / 1000)}, MediaStore.MediaColumns.DATE_ADDED + " limit 1");
		long time2 = 0;
		if(null != cursor)
		{
			if(cursor.moveToFirst())
			{
				int dateColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
				//数据库中使用的是秒，转成毫秒，和系统的时间方便比较
				time2 = cursor.getLong(dateColumnIndex) * 1000;
			}
			
			cursor.close();
		}
		
		// With no matching rows time2 stays 0, so the current time is returned.
		if(time2 > 0 && ret > time2)
		{
			long deltaTime = ret - time2;
			
			// The day count is only logged and does not affect the returned value.
			long day = deltaTime / (1000 * 60 * 60 * 24);
			String str = day + " 天";
			
			Logg.d("ccc = " + str + " , " + new Date(time2).toLocaleString());
			ret = time2;
		}
		return ret;
	}
	
	/**
	 * Parses "MM/yyyy" in the default time zone, giving midnight on the first day of that month.
	 * On a parse failure date keeps its initial value, so the current time is returned.
	 */
	private long convertStringToDate(String month) {
		SimpleDateFormat formatter;
		Date date = new Date();

		formatter = new SimpleDateFormat("MM/yyyy");
		try {
			date = formatter.parse(month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date == null ? System.currentTimeMillis() : date.getTime();
	}
	
	@TargetApi(11)
	private void getFilesCount(ISdScanListener listener) {
		ContentResolver resolver = MoSecurityApplication.getInstance().getContentResolver();
		Uri uri = MediaStore.Files.getContentUri("external");
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if(null != cursor)
		{
			int count = cursor.getCount();
			String desc = String.valueOf(count);
			if(listener != null) {
				listener.onFound(INDEX_FILES, desc, mSource == 3);
			}
			addReportData(INDEX_FILES, desc);
			cursor.close();
		}
	}
    
	/**
	 * Runs on the background thread. Example: "man:0x1b|name:SU08G" gives two pairs; a part
	 * without exactly one ':' is skipped. Events go out in input order, then read speed, write
	 * speed, size, file count and onEnd.
	 */
	private void formatOriginalData(String emmcInfo, String randRead, String randWrite, ISdScanListener listener) {
		
	    String sdname = null;
		
		// The literal text "null" is treated like an absent string.
		if(!TextUtils.isEmpty(emmcInfo) && !emmcInfo.equalsIgnoreCase("null")) {
			String data[] = emmcInfo.split("\\|");
			// Fetched once per call; a brand from this cloud string takes precedence over
			// mManuMap.
			String cloudManStr = BoostCloudConfig.SDrank.getManuMapStr();
			if(data != null) {
				for(int i = 0; i < data.length; i ++) {
					String map = data[i];
					if(!TextUtils.isEmpty(map)) {
						String items[] = map.split(":");
						if(items != null && items.length == 2) {
							String index = items[0];
							String value = items[1];
							
							Logg.e("SD rank : " + index + " , " + value);
							// Each pair is reported raw, before the date and manufacturer rewrites
							// below, so the reporter receives the original date and hex id.
							addReportData(index, value);
							
							parseCID(index, value, listener);
							
							parseCSD(index, value);
							
							// The date rewrite happens after reporting, so only the listener sees
							// the corrected month.
							if (index != null && index.equals(INDEX_MANDATE)){
								value = parseManuDate(value);
							}
							// The raw name is kept for the expected-size check in loadSpaceData.
							if (index != null && index.equals(INDEX_NAME)){
								sdname = value;
							}
							
							// Filtered keys are reported but not shown; a CID can still produce an
							// oemkey entry through parseCID above.
							if(isIndexFiter(index)) {
								continue;
							} else if(index != null && index.equalsIgnoreCase(INDEX_MAN)) {
								if(value != null) {
									String valueOri = value;
									try {
										// "0x1b" becomes "1b", then 27 for the lookups. If parsing
										// fails, value keeps the text with "0x" already stripped.
										value = value.replace("0x", "");
										int valueInt = Integer.valueOf(value, 16);
										String cloudValue = null;
										if (cloudManStr != null) {
											cloudValue = BoostCloudConfig.SDrank.getManuBrandFromIndex(cloudManStr, valueInt);
										}
										if (!TextUtils.isEmpty(cloudValue)) {
											value = cloudValue;
										} else {
											String tmpManu = mManuMap.get(valueInt);
											value = tmpManu;
										}
										// With neither a cloud nor a local brand, the original
										// text including "0x" is shown.
										if(value == null) {
											value = valueOri;
										}
									} catch (NumberFormatException e) {
										Logg.e("parseInt : " + e);
									}
								}
							}

							if(TextUtils.isEmpty(value)) {
								value = getStringSafe(R.string.sdcard_info_brand_unknow);
							}
							
							if(listener != null) {
								listener.onFound(index, value, false);
							}
						}
					}
				}
			}
		}
		
		if(!TextUtils.isEmpty(randRead)) {
			addReportData(INDEX_RANDR, randRead);
			if(listener != null) {
				
				// The value is multiplied by 1024 before formatting as a byte count. Example:
				// "512" gives 524288, below 1024*1024, so the flag is true.
				double randReadSize = Double.valueOf(randRead) * 1024;
				listener.onFound(INDEX_RANDR, SizeUtil.formatSize((long)randReadSize, 1) + "/S", randReadSize < 1024*1024);
			}
		}
		
		if(!TextUtils.isEmpty(randWrite)) {
			addReportData(INDEX_RANDW, randWrite);
			if(listener != null) {
				double randWriteSize = Double.valueOf(randWrite) * 1024;
				listener.onFound(INDEX_RANDW, SizeUtil.formatSize((long)randWriteSize, 1) + "/S", randWriteSize < 1024*1024);
			}
		}	
		
		// Size and file count come after the speeds and before onEnd, as the listener receives
		// them in that order.
		loadSpaceData(sdname, listener);
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				// Query failures are swallowed so onEnd is still delivered.
				getFilesCount(listener);
			} catch (Exception e) {
			}
		}
		
		if(listener != null) {
			listener.onEnd();
		}
	}
	
	/**
	 * Example: "03/2001" is before 01/2005, so it is replaced by the month of the oldest media
	 * file, such as "06/2014". Unparseable values and API levels below 11 return the input
	 * unchanged.
	 */
	private String parseManuDate(String value){
		if (android.os.Build.VERSION.SDK_INT >= 11 && !TextUtils.isEmpty(value)) {
			SimpleDateFormat formatter;
			formatter = new SimpleDateFormat("MM/yyyy");
			try {
				Date date1 = formatter.parse(value);
				if (date1.getTime() < convertStringToDate("01/2005")){
					Date date = new Date(getStorageUsedDate());
					value = formatter.format(date);
				}
			} catch (Exception e) {
			}	
		}
		return value;
	}
	
	/**
	 * Uses the distribution entry keyed 4, falling back to 3. The report gets whole megabytes,
	 * e.g. 8,000,000,000 bytes gives "7629", while the listener gets a formatted size.
	 */
	private void loadSpaceData(String sdname, final ISdScanListener listener){
		LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute> map = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();
		SpaceCommonUtils.getStorageDistribution(map, true);

		SpaceCommonUtils.SpaceDistribute value = map.get(4);
		if (null == value) {
			value = map.get(3);
		}
		if (null != value) {
			addReportData(INDEX_SIZES, String.valueOf(value.total / (1024*1024)));
			if(listener != null) {
				listener.onFound(INDEX_SIZES, SizeUtil.formatSize(value.total), isSizeAbnormal(sdname, value.total/(1024*1024), listener));
			}
		}
	}
	
	/**
	 * The oemkey is reported and shown only when a listener exists and the CID parsed into both
	 * fields. It is not shown when getOEMString yields the unknown-brand string.
	 */
	private void parseCID(String index, String value, ISdScanListener listener) {
		if(index != null && index.equalsIgnoreCase(INDEX_CID)) {
			if(value != null) {
				CIDItem item = getCIDData(value);
				if(item.isValid() && listener != null) {
					addReportData(INDEX_OEMKEY, item.oem);
					String oeminfo = getOEMString(item.oem);
					if(oeminfo != null && !oeminfo.equals(getStringSafe(R.string.sdcard_info_brand_unknow))) {
						listener.onFound(INDEX_OEMKEY, oeminfo, false);
					}
				}
			}
		}
	}
	
	/**
	 * Needs exactly 32 hex characters, giving 16 bytes. Example: read_bl_len 9, c_size 4095 and
	 * c_size_mult 7 give 512 * 4096 * 512 = 1,073,741,824 bytes, reported as "1024". Other
	 * read_bl_len values and parse errors report nothing.
	 */
	private void parseCSD(String index, String value) {
		if(index != null && index.equalsIgnoreCase(INDEX_CSD)) {
			if(value != null) {
				byte csd[] = new byte[16];
				if(value.length() != 32) {
					CMLogWrapper.boostFuncLog("Bad CSD length : " + value);
					return;
				}
				try {
					for(int k = 0; k < csd.length; k ++) {
						csd[k] = (byte) Integer.parseInt(value.substring(k*2, (k+1)*2), 16);
					}
					
					// Bytes are signed in Java, so each is masked before shifting; c_size takes 2
					// bits of byte 6, 8 of byte 7 and the top 2 of byte 8.
					int c_size = ((csd[6] & 0x3) << 10) | ((csd[7] & 0xff) << 2) | ((csd[8] & 0xc0) >> 6);
					int c_size_mult = ((csd[9] & 0x3) << 1) | ((csd[10] & 0x80) >> 7);
					int read_bl_len = csd[5] & 0xf;
					
					if(read_bl_len >= 9 && read_bl_len <= 11) {
						int block_len = 1 << read_bl_len;
						int mult = 1 << (c_size_mult + 2);
						long blockNr = (c_size + 1) * mult;
						long size = block_len * blockNr;
						String sizeStr = String.valueOf(size / (1024 * 1024));
						addReportData(INDEX_SIZES2, sizeStr);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * cid is set whenever the input is non-empty, but oem only after a successful parse, so
	 * isValid needs both.
	 */
	private class CIDItem {
		public String cid;
		public String oem;
		
		public boolean isValid() {
			return !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(oem);
		}
	}
	
	private CIDItem getCIDData(String paramString) {
		CIDItem item = new CIDItem();
		
		if (!TextUtils.isEmpty(paramString)) {
			item.cid = paramString;
			
			byte[] cid = new byte[16];
			if (paramString.length() != 32) {
				CMLogWrapper.boostFuncLog("Bad CID length : " + paramString);
				return item;
			}
			try {
				for (int i = 0; i < cid.length; ++i) {
					cid[i] = (byte) Integer.parseInt(
							paramString.substring(i * 2, (i + 1) * 2), 16);
				}
				// Bytes 1 and 2 become the two characters of the OEM key, matched against the
				// table in getOEMString.
				item.oem = "" + (char) (cid[1] & 0xff) + (char) (cid[2] & 0xff);
			} catch (Exception e) {
				CMLogWrapper.boostFuncLog("Parse CID error : " + paramString + " , " + e);
			}
		} 
		return item;
	}
	
	/**
	 * Returns null only for an empty key. A trimmed key missing from the table, or mapped to an
	 * empty string, yields the unknown-brand string, as does "42" by mapping.
	 */
	private String getOEMString(String oem) {
		if(TextUtils.isEmpty(oem)) {
			return null;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("TM", getStringSafe(R.string.sdcard_info_oem_tm));
		map.put("JT", getStringSafe(R.string.sdcard_info_oem_jt));
		map.put("JE", getStringSafe(R.string.sdcard_info_oem_je));
		map.put("NL", getStringSafe(R.string.sdcard_info_oem_nl));
		map.put("BE", getStringSafe(R.string.sdcard_info_oem_be));
		map.put("PH", getStringSafe(R.string.sdcard_info_oem_ph));
		map.put("AD", getStringSafe(R.string.sdcard_info_oem_ad));
		map.put("PQ", getStringSafe(R.string.sdcard_info_oem_pq));
		map.put("DY", getStringSafe(R.string.sdcard_info_oem_dy));
		map.put("AT", getStringSafe(R.string.sdcard_info_oem_at));
		map.put("RK", getStringSafe(R.string.sdcard_info_oem_rk));
		map.put("PA", getStringSafe(R.string.sdcard_info_oem_pa));
		map.put("TS", getStringSafe(R.string.sdcard_info_oem_ts));
		map.put("SD", getStringSafe(R.string.sdcard_info_oem_sd));
		map.put("SM", getStringSafe(R.string.sdcard_info_oem_sm));
		map.put("SB", getStringSafe(R.string.sdcard_info_oem_sb));
		map.put("KG", getStringSafe(R.string.sdcard_info_oem_kg));
		map.put("CZ", getStringSafe(R.string.sdcard_info_oem_cz));
		map.put("S`", getStringSafe(R.string.sdcard_info_oem_stec));
		map.put("42", getStringSafe(R.string.sdcard_info_brand_unknow));
		

		String ret = map.get(oem.trim());
		if(!TextUtils.isEmpty(ret)) {
			return ret;
		} else {
			return getStringSafe(R.string.sdcard_info_brand_unknow);
		}
	}
	
	/**
	 * Looks up the card name exactly in a table of expected megabytes and flags a total more than
	 * 1% below it. Example: expected 7578, actual 7400 gives 178/7578 ≈ 0.0235, so onCalcSize(2)
	 * and true. Totals at or above the expected value, or unknown names, return false.
	 */
	private boolean isSizeAbnormal(String name, long size, final ISdScanListener listener) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(name)) {
			HashMap<String, Integer> map = new HashMap<String, Integer>();
		    map.put("SU08G",7578);
		    map.put("SU16G",15162);
		    map.put("SU04G",3786);
		    map.put("SS08G",7515);
		    map.put("SU02G",1915);
		    map.put("SU32G",30349);
		    map.put("SA04G",3751);
		    map.put("SA08G",7470);
		    map.put("SS16G",15191);
		    map.put("SA16G",14982);
		    map.put("SA02G",1921);
		    map.put("SD16G",14996);
		    map.put("SA32G",29723);
		    map.put("SL16G",15278);
		    map.put("SD02G",1902);
		    map.put("SD08G",7469);
		    map.put("SD8GB",7439);
		    map.put("SL32G",30424);
		    map.put("SD04G",3787);
		    map.put("SS32G",30444);
		    map.put("SD32G",30079);
		    map.put("SU01G",956);
		    map.put("SD01G",936);
		    map.put("SU64G",61438);
		    map.put("SL64G",60882);
		    map.put("SL08G",7571);
		    map.put("SS04G",3773);
		    map.put("SDU16",15183);
		    map.put("SA01G",953);
		    map.put("SD4GB",3758);
		    map.put("SB08G",7377);
			map.put("SU512",483);
		    map.put("SDU8G",7702);
		    map.put("SD64G",58560);
		    map.put("SD512",483);
		    map.put("SU256",239);
		    map.put("SD2GB",1966);
		    map.put("SDU32",30106);
		    map.put("SE08G",7454);
		    map.put("SE64G",60876);
		    map.put("2GU1D",1876);
		    map.put("SE32G",30413);
		    map.put("SB04G",3760);
		    map.put("SD256",238);
		    map.put("SU128",121);
		    map.put("SE16G",15185);
		    map.put("TF32G",30373);
		    map.put("SA64G",59920);
		    map.put("TF16G",15182);
		    map.put("2GU1B",1903);
		  	map.put("SDU4G",3818);

			if(map.containsKey(name)) {
				Integer sizei = map.get(name);
				if(size < sizei.intValue()) {
					float sub = sizei.intValue() - size;
					float percent = sub/sizei.intValue();
					Logg.d(size + "  size limit percent ： " + percent*100 + "%");
					if(percent > 0.01) {
						if(listener != null) {
							listener.onCalcSize((int)(percent*100));
						}
						bRet = true;
					}
				}
			}
		} 
		return bRet;
	}
	
    /**
     * Keys not listed are ignored. Any exception, including one from an unset reporter, is caught,
     * so reporting never stops the scan.
     */
    private void addReportData(String index, String value) {
    	try {
			if (!TextUtils.isEmpty(index)) {
				if (index.equals(INDEX_MAN)) {
					reporter.setMan(value);
				} else if (index.equals(INDEX_NAME)) {
					reporter.setName(value);
				} else if (index.equals(INDEX_RANDR)) {
					reporter.setRSpeed(value);
				} else if (index.equals(INDEX_RANDW)) {
					reporter.setWSpeed(value);
				} else if (index.equals(INDEX_OEMID)) {
					reporter.setOEMID(value);
				} else if (index.equals(INDEX_SERIAL)) {
					reporter.setSerialNum(value);
				} else if (index.equals(INDEX_HWREV)) {
					reporter.setHardware(value);
				} else if (index.equals(INDEX_FWREV)) {
					reporter.setFirmware(value);
				} else if (index.equals(INDEX_MANDATE)) {
					reporter.setManDate(value);
				} else if (index.equals(INDEX_SIZES)) {
					reporter.setTotalSize(value);
				} else if (index.equals(INDEX_FILES)) {
					reporter.setFileNum(value);
				} else if (index.equals(INDEX_SIZES2)) {
					reporter.setTotalSize2(value);
				} else if (index.equals(INDEX_CSD)) {
					reporter.setCSD(value);
				} else if (index.equals(INDEX_CID)) {
					reporter.setCID(value);
				} else if (index.equals(INDEX_OEMKEY)) {
					reporter.setOEMKey(value);
				} else if (index.equals(INDEX_TYPE)) {
					reporter.setType(value);
				}
			} 
		} catch (Exception e) {
		}
    }
    
    /**
     * Keys recorded for the report but not passed to onFound; an empty key also counts as
     * filtered.
     */
    private boolean isIndexFiter(String index) {
    	return TextUtils.isEmpty(index) || 
    			index.equals(INDEX_NAME) ||
    			index.equals(INDEX_OEMID) ||
    			index.equals(INDEX_HWREV) ||
    			index.equals(INDEX_FWREV) ||
    			index.equals(INDEX_CSD) ||
    			index.equals(INDEX_CID) ||
    			index.equals(INDEX_SERIAL) ||
    			index.equals(INDEX_TYPE);
    }
	
    /**
     * Resolves through the application instance with no fallback; any failure propagates to the
     * caller, including the static initializer.
     */
    private static String getStringSafe(int id) {
    	return MoSecurityApplication.getInstance().getString(id);
    }
}
