/*
 * Runs a storage-card check and shows its findings as a list under a status header. The static
 * intent() call starts the screen with a date string and a source code. onCreate then reads those
 * extras, builds the views and starts two things: an SdcardInfoScanner and a background thread
 * that samples iowait. The scanner's callbacks fill mItemDatas and update shared fields
 * (mStatusLevel, mUsedDays, mSDManuName, mLessPercent). onEnd then reads those fields on the UI
 * thread to build the header, sort the list and cross-fade to the results. onDestroy stops the
 * scan and sends the sdrank report unless the scan reported an error.
 */
package com.alterel.ui.space;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.CMLogWrapper;
import com.alterel.common.DeepLinkUtils;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.report.cmlite_booster_click;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.ListViewInScrollView;
import com.alterel.util.DimenUtils;
import com.alterel.util.JumpToCMHelper;
import com.alterel.util.ProcessCpuTracker;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.ColorGradual;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Screen that runs the card scan and shows its results; it handles its own button and header
 * clicks and the title bar's back action.
 */
public class SdcardInfoActivity extends EventBasedTitleActivity implements View.OnClickListener,
		FlatTitleLayout.OnTitleClickListener {
	/**
	 * Intent extra key for the first-file date string, which parseIntent forwards unchanged to the
	 * sdrank report.
	 */
	public static final String FIRST_FILE_DATE = "first_time_date";
	/**
	 * Intent extra key for the launch source, one of the SOURCE_* values, read with SOURCE_DEFAULT
	 * as the fallback.
	 */
	public static final String SOURCE = "source_type";

	/**
	 * parseIntent sends a show report only for sources 1 to 4, so SOURCE_DEFAULT or any unknown
	 * value reports nothing at launch.
	 */
	public static final int SOURCE_DEFAULT = 0;
	public static final int SOURCE_SAVE_SPACE = 1;
	public static final int SOURCE_MAIN_RESULT_PAGE = 2;
	public static final int SOURCE_NOTIFICATION = 3;
	public static final int SOURCE_DEEPLINK = 4;

	private View mRootView = null;
	private FlatTitleLayout mFlatTitleLayout = null;
	private ImageView mScanningCircleView = null;
	private ListViewInScrollView mListView = null;
	private Button mFbInviteBtn = null;
	private Button mFbTimelineBtn = null;
	
	private TextView mNoticeTitle = null;
	private TextView mNoticeDes = null;
	
	private ArrayList<ItemData> mItemDatas;
	private ColorGradual mColorGradual = null;
	private SdcardDataAdapter mAdapter = null;
	
	private SdcardInfoScanner mScanner;
	/**
	 * Set by onEnd and onDestroy; once it is true, onFound drops further results, so nothing is
	 * added after the scan ends or the screen is torn down.
	 */
	private boolean mbScanOver;
	/**
	 * Cleared by onError; onDestroy then skips the sdrank report.
	 */
	private boolean mbScanValid = true;
	
	/**
	 * Severities are ordered by value and setNoticeLevel only ever raises mStatusLevel, so the
	 * header shows the highest one reached. A "randr" notice (1) followed by a "size" notice (2)
	 * ends at STATUS_SIZE_SMALL, and the reverse order also stays at 2.
	 */
	private static final byte STATUS_NORMAL = 0;
	private static final byte STATUS_SPEED_LOW = 1;
	private static final byte STATUS_SIZE_SMALL = 2;
	private static final byte STATUS_FILES_TANTO = 3;
	private byte mStatusLevel = STATUS_NORMAL;
	
	/**
	 * Days since the card was made. It starts at 1 and calcUsedDays never lets it drop below 1.
	 */
	private int mUsedDays = 1;
	/**
	 * Percent value from onCalcSize, shown with a "%" suffix only in the size-small header and
	 * share text.
	 */
	private int mLessPercent = 0;
	/**
	 * Taken from the "man" item. It stays null if the scan never reports that index, and is still
	 * passed as a format argument in that case.
	 */
	private String mSDManuName = null;
	
	private int mSource = SOURCE_DEFAULT;
	private String mShareFBContent = null;
	
	private cmlite_sdrank mSdrankReport = new cmlite_sdrank();
	private cmlite_booster_click cbc = new cmlite_booster_click();
	
	private DeepLinkUtils.DeepLinkUrlParaObj mDeepLinkUrlParaObj = new DeepLinkUtils.DeepLinkUrlParaObj();
	
	/**
	 * Callers pass the date string that ends up in the sdrank report and one of the SOURCE_*
	 * codes; both travel as intent extras.
	 */
	public static void intent(Context cxt, String firstFileDate, int source) {
		Intent i = new Intent(cxt, SdcardInfoActivity.class);
		i.putExtra(FIRST_FILE_DATE, firstFileDate);
		i.putExtra(SOURCE, source);
		cxt.startActivity(i);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard_info_layout);
        parseIntent();
        initView();
        initData();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The flag is set first so that onFound ignores results still in flight while the
    	// animation and scanner are being stopped.
    	mbScanOver = true;
    	if (mScanningCircleView != null) {
    		mScanningCircleView.clearAnimation();
    	}
    	
    	if (mScanner != null) {
    		mScanner.stop();
    	}
    	
    	// The report goes out only if no scan error was signalled, whether or not the scan had
    	// finished.
    	if (mSdrankReport != null && mbScanValid) {
    		mSdrankReport.report();
    	}
    }
    
    /**
     * A missing intent, or a missing SOURCE extra, leaves mSource at SOURCE_DEFAULT and sets no
     * first-file date.
     */
    private void parseIntent() {
    	Intent i = getIntent();
    	if (i != null) {
    		String firstFileDate = i.getStringExtra(FIRST_FILE_DATE);
    		mSource = i.getIntExtra(SOURCE, SOURCE_DEFAULT);
    		mSdrankReport.setFirstFileDate(firstFileDate);
    	}
		// Each known source maps to its own code, which is sent both to the click tracker and to a
		// new show report.
		if (mSource == SOURCE_SAVE_SPACE) {
			cbc.show((byte) 7);
			new cmlite_booster_show().show((byte) 7);
		} else if (mSource == SOURCE_MAIN_RESULT_PAGE) {
			cbc.show((byte) 8);
			new cmlite_booster_show().show((byte) 8);
		} else if (mSource == SOURCE_NOTIFICATION) {
			cbc.show((byte) 9);
			new cmlite_booster_show().show((byte) 9);
		} else if (mSource == SOURCE_DEEPLINK) {
			cbc.show((byte) 10);
			new cmlite_booster_show().show((byte) 10);
		}
    }
    
    private void initView() {
    	mRootView = findViewById(R.id.root_layout);
    	mFlatTitleLayout = (FlatTitleLayout) this.findViewById(R.id.save_space_title);
    	mFlatTitleLayout.setTitle(this.getString(R.string.save_space_title));
    	mFlatTitleLayout.setMenuVisibility(View.INVISIBLE);
    	mFlatTitleLayout.setOnTitleClickListener(this);
    	// This later setTitle call replaces the one above, so the screen shows
    	// sdcard_info_activity_title.
    	mFlatTitleLayout.setTitle(getString(R.string.sdcard_info_activity_title));
    	
    	mFbInviteBtn = (Button) findViewById(R.id.data_clean_click_button_left);
    	mFbInviteBtn.setOnClickListener(this);
    	mFbInviteBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
    	mFbInviteBtn.setTextColor(Color.WHITE);
    	mFbInviteBtn.setText(getString(R.string.sdcard_info_activity_share_btn_invite));
    	// Both bottom buttons start GONE. startShowResultAnim later shows their enclosing layouts
    	// only when the cloud flag allows it.
    	mFbInviteBtn.setVisibility(View.GONE);
    	
    	mFbTimelineBtn = (Button) findViewById(R.id.data_clean_click_button_right);
    	mFbTimelineBtn.setVisibility(View.GONE);
    	
    	mNoticeTitle = (TextView) findViewById(R.id.sd_status_title);
    	mNoticeDes = (TextView) findViewById(R.id.sd_status_des);
    	
    	// On low-density screens the notice texts get fixed sizes computed by DimenUtils.sp2px.
    	if (DimenUtils.isLowDensity()) {
    		mNoticeTitle.setTextSize(DimenUtils.sp2px(20));
    		mNoticeDes.setTextSize(DimenUtils.sp2px(18));
    	}
    	
    	mListView = (ListViewInScrollView) findViewById(R.id.sdcard_info_listview);
    	mListView.setOnItemClickListener(null);
    	
    	mScanningCircleView = (ImageView)findViewById(R.id.scan_circle);
    	findViewById(R.id.rarely_used_header_layout).setOnClickListener(this);
		findViewById(R.id.similar_photo_header_layout).setOnClickListener(this);

    	initColorGradual();
    }
    
    private void initData() {
    	// The list must exist before the adapter is attached, because getCount reads it right
    	// away.
    	mItemDatas = new ArrayList<ItemData>();
    	mAdapter = new SdcardDataAdapter();
    	mListView.setAdapter(mAdapter);
    	
    	// The spinner starts before the scan so that it runs the whole time results are arriving.
    	startLoadingAnim();
    	
    	// IoWait
    	calcIoWait();
    	
    	final long now = SystemClock.elapsedRealtime();
    	// Scan
    	mScanner = new SdcardInfoScanner();
    	// The scanner gets the report object to fill in and the source code, so scan results and
    	// the launch source go into one report.
    	mScanner.setReporter(mSdrankReport);
    	mScanner.setSource(mSource);
    	mScanner.start(new SdcardInfoScanner.ISdScanListener() {
			
			@Override
			public void onStart() {
				mbScanOver = false;
			}
			
			@Override
			public void onFound(final String index, final String value, final boolean notice) {
				if (mbScanOver) return;
				// A notice item raises the header severity before it is queued, and is later drawn
				// in red.
				if (notice) {
					setNoticeLevel(index);
				}
				
				// Both helpers check the index themselves, so every item passes through them and
				// only "manufactureData" or "man" changes any state.
				calcUsedDays(index, value);
				buildSDManuName(index, value);
				
				// The list is changed only on the UI thread, where the adapter reads it.
				// notifyDataSetChanged runs only in onEnd, so all rows appear together when the
				// scan finishes.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mItemDatas.add(new ItemData(index, value, notice));
					}
				});
			}
			
			@Override
			public void onCalcSize(int percent) {
				mLessPercent = percent;
			}
			
			@Override
			public void onEnd() {
				mbScanOver = true;
				// Logs the scan time in whole seconds using integer division; 2500 ms logs as 2.
				Logg.e("cost = " + (SystemClock.elapsedRealtime() - now) / 1000);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The header reads the status fields gathered during the scan. The list is
						// then sorted by display order and refreshed, and only then does the
						// cross-fade reveal it.
						updateHeaderStatus();
						mAdapter.sort();
						mAdapter.notifyDataSetChanged();
						startShowResultAnim();
					}
				});
			}

			@Override
			public void onError(int code) {
				// Only marks the scan invalid and logs the code. It does not end the spinner or
				// show results; its only effect here is that onDestroy skips the report.
				mbScanValid = false;
			    CMLogWrapper.boostFuncLog("Sdrank scan error : " + code);
			}
		});
    	
    }
    
    /**
     * Samples the system CPU counters twice, 2 s apart, and takes element 4 of a 7-element array
     * as the iowait count. With 1000 then 1200, the value is 100 * 200 / 2000 = 10. If the first
     * sample fails, iowait1 stays 0 and the whole counter counts as the delta. If the second
     * fails, nothing is reported. An interrupt cuts the wait short, but the delta is still divided
     * by 2000.
     */
    private void calcIoWait() {
    	
        final ProcessCpuTracker processCpuTracker = new ProcessCpuTracker();
        Thread ioThread = new Thread("Calc Io wait on SDInsight") {
            @Override
            public void run() {
                long[] sysInfo = processCpuTracker.getSystemCpuInfo();
                long iowait1 = 0;
                if (sysInfo != null && sysInfo.length == 7) {
                	iowait1 = sysInfo[4];
                }
                
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                sysInfo = processCpuTracker.getSystemCpuInfo();
                if (sysInfo != null && sysInfo.length == 7) {
                    long iowait2 = sysInfo[4];
                    float io = 100.0f * (iowait2 - iowait1) / 2000.0f;
                    mSdrankReport.setIowait(io);
                }
            }
        };
        ioThread.start();
    }
    
    private void startLoadingAnim() {
    	// With false, each child keeps its own interpolator. The alpha fades in over 500 ms while
    	// the rotation turns about the view's centre at 500 ms per turn with a repeat count of
    	// 1000. The spin is stopped by clearAnimation in the result animation or in onDestroy.
    	AnimationSet as = new AnimationSet(false);
    	Animation aAnim = new AlphaAnimation(0.0f, 1.0f);
    	aAnim.setDuration(500);
    	
        RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rAnim.setInterpolator(new LinearInterpolator());
        rAnim.setDuration(500);
        rAnim.setRepeatCount(1000);

        as.addAnimation(aAnim);
        as.addAnimation(rAnim);
        mScanningCircleView.startAnimation(as);
    }
    
    /**
     * Plays in sequence: the scanning container fades out over 500 ms, then the results fade in
     * over 300 ms. The view swaps happen in the listener for the start of the second animator.
     */
    private void startShowResultAnim() {
    	final View scanningView = findViewById(R.id.scan_container);
    	final View resultView = findViewById(R.id.real_content);

    	AnimatorSet set = new AnimatorSet();
    	ObjectAnimator scanningAnim = ObjectAnimator.ofFloat(scanningView, "alpha", 1f, 0f);
    	ObjectAnimator resultAnim = ObjectAnimator.ofFloat(resultView, "alpha", 0f, 1f);
    	scanningAnim.setDuration(500);
    	resultAnim.setDuration(300);
    	set.playSequentially(scanningAnim, resultAnim);
    	resultAnim.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				scanningView.setVisibility(View.GONE);
				mScanningCircleView.clearAnimation();
				resultView.setVisibility(View.VISIBLE);
				// The two bottom layouts are shown only when this cloud-config flag is on;
				// otherwise they keep their layout state.
				boolean bFbDeepLinkValid = BoostCloudConfig.FacebookShare.SDInsight.isOpenFBSDDeepLink();
				if(bFbDeepLinkValid){
					findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomBtnLayout).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
    	set.start();
    }
    
    /**
     * An empty string hides the view as INVISIBLE, so it keeps its space. A non-empty string sets
     * the text but does not make a hidden view visible again.
     */
    private void setNotice(String title, String des) {
    	if (TextUtils.isEmpty(title)) {
    		mNoticeTitle.setVisibility(View.INVISIBLE);
    	} else {
    		mNoticeTitle.setText(title);
    	}
    	
    	if (TextUtils.isEmpty(des)) {
    		mNoticeDes.setVisibility(View.INVISIBLE);
    	} else {
    		mNoticeDes.setText(des);
    	}
    }
    
    /**
     * Any other index maps to STATUS_NORMAL, which can never lower the level. An empty index
     * returns straight away.
     */
    private void setNoticeLevel(String index) {
    	byte level = STATUS_NORMAL;
    	if (TextUtils.isEmpty(index)) {
    		return ;
    	} else if (index.equals("size")) {
    		level = STATUS_SIZE_SMALL;
    	} else if (index.equals("randr") || index.equals("randw")) {
    		level = STATUS_SPEED_LOW;
    	} else if (index.equals("filescount")) {
    		level = STATUS_FILES_TANTO;
    	}
    	if (level > mStatusLevel) {
    		mStatusLevel = level;
    	}
    }
    
    /**
     * Only "manufactureData" counts. Days are the elapsed milliseconds divided by 86400000, so a
     * card made 400 days ago gives 400. A future date, or an unparsable one (which becomes the
     * current time), gives 0 or less and is raised to 1.
     */
    private void calcUsedDays(String index, String value) {
    	if (TextUtils.isEmpty(index) || TextUtils.isEmpty(value)) {
    		return ;
    	}
    	if (index.equals("manufactureData")) {
    		long tm = convertStringToDate(value);
    		mUsedDays = (int) ((System.currentTimeMillis() - tm) / 86400000);
    		if (mUsedDays <= 0) {
    			mUsedDays = 1;
    		}
    	}
    }
    
    private void buildSDManuName(String index, String value) {
    	if (TextUtils.isEmpty(index) || TextUtils.isEmpty(value)) {
    		return ;
    	}
    	if (index.equals("man")) {
    		mSDManuName = value;
    	}
    }
    
    /**
     * Parses month/year text into the start of that month in local time. If parsing throws, date
     * stays at new Date(), so the current time is returned. The null check also falls back to the
     * current time.
     */
    private long convertStringToDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy"); 
		Date date = new Date(); 
		try { 
			date = formatter.parse(str); 
		} catch (ParseException e) { 
	        e.printStackTrace(); 
		} 
		return date == null ? System.currentTimeMillis() : date.getTime(); 
    }
    
    /**
     * Every status hides the scanning path, shows the notice layout, sets the notice text and
     * builds the share text. Normal uses background level 1 and the warning states use 3. Only the
     * normal branch sets the deep-link days parameter, using "1" when mUsedDays is 1 or less.
     */
    private void updateHeaderStatus() {
    	switch (mStatusLevel) {
    		case STATUS_NORMAL:
    			refreshBackgroundColor(1);
    			findViewById(R.id.scanning_path).setVisibility(View.GONE);
    			findViewById(R.id.sd_notice_status_layout).setVisibility(View.VISIBLE);
    			setNotice(getString(R.string.sdcard_info_activity_header_status_normal), getString(R.string.sdcard_info_activity_header_status_normal_des, mUsedDays));
    			if (mUsedDays <= 1) {
					mShareFBContent = getString(R.string.sdcard_info_activity_share_fb_content_normal1);
					mDeepLinkUrlParaObj.setUrlPara_days(String.valueOf(1));
				} else {
					mShareFBContent = getString(R.string.sdcard_info_activity_share_fb_content_normal2, mSDManuName, mUsedDays);
					mDeepLinkUrlParaObj.setUrlPara_days(String.valueOf(mUsedDays));
				}
    			break;
			case STATUS_SPEED_LOW:
				refreshBackgroundColor(3);
				findViewById(R.id.scanning_path).setVisibility(View.GONE);
				findViewById(R.id.sd_notice_status_layout).setVisibility(View.VISIBLE);
				setNotice(getString(R.string.sdcard_info_activity_header_status_speed_low), getString(R.string.sdcard_info_activity_header_status_speed_low_des));
				mShareFBContent = getString(R.string.sdcard_info_activity_share_fb_speed_low, mSDManuName, mUsedDays);
				break;
			case STATUS_SIZE_SMALL:
				refreshBackgroundColor(3);
				findViewById(R.id.scanning_path).setVisibility(View.GONE);
				findViewById(R.id.sd_notice_status_layout).setVisibility(View.VISIBLE);
				setNotice(getString(R.string.sdcard_info_activity_header_status_size_not_correct), getString(R.string.sdcard_info_activity_header_status_size_not_correct_des, mLessPercent + "%"));
				mShareFBContent = getString(R.string.sdcard_info_activity_share_fb_size_limit, mSDManuName, mUsedDays, mLessPercent + "%");
				break;
			case STATUS_FILES_TANTO:
				refreshBackgroundColor(3);
				findViewById(R.id.scanning_path).setVisibility(View.GONE);
				findViewById(R.id.sd_notice_status_layout).setVisibility(View.VISIBLE);
				setNotice(getString(R.string.sdcard_info_activity_header_status_files_tanto), getString(R.string.sdcard_info_activity_header_status_files_tanto_des));
				mShareFBContent = getString(R.string.sdcard_info_activity_share_fb_files_tanto, mSDManuName, mUsedDays);
				break;
    	}
	}
    
    private void initColorGradual() {
    	mColorGradual = new ColorGradual();
    	// Color changes are posted to the UI thread before they are applied to the root
    	// background.
    	mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {
			@Override
			public void refreshColor(final int color) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRootView.setBackgroundColor(color);
					}
				});
			}
		});
    	mColorGradual.setColorByLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
    }
    
    private void refreshBackgroundColor(int level) {
		mColorGradual.gradual(level);
	}
    
    /**
     * One list row: the label and sort order come from the index at construction, the value is
     * shown as given, and notice turns the value red.
     */
    private class ItemData {
    	private String name;
    	private String value;
    	private String index;
    	private int order;
    	private boolean notice;
    	
    	public ItemData(final String idx, String val, boolean isNotice) {
    		index = idx;
    		name = buildBrand(index);
    		order = buildOrder(index);
    		value = val;
    		notice = isNotice;
    	}
    }
    
    /**
     * Sorts rows by ascending order, e.g. "man" (1) before "size" (2). Unknown indexes get -1 and
     * so come first. Null items compare as equal.
     */
    public class IndexComparator implements Comparator<ItemData> {

		@Override
		public int compare(ItemData object1, ItemData object2) {
			if (object1 != null && object2 != null) {
				return (object1.order - object2.order);
			}
			return 0;
		}
    	
    }
	
	/**
	 * Reads mItemDatas directly, with no copy; every row reports id 0.
	 */
	private class SdcardDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemDatas.size();
		}

		@Override
		public ItemData getItem(int position) {
			return mItemDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Collections.sort is stable, so rows with equal order, such as several unknown indexes,
		 * keep their arrival order.
		 */
		public void sort() {
			Collections.sort(mItemDatas, new IndexComparator());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
            // Recycled rows reuse the ViewHolder stored in the tag; new rows are inflated and
            // tagged once.
            if (convertView != null) {
            	vHolder = (ViewHolder) convertView.getTag();
            } else {
            	convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sdcard_info_item_layout, null);
                vHolder = new ViewHolder();
                vHolder.mTvName = (TextView) convertView.findViewById(R.id.info_name);
                vHolder.mTvValue = (TextView) convertView.findViewById(R.id.info_value);
                convertView.setTag(vHolder);
            }

			final ItemData item = getItem(position);
			vHolder.mTvName.setText(item.name);
			vHolder.mTvValue.setText(item.value);
			// The color is set in both branches so that a recycled row does not stay red.
			if (item.notice) {
				vHolder.mTvValue.setTextColor(Color.RED);
			} else {
				vHolder.mTvValue.setTextColor(getResources().getColor(R.color.item_unclick_color));
			}
			
			convertView.setClickable(false);

			return convertView;
		}

		private class ViewHolder {
			private TextView mTvName;
			private TextView mTvValue;
		}
	}
	
	/**
	 * Both header layouts use this jump, passing the "space" tag to the helper.
	 */
	private void intentToCm() {
		JumpToCMHelper.openCm("space", this);
	}

	/**
	 * Turns a scanner index into a display label. Empty or null is returned as it came, and an
	 * unknown index is shown as its raw key.
	 */
	private String buildBrand(String index) {
		if (TextUtils.isEmpty(index)) {
			return index;
		}
		final Context cxt = MoSecurityApplication.getInstance().getApplicationContext();
		String strReturn = index;
		if (index.equals("man")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_man);
		} else if (index.equals("name")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_name);
		} else if (index.equals("randr")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_rand_r);
		} else if (index.equals("randw")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_rand_w);
		} else if (index.equals("filescount")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_files_count);
		} else if (index.equals("size")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_sizes);
		} else if (index.equals("serialNum")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_serial_id);
		} else if (index.equals("manufactureData")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_date);
		} else if (index.equals("type")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_card_type);
		} else if (index.equals("oemkey")) {
			strReturn = cxt.getString(R.string.sdcard_info_emmc_oem);
		}
		return strReturn;
	}
	
	/**
	 * Gives each known index a display position from 1 to 10. Empty or unknown indexes get -1.
	 */
	private int buildOrder(String index) {
		if (TextUtils.isEmpty(index)) {
			return -1;
		}
		int iReturn = -1;
		if (index.equals("man")) {
			iReturn = 1;
		} else if (index.equals("name")) {
			iReturn = 7;
		} else if (index.equals("randr")) {
			iReturn = 3;
		} else if (index.equals("randw")) {
			iReturn = 4;
		} else if (index.equals("filescount")) {
			iReturn = 5;
		} else if (index.equals("size")) {
			iReturn = 2;
		} else if (index.equals("serialNum")) {
			iReturn = 8;
		} else if (index.equals("manufactureData")) {
			iReturn = 9;
		} else if (index.equals("type")) {
			iReturn = 10;
		} else if (index.equals("oemkey")) {
			iReturn = 6;
		}
		return iReturn;
	}

	@Override
	public void onTitleClick(FlatTitleLayout.ClickType type) {
		switch (type) {
		case BACK:
			cbc.clickThenReport((byte) 4);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		cbc.clickThenReport((byte) 4);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.data_clean_click_button_left:
				cbc.clickThenReport((byte) 1);
				break;
			case R.id.data_clean_click_button_right:
				cbc.clickThenReport((byte) 1);
				break;
			case R.id.similar_photo_header_layout:
				cbc.clickThenReport((byte) 2);
				
				intentToCm();
				break;
				
			case R.id.rarely_used_header_layout:
				cbc.clickThenReport((byte) 3);
				
				intentToCm();
				break;
				
			default:
				break;
		}
	}
}
