/*
 * Maps the current device and a tip action to a FloatGuideConfiguration. The device is identified
 * as "brand|model" from system properties; getPhoneTag looks that string up in a table of model
 * groups, falls back to the raw string, and caches the result. getFloatGuideConfiguration fills
 * the configuration table once, keyed by phone tag followed by action tag, and looks up the
 * device's key first and then the key built from defaultPhoneTag. Entries exist both for group
 * tags and for literal "brand|model" strings, so devices listed in no group can still have their
 * own settings.
 */
package com.alterel.ui.app;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import gardevo.util.ArrayMap;

import com.alterel.boost.R;

public class FloatGuideConfigurationHelper {
	/**
	 * Phone tags used as the first half of configuration keys; TIP_DEFAULT names the fallback set
	 * that callers can pass as defaultPhoneTag.
	 */
	public final static String TIP_DEFAULT = "default";
	public final static String MI2 = "MI2";
	public final static String samsung_S3 = "samsung_S3";
	public final static String samsung_S4 = "samsung_S4";
	public final static String samsung_S5 = "samsung_S5";
	public final static String samsung_note2 = "samsung_note2";
	public final static String samsung_note3 = "samsung_note3";
	public final static String LGG2 = "LGG2";
	/**
	 * Float values shared by several entries below, passed as the first constructor argument of
	 * FloatGuideConfiguration.
	 */
	final static float SAMSUNG_VOFFSET_DISABLE_1 = (float) 0.08;
	final static float SAMSUNG_VOFFSET_STOP_1 = (float) 0.25;
	final static float GOOGLE_NEXUS_STOP_1 = (float) 0.27;

	/**
	 * Action tags form the second half of each key; each begins with ':', so for example
	 * TIP_DEFAULT plus TIPS_ENABLE gives the key "default:TIPS_ENABLE".
	 */
	public final static String TIPS_DISABLE = ":TIPS_DISABLE"; 
	public final static String TIPS_DISABLE_UPDATE = ":TIPS_DISABLE_UPDATE"; 
	public final static String TIPS_ENABLE = ":TIPS_ENABLE"; 

	public final static String TIPS_DISABLE_AB = ":TIPS_DISABLE_AB"; 
	public final static String TIPS_FORCE_STOP_AB = ":TIPS_FORCE_STOP_AB"; 
	
	private static FloatGuideConfigurationHelper ms_inst = null;
	/**
	 * Creates the single instance on first call and returns the same one afterwards.
	 */
	public static FloatGuideConfigurationHelper getInst(){
		if (ms_inst == null) {
			ms_inst =  new FloatGuideConfigurationHelper();
		}
		return ms_inst;
	}
	
	/**
	 * Cached result of getPhoneTag; null or empty means it has not been worked out yet.
	 */
	private String mCurrentPhoneTag = null;
	/**
	 * Set once the configuration table has been filled, so later lookups skip the long build.
	 */
	private boolean mConfigurationsInited = false;
	private ArrayMap<String, FloatGuideConfiguration> mConfigurations = new ArrayMap<String, FloatGuideConfiguration>();
	
	/**
	 * Maps a "brand|model" string to a group tag; filled by initPhoneModelTAGMAP and set back to
	 * null by getPhoneTag once the tag is cached.
	 */
	private ArrayMap<String, String> mModelTagMap = null;
	/**
	 * 获取当前机型对应的提示配置，找不到时使用defaultPhoneTag的配置
	 */
	public FloatGuideConfiguration getFloatGuideConfiguration(String actionTag, String defaultPhoneTag){
		// Trace: if the phone tag is "x|y" and no "x|y:TIPS_ENABLE" entry exists, passing
		// TIP_DEFAULT as defaultPhoneTag makes the second lookup use "default:TIPS_ENABLE", which
		// is present.
		initFloatGuideConfigurationMap();
		
		String tag = getPhoneTag() + actionTag;
		FloatGuideConfiguration c = mConfigurations.get(tag);
		// The fallback is tried only when the first lookup missed and a default tag was given;
		// with a null default, or a default that has no entry for this action, the method returns
		// null.
		if(defaultPhoneTag != null && c == null){
			tag = defaultPhoneTag + actionTag;
			c = mConfigurations.get(tag);
		}
		
		
		return c;
	}

	private FloatGuideConfigurationHelper()
	{
	}
	
	public String getPhoneTag(){
		// TextUtils.isEmpty covers both null and "", so the tag is worked out on the first call
		// and then reused.
		if(TextUtils.isEmpty(mCurrentPhoneTag)){
			String romid = getRomId();
			// getPhoneModel gives null for devices in none of the group lists, and the raw romid
			// then becomes the tag, which matches the entries keyed by literal "brand|model"
			// strings.
			mCurrentPhoneTag = getPhoneModel(romid);
			if(TextUtils.isEmpty(mCurrentPhoneTag)){
				mCurrentPhoneTag = romid;
			}
			// The model table is only needed to work out the tag, which is now cached, so it is
			// released here.
			mModelTagMap = null;
		}
		
		return mCurrentPhoneTag;
	}

	private void initFloatGuideConfigurationMap(){
		if(!mConfigurationsInited){
			// The flag is set before the entries are added, so the table is built at most once per
			// instance.
			mConfigurationsInited = true;
			{
				{
					FloatGuideConfiguration.FGCSetting fgc = new FloatGuideConfiguration.FGCSetting();
					fgc.voffset = SAMSUNG_VOFFSET_DISABLE_1;
					fgc.arrowHoffset  = 0;
					fgc.msgResId = R.string.stop_float_disable_default_title;
					fgc.mArrowUp = false;
					// Fallback entries for all five action tags, found only when a caller passes
					// TIP_DEFAULT as defaultPhoneTag and the device has no entry of its own.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.TIP_DEFAULT
							, new FloatGuideConfiguration(
									SAMSUNG_VOFFSET_DISABLE_1
									, 0
									, R.string.stop_float_disable_default_title
									, false));

					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.TIP_DEFAULT
							, new FloatGuideConfiguration(
									SAMSUNG_VOFFSET_DISABLE_1
									, 0
									, R.string.stop_float_update_default_title
									, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
									, FloatGuideConfigurationHelper.TIP_DEFAULT
									, new FloatGuideConfiguration(
									SAMSUNG_VOFFSET_DISABLE_1
									, 0
									, R.string.stop_float_enable_default_title
									, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.TIP_DEFAULT
							, new FloatGuideConfiguration(
									SAMSUNG_VOFFSET_DISABLE_1
									, 0
									, R.string.ab_disable_step1
									, false));
					// In every device set in this table, the TIPS_FORCE_STOP_AB entry is the one
					// built with true as the last argument and with a different first value from
					// the other four actions.
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.TIP_DEFAULT
							, new FloatGuideConfiguration(
									SAMSUNG_VOFFSET_STOP_1
									, 0.3f
									, R.string.ab_disable_step2
									, true));
				}
				
				{
					// This setting object carries mViewType, which the four-argument constructor
					// used elsewhere does not receive; the same instance is passed to four
					// entries.
					FloatGuideConfiguration.FGCSetting fgc = new FloatGuideConfiguration.FGCSetting();
					fgc.voffset = 0.75f;
					fgc.arrowHoffset   = 0.55f;
					fgc.msgResId = R.string.stop_float_disable_title;;
					fgc.mArrowUp = false;
					fgc.mViewType = FloatGuideList.VIEW_TYPE.VIEW_TYPE_CLASSIC;					
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.MI2
							, new FloatGuideConfiguration(fgc)
							);
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.MI2
							, new FloatGuideConfiguration(fgc)
							);
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.MI2
							, new FloatGuideConfiguration(fgc)
							);

					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.MI2
							, new FloatGuideConfiguration(fgc)
							);
					{
						// Works on the result of clone() instead of fgc, so only this entry gets
						// the 0.35f arrow value while the four entries above were built from fgc.
						FloatGuideConfiguration.FGCSetting fgc1 =  (FloatGuideConfiguration.FGCSetting) fgc.clone();
						fgc1.arrowHoffset = 0.35f;
						add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
								, FloatGuideConfigurationHelper.MI2
								, new FloatGuideConfiguration(fgc1));
					}
				}

				
				{
					// Entries keyed by a group tag apply to every model string that
					// initPhoneModelTAGMAP maps to that tag.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.samsung_S3
							, new FloatGuideConfiguration(
									0.08f
									, 0.7f
									, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.samsung_S3
							, new FloatGuideConfiguration(
									0.08f
									, 0.0f 
									, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.samsung_S3
							, new FloatGuideConfiguration(
									0.08f
									, 0.7f
									, R.string.stop_float_enable_title
									,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.samsung_S3
							, new FloatGuideConfiguration(
									0.08f
									, 0.7f
									, R.string.ab_disable_step1
									, false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.samsung_S3
							, new FloatGuideConfiguration(
									0.25f
									, 0.3f
									, R.string.ab_disable_step2
									, true));
				}
				{
					// Keyed by a literal "brand|model" string: it matches only when getPhoneTag
					// falls back to the raw romid, so the text must equal what getRomId produces
					// for that device.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
								, "samsung|GT-I9105P"
								, new FloatGuideConfiguration(
										0.08f
										, 0.7f
										, R.string.stop_float_disable_title, false));

					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
								, "samsung|GT-I9105P"
								, new FloatGuideConfiguration(
										0.08f
										, 0.0f 
										, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
								, "samsung|GT-I9105P"
								, new FloatGuideConfiguration(
										0.08f
										, 0.7f
										, R.string.stop_float_enable_title
										,false));	
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
								, "samsung|GT-I9105P"
								, new FloatGuideConfiguration(
										0.08f
										, 0.7f
										, R.string.ab_disable_step1
										, false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
								, "samsung|GT-I9105P"
								, new FloatGuideConfiguration(
										0.3f
										, 0.7f
										, R.string.ab_disable_step2
										, true));
				}
				//note2
				{
					// Each of the four grouped sets that follow gives the same five action tags
					// the same pair of values except for TIPS_FORCE_STOP_AB.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.samsung_note2
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.samsung_note2
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.samsung_note2
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.samsung_note2
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.samsung_note2
							, new FloatGuideConfiguration(0.25f, 0.3f, R.string.ab_disable_step2, true));
				}
				
				//note3
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.samsung_note3
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.samsung_note3
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.samsung_note3
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.samsung_note3
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.samsung_note3
							, new FloatGuideConfiguration(0.25f, 0.3f, R.string.ab_disable_step2, true));
				}
				//S4_
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.samsung_S4
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.samsung_S4
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.samsung_S4
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.samsung_S4
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.samsung_S4
							, new FloatGuideConfiguration(0.25f, 0.3f, R.string.ab_disable_step2, true));
				}
				//S5
				{

					// Like the earlier FGCSetting block, this one sets mViewType and shares one
					// setting object across four actions.
					FloatGuideConfiguration.FGCSetting fgc = new FloatGuideConfiguration.FGCSetting();
					fgc.voffset = 0.08f;
					fgc.arrowHoffset   = 0.7f;
					fgc.msgResId = R.string.stop_float_disable_title;;
					fgc.mArrowUp = false;
					fgc.mViewType = FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG;					
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.samsung_S5
							, new FloatGuideConfiguration(fgc)
							);
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.samsung_S5
							, new FloatGuideConfiguration(fgc)
							);
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.samsung_S5
							, new FloatGuideConfiguration(fgc)
							);

					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.samsung_S5
							, new FloatGuideConfiguration(fgc)
							);
					{
						// The clone changes four fields for the TIPS_FORCE_STOP_AB entry, leaving
						// fgc with the values given to the other four entries.
						FloatGuideConfiguration.FGCSetting fgc1 =  (FloatGuideConfiguration.FGCSetting) fgc.clone();
						fgc1.voffset = 0.25f;
						fgc1.arrowHoffset = 0.3f;
						fgc1.msgResId = R.string.ab_disable_step2;
						fgc1.mArrowUp = true;
						add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
								, FloatGuideConfigurationHelper.samsung_S5
								, new FloatGuideConfiguration(fgc1));
					}
				}
				{
					// Only two actions are listed for this model; the other three return null
					// unless the caller supplies a default phone tag.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "samsung|GT-I9100"
							, new FloatGuideConfiguration(0.08f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "samsung|GT-I9100"
							, new FloatGuideConfiguration(0.25f, 0.3f, R.string.ab_disable_step2, true));
				}
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "samsung|GT-I9082"
							, new FloatGuideConfiguration(0.11f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "samsung|GT-I9082"
							, new FloatGuideConfiguration(0.31f, 0.3f, R.string.ab_disable_step2, true));
				}
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, "google|Galaxy Nexus"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, "google|Galaxy Nexus"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, "google|Galaxy Nexus"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "google|Galaxy Nexus"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.ab_disable_step1,false));
					// GOOGLE_NEXUS_STOP_1 is reused as the TIPS_FORCE_STOP_AB value for every set
					// from here to the end of the table.
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "google|Galaxy Nexus"
							, new FloatGuideConfiguration(GOOGLE_NEXUS_STOP_1, 0.3f, R.string.ab_disable_step2, true));
				}
				
				{

					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "google|Nexus 4"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "google|Nexus 4"
							, new FloatGuideConfiguration(GOOGLE_NEXUS_STOP_1, 0.3f, R.string.ab_disable_step2, true));
				}
				
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, "google|Nexus 5"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, "google|Nexus 5"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, "google|Nexus 5"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_enable_title,false));
					// For this model TIPS_DISABLE_AB uses 0.13f while the other non-stop actions
					// use 0.10f.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "google|Nexus 5"
							, new FloatGuideConfiguration(0.13f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "google|Nexus 5"
							, new FloatGuideConfiguration(GOOGLE_NEXUS_STOP_1, 0.3f, R.string.ab_disable_step2, true));
				}
				
				{
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, "lge|LG-F240k"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_disable_title, false));
					// TIPS_DISABLE_UPDATE here uses a 0.5f first value and 0.0f second value,
					// unlike this device's other actions.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, "lge|LG-F240k"
							, new FloatGuideConfiguration(0.5f, 0.0f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, "lge|LG-F240k"
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, "lge|LG-F240k"
							, new FloatGuideConfiguration(0.13f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, "lge|LG-F240k"
							, new FloatGuideConfiguration(GOOGLE_NEXUS_STOP_1, 0.3f, R.string.ab_disable_step2, true));
				}
				
				{
					// Group entries for the tag assigned to the last model list in
					// initPhoneModelTAGMAP; they repeat the values of the literal-string set
					// above.
					add(FloatGuideConfigurationHelper.TIPS_DISABLE
							, FloatGuideConfigurationHelper.LGG2
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_disable_title, false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE
							, FloatGuideConfigurationHelper.LGG2
							, new FloatGuideConfiguration(0.5f, 0.0f, R.string.stop_float_update_default_title, false));
					add(FloatGuideConfigurationHelper.TIPS_ENABLE
							, FloatGuideConfigurationHelper.LGG2
							, new FloatGuideConfiguration(0.10f, 0.7f, R.string.stop_float_enable_title,false));
					add(FloatGuideConfigurationHelper.TIPS_DISABLE_AB
							, FloatGuideConfigurationHelper.LGG2
							, new FloatGuideConfiguration(0.13f, 0.7f, R.string.ab_disable_step1,false));
					add(FloatGuideConfigurationHelper.TIPS_FORCE_STOP_AB
							, FloatGuideConfigurationHelper.LGG2
							, new FloatGuideConfiguration(GOOGLE_NEXUS_STOP_1, 0.3f, R.string.ab_disable_step2, true));
				}
				
				
			}
		}
	}
	
	private void add(String actionTag, String phoneTag, FloatGuideConfiguration c){
		// Key order is phone tag then action tag, the same concatenation
		// getFloatGuideConfiguration builds for its lookups.
		String key = phoneTag + actionTag;
		mConfigurations.put(key, c);
	}
	
	/**
	 * Reads ro.product.brand and ro.product.model and joins them with '|', also writing them to
	 * the log; for brand "a" and model "b" the result is "a|b", and with both properties empty it
	 * is "|", which is still non-empty.
	 */
	private String getRomId() {
		Log.e("bbc", SystemProperties.get("ro.product.brand") +"  " + SystemProperties.get("ro.product.model"));
		return String.format("%s|%s", SystemProperties.get("ro.product.brand"), SystemProperties.get("ro.product.model"));
	}
	
	private String getPhoneModel(String romid){
		// The table is rebuilt on every call, even after getPhoneTag has set it to null.
		initPhoneModelTAGMAP();
		
		// Returns null when romid is empty, the table is missing or empty, or the string is in
		// none of the lists.
		if(!TextUtils.isEmpty(romid) && mModelTagMap != null && !mModelTagMap.isEmpty()){
			return mModelTagMap.get(romid);
		}
		
		return null;
	}

	private void initPhoneModelTAGMAP(){
		{
			// Every string in one array is mapped to the same group tag, so those models share
			// that tag's configuration entries.
			String[] n = new String[] {
					"samsung|GT-I9300",
					"samsung|GT-I9305",
					"samsung|SHV-E210K",
					"samsung|SHV-E210L",
					"samsung|SHV-E210S",
					"samsung|SGH-T999",
					"samsung|SGH-I747",
					"samsung|SGH-N064",
					"samsung|SC-06D",
					"samsung|SGH-N035",
					"samsung|SC-03E",
					"samsung|SCH-J021",
					"samsung|SCL21",
					"samsung|SCH-R530",
					"samsung|SCH-I535",
					"samsung|SCH-S960L",
					"samsung|GT-I9308",
					"samsung|SCH-I939",
					"samsung|SCH-S968C"};
			addModelTag(n, FloatGuideConfigurationHelper.samsung_S3);
		}
		
		{
			String[] n = new String[] {
					"samsung|GT-I9500",
					"samsung|SHV-E300K",
					"samsung|SHV-E300L",
					"samsung|SHV-E300S",
					"samsung|SHV-E330K",
					"samsung|SHV-E330L",
					"samsung|SHV-E330S",
					"samsung|GT-I9505",
					"samsung|GT-I9506",
					"samsung|GT-I9505G",
					"samsung|SGH-I337",
					"samsung|SGH-M919",
					"samsung|SCH-I545",
					"samsung|SPH-L720",
					"samsung|SCH-R970",
					"samsung|GT-I9508",
					"samsung|SCH-I959",
					"samsung|GT-I9502",
					"samsung|SGH-N045",
					"samsung|SC-04E",
					"samsung|SGH-I337M",
					"samsung|SGH-M919V",
					"samsung|SCH-R970X",
					"samsung|SCH-R970C"};
			addModelTag(n, FloatGuideConfigurationHelper.samsung_S4);
		}

		{
			String[] n = new String[] {
					"samsung|SM-G9006V",
					"samsung|SM-G9008V",
					"samsung|SM-G9009D",
					"samsung|SM-G900A",
					"samsung|SM-G900D",
					"samsung|SM-G900F",
					"samsung|SM-G900H",
					"samsung|SM-G900I",
					"samsung|SM-G900J",
					"samsung|SM-G900K",
					"samsung|SM-G900L",
					"samsung|SM-G900M",
					"samsung|SM-G900P",
					"samsung|SM-G900R",
					"samsung|SM-G900S",
					"samsung|SM-G900T",
					"samsung|SM-G900V",
					"samsung|SM-G900W"};
			addModelTag(n, FloatGuideConfigurationHelper.samsung_S5);
		}
		
		{
			String[] n = new String[] {
					"samsung|GT-N7100",
					"samsung|GT-N7102",
					"samsung|GT-N7105",
					"samsung|GT-N7108",
					"samsung|SCH-i605",
					"samsung|SCH-R950",
					"samsung|SGH-i317",
					"samsung|SGH-i317M",
					"samsung|SGH-T889",
					"samsung|SGH-T889V",
					"samsung|SPH-L900",
					"samsung|SCH-N719",
					"samsung|SGH-N025",
					"samsung|SC-02E",
					"samsung|SHV-E250K",
					"samsung|SHV-E250L",
					"samsung|SHV-E250S"};
			addModelTag(n, FloatGuideConfigurationHelper.samsung_note2);
		}
		
		
		{
			String[] n = new String[] {
					"samsung|SM-N9000",
					"samsung|SM-N9005",
					"samsung|SM-N9006",
					"samsung|SM-N9002",
					"samsung|SM-N9009",
					"samsung|SM-N9008",
					"samsung|SM-N9008V",
					"samsung|SM-N900",
					"samsung|SM-N900K",
					"samsung|SM-N900L",
					"samsung|SM-N900S",
					"samsung|SM-N900A",
					"samsung|SM-N900T",
					"samsung|SM-N900V"};
			addModelTag(n, FloatGuideConfigurationHelper.samsung_note3);
		}
		
		{
			String[] n = new String[] {
					"Xiaomi|MI 2",		
					"Xiaomi|MI 2S",		
					"Xiaomi|MI 2A"
					};
			addModelTag(n, FloatGuideConfigurationHelper.MI2);
		}
		
		{
			String[] n = new String[] {
					"lge|LG-D801",
					"lge|LG-D802",
					"lge|LG-F320",
					"lge|LG-F340L",		
					"lge|LG-LS980",
					"lge|LG-L22",
					"lge|LG-L-01F"
					};
			addModelTag(n, FloatGuideConfigurationHelper.LGG2);
		}
		
	}
	
	/**
	 * Does nothing for a null array or an empty tag; otherwise creates the table on first use.
	 */
	private void addModelTag(String[] keys, String value){
		if(keys != null && !TextUtils.isEmpty(value)){
			if(mModelTagMap == null){
				mModelTagMap = new ArrayMap<String, String>();
			}
			
			// Each "brand|model" string becomes a key whose value is the shared group tag.
			for(String key : keys){
				mModelTagMap.put(key, value);
			}
		}
	}
}
