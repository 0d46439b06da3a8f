/*
 * Composes up to four images, given as file paths, into one square bitmap of the given width,
 * drawn over a background drawable. LoadBitmap keeps at most the first four paths and derives the
 * gap and tile size from the width. LoadBmpIntern then decodes each path, scales it into the slot
 * returned by getDstRect and recycles the decoded copy. One image fills the square, two sit side
 * by side and are centred vertically, three form one centred tile above two, and four form a 2×2
 * grid.
 */
package com.alterel.func.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.alterel.boost.R;
import com.alterel.util.BitmapUtil;

public class GridBitmapLoader {
    /**
     * Tile size and gap are set by LoadBitmap, which must run before getDstRect reads them.
     */
    private float mIconWidth = 0.0f;
    private float mIconSpace = 0.0f;
    //自定义size
    private int mViewWidth = 0;
    private Paint mBitmapPaint;
    private String[] mImagePaths;

    public GridBitmapLoader(String[] imagePaths, int width) {
        mImagePaths = imagePaths;
        mViewWidth = width;
        mBitmapPaint = new Paint();
        mBitmapPaint.setStrokeWidth(20);
    }

    /**
     * Returns null when the path array is null or empty.
     */
    public Bitmap LoadBitmap(Context c) {
        Bitmap gridBitmap = null;
        if(mImagePaths != null && mImagePaths.length != 0) {
            int length = mImagePaths.length <= 4 ? mImagePaths.length : 4;
            String[] imagePaths = new String[length];
            for(int i = 0; i < imagePaths.length; i++) {
                imagePaths[i] = mImagePaths[i];
            }
            // The integer division happens before conversion to float. Width 150 gives a gap of 10
            // and tiles of (150 − 30) / 2 = 60; width 100 gives a gap of 6.
            mIconSpace = mViewWidth/ 15;
            if(imagePaths.length == 1) {
                mIconWidth = mViewWidth;
            } else {
                // Two tiles plus three gaps (left, middle, right) span the full width.
                mIconWidth= (mViewWidth- mIconSpace* 3)/ 2;
            }
            gridBitmap = this.LoadBmpIntern(c, imagePaths);
        }
        return gridBitmap;
    }

    public Bitmap getScaleBitmap(String path) {
        return BitmapUtil.decodeBitmap(path, mViewWidth, mViewWidth);
    }
        
    /**
     * With width 150 and two images, the lefts are 10 and 80 and the top is (150 − 60) / 2 = 45.
     * With three images, the first tile sits at left 45, top 10, and the others at top 80, left 10
     * and 80.
     */
    private RectF getDstRect(int position, int imageLength) {
        RectF dstRect = null;
        if(imageLength== 1) {
            dstRect =new RectF(0, 0, mViewWidth, mViewWidth);
        } else if(imageLength== 2) {
            float left = mIconSpace+ (position* (mIconWidth+ mIconSpace));
            float top = (mViewWidth- mIconWidth)/ 2;;
            dstRect =new RectF(left, top, left+ mIconWidth, top+ mIconWidth);
        } else if(imageLength== 3) {
            if(position== 0) {
                float left = (mViewWidth - mIconWidth) / 2;
                float top = mIconSpace;
                dstRect = new RectF(left, top, left + mIconWidth,
                             top + mIconWidth);
            } else {
                float left = mIconSpace+ ((position- 1)* (mIconWidth+mIconSpace));
                float top = mIconSpace+ (mIconSpace+ mIconWidth);
                dstRect =new RectF(left, top, left+ mIconWidth, top+ mIconWidth);
            }
        } else {
            // position % 2 picks the column and position / 2 the row, so with width 150, position
            // 3 lands at left 80, top 80.
            float left = mIconSpace+ position% 2* (mIconWidth + mIconSpace);
            float top = mIconSpace+ position/ 2* (mIconWidth+ mIconSpace);
            dstRect =new RectF(left, top, left+ mIconWidth, top+ mIconWidth);
        }
        return dstRect;
    }
    
    private Rect dstBGRect() {
        return new Rect(0, 0, mViewWidth, mViewWidth);
    }

    private Rect srcRect(Bitmap b) {
        return new Rect(0, 0, b.getWidth(), b.getHeight());
    }
    
    private Bitmap LoadBmpIntern(Context c, String[] paths) {
        Bitmap decodeBm;
        Bitmap gridBmp = Bitmap.createBitmap(mViewWidth, mViewWidth,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gridBmp);
        // 画背景
        Resources resources = c.getResources();
        // The cast requires the background resource to load as a BitmapDrawable; any other
        // drawable type throws ClassCastException.
        BitmapDrawable backGround = (BitmapDrawable) resources
                .getDrawable(R.drawable.icon_view_background);
        canvas.drawBitmap(backGround.getBitmap(), 
                srcRect(backGround.getBitmap()), dstBGRect(), null);

        for(int i = 0; i < paths.length; i++) {
            String path = paths[i];
            decodeBm = getScaleBitmap(path);
            // A path that fails to decode leaves its slot showing the background.
            if (decodeBm != null) {
                canvas.drawBitmap(decodeBm, srcRect(decodeBm),
                        getDstRect(i, paths.length), null);
                // The decoded bitmap is already copied into gridBmp, so it can be recycled
                // immediately.
                decodeBm.recycle();
            }
        }
        return gridBmp;
    }
}
