/*
 * Runs a feedback form where the user writes a description and a contact and can attach up to
 * three images, then hands the feedback to a background service for upload. Each picked image is
 * downscaled and written as a JPEG into the app cache under a per-slot name. getUploadPaths later
 * reads the cache back by those same names, so the slot number ties the views, the files and the
 * upload together. Submitting arms a timeout message on mHandler and shows progress. The result
 * arrives as an event that cancels the timeout and either closes the activity or re-enables Send.
 * The cached images are cleared when the fragment is created and again when it is destroyed.
 */
package com.alterel.functionfragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import client.core.model.Event;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.functionactivity.event.EvFeedbackResult;
import com.alterel.service.LocalService;
import com.alterel.settings.LanguageCountry;
import com.alterel.ui.app.utils.MarketUtils;
import com.alterel.util.OpLog;
import com.alterel.util.PathOperFunc;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileUtils;
import com.ixvatra.security.util.MyAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {
    /**
     * Prefix of the cached image names; getFileName appends "_", the slot number and ".jpg", so
     * slot 1 becomes cm_feedback_tmp_1.jpg.
     */
    private static final String TMP_SAVE_FEEDBACK_IMAGE_FILE_PRFIX = "cm_feedback_tmp";
    /**
     * Bound in pixels on the shorter side of the preview bitmap shown inside a slot.
     */
    private static final int SHOW_IMAGE_LIMIT_WIDTH = 200;
    /**
     * Bound in pixels on the shorter side of the bitmap saved to the cache, which is the image
     * that gets uploaded.
     */
    private static final int UPLOAD_IMAGE_LIMIT_WIDTH = 600;
    /**
     * Number of image slots: ids 0 to 2 match the three FeedbackAddView ids, the cache file names
     * and the length of the array from getUploadPaths.
     */
    public static final int TOTAL_CACHE_FILE_NUM = 3;
    /**
     * Entry sources compared with mFrom; they pick the hint text, whether a contact is required,
     * and which upload action startCommit uses.
     */
    public static final int FROM_DEFALUT = 0;
    public static int FROM_PICKS_EDITOR = 1;
    public static final int FROM_CPU_NORMAL = 2;
    public static final int FROM_GAMEBOX = 3;
    public static final int FROM_RESULT_PAGE = 4;
    public static final String UPLOAD_FEEDBACK_URL = "https://feedback.example/report";
    /**
     * Type tag passed to the service with every upload.
     */
    public static String FEEDBACK_TYPE_NORMAL = "feedback";
    
    private EditText mEditContent;
    private EditText mEditContact;
    private View mFeedback;
    private int mFrom = 0;
    private FeedbackAddView mFeed_0;
    private FeedbackAddView mFeed_1;
    private FeedbackAddView mFeed_2;
    private TextView mAddDesc;
    /**
     * Separator that startCommit puts before and after the game list for game box feedback.
     */
    public static String SPACE = "\n\n";
    private ProgressBar mProgress;
    /**
     * What code of the single message mHandler handles; it fires when no upload result has come
     * back in time.
     */
    private static final int MSG_UPLOAD_OUT_OF_TIME = 0;

    /**
     * The title comes through the application instance because no activity is attached while the
     * constructor runs.
     */
    public FeedbackFragment() {
        super();
        setTitle(MoSecurityApplication.getInstance().getApplicationContext().getString(R.string.feedback_i_want_to_talk));
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrom = FROM_DEFALUT;
        // Clearing leftovers here keeps every slot, which starts empty, in step with having no
        // file behind it.
        deleteAllCachFiles(getActivity());
    }

    private static void deleteAllCachFiles(Context context) {
        for (int i = 0; i < TOTAL_CACHE_FILE_NUM; i ++) {
            deleteCurrentFile(context, i);
        }
    }

    /**
     * Removes the cached JPEG of one slot if present; called when a slot is cleared, before a new
     * image is saved, and for every slot on create and destroy.
     */
    private static void deleteCurrentFile(Context context, int id) {
        File file = new File(context.getCacheDir(), getFileName(id));
        if (null != file) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static String getFileName(int id) {
        return TMP_SAVE_FEEDBACK_IMAGE_FILE_PRFIX + "_" + id + ".jpg";
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        
        // On devices reporting the model MX4, the empty view gets a fixed height of 13 * 4 + 3 =
        // 55 dp.
        String model = SystemProperties.get("ro.product.model", "unknown");
        if ("MX4".compareTo(model) == 0) { 
        	RelativeLayout relativeView = (RelativeLayout) root.findViewById(R.id.empty_view);
        	RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeView.getLayoutParams();
        	relativeParams.height = Commons.dip2px(getActivity(), (float) (13 * 4 + 3));
        	relativeView.setLayoutParams(relativeParams);
		}
        
        mProgress = (ProgressBar) root.findViewById(R.id.progress);
        initNormal(root);
        return root;
    }

    private void initNormal(final View root) {
        mFeedback = root.findViewById(R.id.btn_commit);
        mEditContent = (EditText) root.findViewById(R.id.edit_des);
        // Only the CPU and game box sources get their own hint; any other source keeps the
        // layout's default.
        if (mFrom == FROM_CPU_NORMAL) {
            mEditContent.setHint(R.string.feedback_question_hint_cpu);
        } else if (mFrom == FROM_GAMEBOX){
            mEditContent.setHint(R.string.feedback_question_hint_gamebox);
        }
        final RelativeLayout relative = (RelativeLayout) root.findViewById(R.id.relative_layout);
        final RelativeLayout emptyView = (RelativeLayout) root.findViewById(R.id.empty_view);
        mEditContact = (EditText) root.findViewById(R.id.edit_connect);
        mFeedback.setOnClickListener(mOnclickListener);

        mAddDesc = (TextView)root.findViewById(R.id.add_text2);
        mFeed_0 = (FeedbackAddView)root.findViewById(R.id.feed_add_0);
        // The view ids are overwritten with slot numbers 0 to 2 so they line up with getById and
        // with the cache file names.
        mFeed_0.setId(0);
        mFeed_1 = (FeedbackAddView)root.findViewById(R.id.feed_add_1);
        mFeed_1.setId(1);
        mFeed_2 = (FeedbackAddView)root.findViewById(R.id.feed_add_2);
        mFeed_2.setId(2);
        mFeed_0.setOnFeedbackOperListener(mOnFeedbackOperListener);
        mFeed_1.setOnFeedbackOperListener(mOnFeedbackOperListener);
        mFeed_2.setOnFeedbackOperListener(mOnFeedbackOperListener);

        // The saved contact is prefilled from one of two stores: the Cn value when both language
        // and country are the TW options, the email value otherwise. startCommit saves to the
        // store chosen by the same test.
        LanguageCountry language = ServiceConfigManager.getInstanse(getActivity()).getLanguageSelected(getActivity());
        if (language.getLanguage().equals(LanguageCountry.LANGUAGE_OPTION_TW) && language.getCountry().equals(LanguageCountry.COUNTRY_OPTION_TW)) {
            if (!TextUtils.isEmpty(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForCn())) {
                mEditContact.setText(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForCn());
            }
        } else {
            if (!TextUtils.isEmpty(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForEmail())) {
                mEditContact.setText(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForEmail());
            }
		}
        final ViewTreeObserver  vto = root.getViewTreeObserver();
        // Runs once, after the first layout, when real heights are known. It sizes the empty view
        // to fill the height left below the form. Example: screen 1920 px, form 1200 px, 50 dp at
        // density 3 = 150 px, status bar 75 px gives 495 px.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, because setting new layout params starts
                // another layout pass that would call it again.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                int emptyViewHeight = screenHeight
                        - relative.getHeight()
                        - Commons.dip2px(getActivity(), 50F)
                        - getStatBarHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        emptyViewHeight);
                params.addRule(RelativeLayout.BELOW, R.id.text_other_feedback);
                emptyView.setLayoutParams(params);
            }

            // The top of the visible display frame is taken as the status bar height.
            private int getStatBarHeight() {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                return frame.top;
            }

        });
    
    }
    FeedbackAddView.OnFeedbackOperListener mOnFeedbackOperListener = new FeedbackAddView.OnFeedbackOperListener(){
        @Override
        public void onDelete(int id) {
            // Only the cached file is deleted here, so getUploadPaths no longer returns it.
            deleteCurrentFile(getActivity(), id);
        }
        
        @Override
        public void onAdd(int requestCode) {
            // Opens a picker for any image. The request code comes back to onActivityResult, which
            // accepts only 0 to 2 and writes to the matching slot.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, requestCode);
        }
        @Override
        public void needShow() {
            // Reveals the slot after each filled one. getById(3) returns null, so the last pass
            // changes nothing. Once any image is in, the add text is hidden.
            for (int i=0; i<3; i++) {
                FeedbackAddView current = getById(i);
                FeedbackAddView next = getById(i+1);
                if (current != null && !current.isEmpty()) {
                    if (next != null && next.isHide()) {
                        next.show();
                    }
                }
            }
            MarketUtils.setViewVisibility(mAddDesc, View.GONE);
        }
        @Override
        public void needHide() {
            // Only acts while slot 2 is empty. Walking down from 2, it hides a slot when both it
            // and the slot before are empty. Example: slot 0 filled, slots 1 and 2 empty: slot 2
            // hides, slot 1 stays as the next place to add.
            if (getById(2).isEmpty()) {
                for (int i=2; i>0; i--) {
                    FeedbackAddView current = getById(i);
                    FeedbackAddView pre = getById(i-1);
                    if (current != null && current.isEmpty()) {
                        if (pre != null && pre.isEmpty()) {
                            current.hide();
                        }
                    }
                }
                // The add text comes back only when no image is left, meaning slot 0 is empty and
                // slot 1 is hidden.
                if (mFeed_0.isEmpty() && mFeed_1.isHide()) {
                    MarketUtils.setViewVisibility(mAddDesc, View.VISIBLE);
                }
            }
        }
    };
    
    /**
     * Maps a slot number to its view; any other number returns null, which the slot loops rely on
     * at their edges.
     */
    private FeedbackAddView getById(int id) {
        FeedbackAddView result = null;
        switch(id) {
        case 0:
            result = mFeed_0;
            break;
        case 1:
            result = mFeed_1;
            break;
        case 2:
            result = mFeed_2;
        break;
        default:
            break;
        }
        return result;
    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_commit:
            case R.id.editor_btn_commit:
                confirm();
                break;
            }
        }
    };
    
    /**
     * A description is always required. A contact is required for every source except
     * FROM_PICKS_EDITOR. Only after both checks pass does the upload start.
     */
    private void confirm() {
        String content = mEditContent.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            showNoContentDialog();
        } else {
            String contact = mEditContact.getEditableText().toString();
            if (TextUtils.isEmpty(contact) && mFrom != FROM_PICKS_EDITOR) {
                showNoContactDialog();
            } else {
                checkThumbnailsFolder();
                startCommit();
            }
        }
    }

    /**
     * On a background thread it logs the total size (result[0]) and file count (result[2]) of the
     * DCIM/.thumbnails folder. The upload does not depend on it.
     */
    private void checkThumbnailsFolder() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new Thread() {
                public void run() {
                    String path = FileUtils.removeSlash(Environment.getExternalStorageDirectory().getPath()) + "/DCIM/.thumbnails";
                    long[] result = new long[] { 0, 0, 0 };
                    PathOperFunc.computeFileSize(path, result,  null);
                    OpLog.x("ThumbnailsFolderCheck", "Before feedback. size=" + result[0] + ", num=" + result[2]);
                };
            }.start();
        }
    }
    private void showNoContentDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.feedback_title))
                .setMessage(getString(R.string.feedback_no_content))
                .setPositiveButton(getString(R.string.btn_ok), null).show();
    }

    private void showNoContactDialog() {
        // Moves focus to the empty contact field so the user can type it straight after the toast.
        mEditContact.requestFocus();
        Toast toast = Toast.makeText(getActivity(),
                getActivity().getString(R.string.feedback_no_contact), Toast.LENGTH_SHORT);
        TypeToastManager.showToast(toast);
    }


    /**
     * Text appended to the next submission when needReport is set; the flag is cleared after use,
     * so it is sent only once.
     */
    String mResult = null;
    boolean needReport = false;
    private void startCommit() {
    	// Any pending timeout is removed before a new one is armed, so only one timeout is queued
    	// per submission.
    	mHandler.removeMessages(MSG_UPLOAD_OUT_OF_TIME);
    	mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_OUT_OF_TIME, LocalService.UPLOAD_WAIT_MS);
    	mProgress.setVisibility(View.VISIBLE);
    	
        String content = mEditContent.getText().toString();
        if (mFrom == FROM_GAMEBOX) {
            String list = ServiceConfigManager.getInstanse(MoSecurityApplication
                    .getInstance()).getLastPlayGameList();
            content += SPACE;
            content += list;
            content += SPACE;
        }
        if(needReport){
        	content += mResult;
        	needReport = false;
        }
        String contact = mEditContact.getText().toString();
        
        LanguageCountry language = ServiceConfigManager.getInstanse(getActivity()).getLanguageSelected(getActivity());
        if (language.getLanguage().equals(LanguageCountry.LANGUAGE_OPTION_TW) && language.getCountry().equals(LanguageCountry.COUNTRY_OPTION_TW)) {
            if (!contact.equals(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForCn())) {
                ServiceConfigManager.getInstanse(getActivity()).setLastFeedbackContactForCn(contact);
            }
        } else {
            if (!contact.equals(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForEmail())) {
                ServiceConfigManager.getInstanse(getActivity()).setLastFeedbackContactForEmail(contact);
            }
        }
        // Nothing happens for FROM_PICKS_EDITOR at this point; it still uploads through the
        // general action below.
        if (mFrom == FROM_PICKS_EDITOR) {
        }
        
        if (mFrom == FROM_CPU_NORMAL) {
             LocalService.start_ACTION_UPLOAD_FEEDBACK_FOR_CPU(getActivity(),
                     content, contact, getUploadPaths(getActivity()),
                     FEEDBACK_TYPE_NORMAL);
        } else if (mFrom != FROM_GAMEBOX) {
             LocalService.start_ACTION_UPLOAD_FEEDBACK_AND_LOGS(getActivity(),
                     content, contact, getUploadPaths(getActivity()),
                     FEEDBACK_TYPE_NORMAL);
        }
        // Send stays disabled until the result handler or the timeout enables it again, which
        // blocks repeat submissions.
        if(mFeedback != null){
            mFeedback.setEnabled(false);
        }
    }

    /**
     * The array always has three entries. A slot whose file is missing or empty leaves null at its
     * index, so positions still match slots. Example: only slot 1 filled gives {null, path, null}.
     */
    public static String[] getUploadPaths(Context context) {
        String[] paths = new String[TOTAL_CACHE_FILE_NUM];
        for (int i=0; i<TOTAL_CACHE_FILE_NUM; i++) {
            File file = new File(context.getCacheDir(), getFileName(i));
            if (null != file) {
                if (file.exists() && file.length() > 0) {
                    paths[i] = file.getAbsolutePath();
                }
            }
        }
        return paths;
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result without a URI changes nothing.
        if (data == null || data.getData() == null) {
            return;
        }
        Uri returnUri = data.getData();
        ContentResolver resolver = getActivity().getContentResolver();
        try {
            // Thanks to short-circuiting, saveCacheFile runs only for a slot number in range. The
            // picked image is stored at upload size, then read back from the file to build the
            // smaller preview.
            if (requestCode >= 0 && (requestCode < TOTAL_CACHE_FILE_NUM)
                    && saveCacheFile(resolver.openInputStream(returnUri), requestCode)) {
                File file = new File(getActivity().getCacheDir(), getFileName(requestCode));
                FileInputStream cacheFile = new FileInputStream(file);
                Bitmap bitmap = getResizedBitmap(cacheFile, SHOW_IMAGE_LIMIT_WIDTH);
                // If the saved file cannot be decoded, the method returns and the slot stays as it
                // was, with no message.
                if (null == bitmap) {
                    return;
                }
                FeedbackAddView current = getById(requestCode);
                if (current != null) {
                    current.showImage(bitmap);
                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        getActivity().getString(R.string.feedback_load_image_fail),
                        Toast.LENGTH_SHORT);
                TypeToastManager.showToast(toast);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(getActivity(),
                    getActivity().getString(R.string.feedback_load_image_fail), Toast.LENGTH_SHORT);
            TypeToastManager.showToast(toast);
        }
    }

    /**
     * Returns false when the image cannot be decoded; in that case the slot's old file is left as
     * it is. Otherwise it replaces the slot's file with a quality 90 JPEG. The bitmap is recycled
     * in every case because only the file is kept.
     */
    private boolean saveCacheFile(InputStream inputStream, int id) {
        Bitmap bitmap = getResizedBitmap(inputStream, UPLOAD_IMAGE_LIMIT_WIDTH);
        boolean result = false;
        if (bitmap == null) {
            return result;
        }
        deleteCurrentFile(getActivity(), id);
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(getActivity().getCacheDir(), getFileName(id));
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads the whole stream into memory, which also closes it. It then decodes only the bounds,
     * raising the sample size by one until the shorter side is at or below the limit. Example:
     * shorter side 1200, limit 600: size 1 reports 1200, size 2 reports 600, so it stops at 2.
     * Returns null for unreadable data or a failed decode.
     */
    private Bitmap getResizedBitmap(InputStream inputStream, int limitWidth) {
        byte[] data = getByteArrays(inputStream);
        if (null != data) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                int sampleSize = 1;
                options.inSampleSize = sampleSize;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                while ((options.outWidth < options.outHeight ? options.outWidth
                        : options.outHeight) > limitWidth) {
                    sampleSize += 1;
                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Cache images are removed before the superclass teardown, while getActivity() can still
        // supply the cache directory.
        deleteAllCachFiles(getActivity());
        super.onDestroy();
    }

    /**
     * Copies the stream into memory in 1 KB chunks and closes the stream whether or not reading
     * fails; returns null on a read error.
     */
    private byte[] getByteArrays(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = inputStream.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_UPLOAD_OUT_OF_TIME: {
    			// The views are reset only while the fragment is attached and visible. The failure
    			// stat is reported either way.
    			if (!isDetached() && isVisible()) {
					mProgress.setVisibility(View.GONE);
					mFeedback.setEnabled(true);
					Toast toast = Toast.makeText(getActivity(),
							getString(R.string.feedback_fail), Toast.LENGTH_SHORT);
					TypeToastManager.showToast(toast);
    			}
				reportFeedbackStat(false);
				break;
    		}
    		}
    	}
    };

    /**
     * Only EvFeedbackResult events are handled; all others are ignored.
     */
    public void onEventInUiThread(Event event) {
        if (event instanceof EvFeedbackResult) {
            onHandleFeedbackResult((EvFeedbackResult) event);
        }
    }

	private void onHandleFeedbackResult(EvFeedbackResult result) {
		// A result flagged out of time is dropped, since the timeout has already shown failure.
		// Any other result cancels the pending timeout.
		if (result.isOutOfTime()) {
			return;
		} else {
			if (mHandler != null) {
				mHandler.removeMessages(MSG_UPLOAD_OUT_OF_TIME);
			}
		}
		// The UI changes only while the fragment is visible and attached.
		if (isVisible() && getActivity() != null) {
			mProgress.setVisibility(View.GONE);
			if (result != null && !TextUtils.isEmpty(result.getFeedbackResult())) {
				JSONObject jsonRes;
				try {
					jsonRes = new JSONObject(result.getFeedbackResult());
					// Success needs a JSON field "code" equal to 0. Any other code, a missing
					// field, bad JSON or an empty result all take the failure path.
					int code = jsonRes.getInt("code");
					if (0 == code) {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.feedback_success),
								Toast.LENGTH_SHORT);
						TypeToastManager.showToast(toast);
						((FeedBackActivity) getActivity()).hideInput();
						reportFeedbackStat(true);

						getActivity().finish();
					} else {
						onFeedbackFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFeedbackFailed();
				}

			} else {
				onFeedbackFailed();
			}
		}
	}

	/** A failed upload: the failure toast, its report, and Send enabled again for a retry. */
	private void onFeedbackFailed() {
		Toast toast = Toast.makeText(getActivity(),
				getString(R.string.feedback_fail),
				Toast.LENGTH_SHORT);
		TypeToastManager.showToast(toast);
		reportFeedbackStat(false);
		if (mFeedback != null) {
			mFeedback.setEnabled(true);
		}
	}

	private void reportFeedbackStat(boolean isOk) {
	}

}
