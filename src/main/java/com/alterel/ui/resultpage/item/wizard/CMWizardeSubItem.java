/*
 * Builds and binds one card of a result-page gallery from a CMWizardModel, picking one of six
 * layouts by the model's show type. getView hands off to a getViewTypeN method. That method reuses
 * the passed view when its ViewHolder tag has the same type, or else inflates a fresh layout. It
 * then rescales sizes and margins by ZOOM, sets the title color from the click state, and fills
 * text and images through initViewTypeN. The click state is read from ServiceConfigManager at
 * construction and written back on the first button click, which also marks a report and runs the
 * model's action.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.cmlite_resultpage_content;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;

/**
 * Each instance wraps one model and owns its click flag and report object, while the view it binds
 * may be shared with other instances through convertView reuse.
 */
public class CMWizardeSubItem implements View.OnClickListener{
    /**
     * Show type values compared against CMWizardModel.getShowType; each selects a layout and a
     * getViewTypeN method, and any other value makes getView return null.
     */
    public static final int SHOW_TYPE_1 = 1;
    public static final int SHOW_TYPE_2 = 2;
    public static final int SHOW_TYPE_3 = 3;
    public static final int SHOW_TYPE_4 = 4;
    public static final int SHOW_TYPE_5 = 5;
    public static final int SHOW_TYPE_6 = 6;
    
    /**
     * Equals the number of SHOW_TYPE constants, which run from 1 to 6; keep it in step if a layout
     * is added.
     */
    public static final int SHOW_TYPE_COUNT = 6;
    
    /**
     * Reference card size; the picture sizes and most margins below are multiplied by ZOOM so a
     * layout drawn for this width fits the gallery item width.
     */
    public static final int ITEM_DEFAULT_W = DimenUtils.dp2px(302);
    public static final int ITEML_DEFAULT_H = DimenUtils.dp2px(204);
    /**
     * The 1.0f factor forces floating-point division, so a gallery item narrower than the default
     * yields a fraction rather than 0. Example: with galleryItemWidth 604 and ITEM_DEFAULT_W 906,
     * ZOOM is about 0.667, and a ONE_PICL_DEFAULT_W of 852 scales to about 568 once the int cast
     * truncates.
     */
    public static final float ZOOM = WizardsItem.galleryItemWidth / (1.0f * ITEM_DEFAULT_W);
    
    /**
     * Text sizes passed to setTextSize on every bind; unlike picture sizes and most margins, they
     * are not multiplied by ZOOM.
     */
    private static final int ITEM_DEFAULT_SECTION = DimenUtils.dpScaleH(12);
    private static final int ITEM_DEFAULT_CONTENT = DimenUtils.dpScaleH(14);
    private static final int ITEM_DEFAULT_TITLE = DimenUtils.dpScaleH(16);
    /**
     * ZOOM must stay declared above this line, because static fields are initialized in textual
     * order and this value is computed once at class load.
     */
    private static final int ITEM_DEFAULT_MARGIN = (int) (ZOOM * DimenUtils.sp2px(10));
    
    /**
     * Unscaled picture sizes per layout; each getViewTypeN multiplies them by ZOOM and truncates
     * to int before applying them.
     */
    private static final int ONE_PICL_DEFAULT_W = DimenUtils.dp2px(284);
    private static final int ONE_PICL_DEFAULT_H = DimenUtils.dp2px(124);
    private static final int ONE_PICL_TITLE_H = DimenUtils.dp2px(46);
    
    /**
     * Square picture side for type 2; ITEM_TITLE_TOP is the type 2 title's top margin and is
     * applied without ZOOM.
     */
    private static final int TWO_PICL_SIZE = DimenUtils.dp2px(96);
    private static final int ITEM_TITLE_TOP = DimenUtils.dp2px(16);
    
    private static final int THREE_PICL_DEFAULT_W = DimenUtils.dp2px(282);
    private static final int THREE_PICL_DEFAULT_H = DimenUtils.dp2px(112);
    
    private static final int FOUR_PICL_DEFAULT_SIZE = DimenUtils.dp2px(90);
    
    private static final int SIX_PICL_DEFAULT_SIZE = DimenUtils.dp2px(96);
    
    /**
     * Stays null when the constructor gets a null model; getView then returns null and _report
     * sends nothing.
     */
    private CMWizardModel mItemInfo = null;
    private Context mContext = null;
    /**
     * True once this content ID is recorded as clicked, either from stored state at construction
     * or by onClick; it decides the title color.
     */
    private boolean mIsClicked = false;

    /**
     * One holder class serves all six layouts; fields a layout lacks stay null, for example pic1
     * for type 5 and btn for every type except 6.
     */
    public static class ViewHolder{ 
        /**
         * Set to the SHOW_TYPE of the layout that was inflated, so isViewHolderAbnormal can refuse
         * a recycled view built for another type.
         */
        int type = 0;
        AppIconImageView pic1;
        AppIconImageView pic2;
        AppIconImageView pic3;
        TextView title;
        TextView content;
        TextView section;
        TextView titleBt;
        Button btn;
        RelativeLayout top;
    }

    public CMWizardeSubItem(CMWizardModel item, Context context) {
        mContext = context;
        if (item != null) {
            mItemInfo = item;
            // Restores the stored click state, so an item clicked earlier is shown with a gray
            // title when it is built again.
            mIsClicked = ServiceConfigManager.getInstanse(context).isCMWizardContentClick(mItemInfo.getContentID());
        }
    }
    
    public static int getShowTypeCount() {
        return SHOW_TYPE_COUNT;
    }
    
    /**
     * Returns null when the model is null or its show type is outside 1 to 6, so the caller
     * receives no view in those cases.
     */
    public View getView(LayoutInflater inflater, View convertView){
        View view = null;
        if (mItemInfo != null) {
            int type = mItemInfo.getShowType();
            switch (type) {
            case CMWizardeSubItem.SHOW_TYPE_1:
                view = getViewType1(inflater, convertView);
                break;
            case CMWizardeSubItem.SHOW_TYPE_2:
                view = getViewType2(inflater, convertView);
                break;
            case CMWizardeSubItem.SHOW_TYPE_3:
                view = getViewType3(inflater, convertView);
                break;
            case CMWizardeSubItem.SHOW_TYPE_4:
                view = getViewType4(inflater, convertView);
                break;
            case CMWizardeSubItem.SHOW_TYPE_5:
                view = getViewType5(inflater, convertView);
                break;
            case CMWizardeSubItem.SHOW_TYPE_6:
                view = getViewType6(inflater, convertView);
                break;
            default:
                break;
            }
        }
        return view;
    }
    
    private View getViewType1(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        // A recycled view is reused only when its tag is a holder of this same type; otherwise a
        // new layout is inflated and tagged, so a view from another type is never rebound through
        // the wrong fields.
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_1)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_1;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_1, null);
            viewHolder.pic1 = (AppIconImageView)convertView.findViewById(R.id.item_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
            viewHolder.titleBt = (TextView)convertView.findViewById(R.id.title_bt_more);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            viewHolder.top = (RelativeLayout)convertView.findViewById(R.id.top);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Sizes and margins are applied on every bind, whether the view is new or recycled.
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        DimenUtils.updateLayout(viewHolder.pic1, (int)(ONE_PICL_DEFAULT_W * ZOOM), (int)(ONE_PICL_DEFAULT_H * ZOOM)); // type1
        DimenUtils.updateLayout(viewHolder.top, -3, (int)(ONE_PICL_TITLE_H * ZOOM)); 
        DimenUtils.updateLayoutMargin(viewHolder.top, ITEM_DEFAULT_MARGIN, -3, ITEM_DEFAULT_MARGIN, -3);
        viewHolder.titleBt.setTextSize(DimenUtils.dpScaleH(14));
        DimenUtils.updateLayout(viewHolder.titleBt, (int)(DimenUtils.dp2px(68) * ZOOM),  (int)(DimenUtils.dp2px(32) * ZOOM));
        // The title color is reset on each bind because a recycled view may still carry the gray
        // of a previously clicked item.
        setTextColorByClickStatus(viewHolder);
        initViewType1(viewHolder);
        return convertView;
    }
    
    private void initViewType1(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        // The button label falls back to the wizard_new_bt string and is replaced only by a
        // non-empty model text, so null and an empty string both keep the default.
        String titleBt = MoSecurityApplication.getInstance().getString(R.string.wizard_new_bt);    
        if (!TextUtils.isEmpty(mItemInfo.getBtnText())) {
            titleBt = mItemInfo.getBtnText();
        }
        viewHolder.titleBt.setText(titleBt);
        // Only the first image URL is used; a null list or an empty URL leaves build uncalled for
        // the picture.
        ArrayList<String> list = mItemInfo.getImgList();
        if (list != null) {
            String url = list.get(0);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic1.build(url, 0, true); 
            }
        }
    }

    private View getViewType2(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_2)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_2;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_2, null);
            viewHolder.pic1 = (AppIconImageView)convertView.findViewById(R.id.item_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
            viewHolder.content = (TextView)convertView.findViewById(R.id.item_content);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        DimenUtils.updateLayout(viewHolder.pic1, (int)(TWO_PICL_SIZE * ZOOM), (int)(TWO_PICL_SIZE * ZOOM)); // type2
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        viewHolder.content.setTextSize(ITEM_DEFAULT_CONTENT);
        // Unlike the picture sizes, the title's top margin here is ITEM_TITLE_TOP with no ZOOM
        // applied.
        DimenUtils.updateLayoutMargin(viewHolder.title, ITEM_DEFAULT_MARGIN, ITEM_TITLE_TOP, ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.pic1, ITEM_DEFAULT_MARGIN, -3, ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.content, (int)(DimenUtils.dp2px(12) * ZOOM), -3, ITEM_DEFAULT_MARGIN, -3);
        setTextColorByClickStatus(viewHolder);
        initViewType2(viewHolder);
        return convertView;
    }
    
    private void initViewType2(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        viewHolder.content.setText(mItemInfo.getDetail());
        ArrayList<String> list = mItemInfo.getImgList();
        if (list != null) {
            String url = list.get(0);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic1.build(url, 0, true); 
            }
        } 
    }
    
    private View getViewType3(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_3)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_3;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_3, null);
            viewHolder.pic1 = (AppIconImageView)convertView.findViewById(R.id.item_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        DimenUtils.updateLayout(viewHolder.pic1, (int)(THREE_PICL_DEFAULT_W * ZOOM), (int)(THREE_PICL_DEFAULT_H * ZOOM)); // type3
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        // Type 3 uses ITEM_DEFAULT_MARGIN for the title's and picture's top margins as well as
        // their sides.
        DimenUtils.updateLayoutMargin(viewHolder.title, ITEM_DEFAULT_MARGIN, ITEM_DEFAULT_MARGIN, ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.pic1, ITEM_DEFAULT_MARGIN, ITEM_DEFAULT_MARGIN, -3, -3);
        setTextColorByClickStatus(viewHolder);
        initViewType3(viewHolder);
        return convertView;
    }
    
    private void initViewType3(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        ArrayList<String> list = mItemInfo.getImgList();
        if (list != null) {
            String url = list.get(0);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic1.build(url, 0, true); 
            }
        }  
    }
    
    private View getViewType4(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_4)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_4;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_4, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.pic1 = (AppIconImageView)convertView.findViewById(R.id.item_img_1);
            viewHolder.pic2 = (AppIconImageView)convertView.findViewById(R.id.item_img_2);
            viewHolder.pic3 = (AppIconImageView)convertView.findViewById(R.id.item_img_3);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        DimenUtils.updateLayout(viewHolder.pic1, (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM), (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM));
        DimenUtils.updateLayout(viewHolder.pic2, (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM), (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM));
        DimenUtils.updateLayout(viewHolder.pic3, (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM), (int)(FOUR_PICL_DEFAULT_SIZE * ZOOM));
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        // The type 4 title's top margin is dp2px(16) without ZOOM, while types 5 and 6 scale the
        // same value by ZOOM.
        DimenUtils.updateLayoutMargin(viewHolder.title, ITEM_DEFAULT_MARGIN, DimenUtils.dp2px(16), ITEM_DEFAULT_MARGIN, -3);
        setTextColorByClickStatus(viewHolder);
        initViewType4(viewHolder);
        return convertView;
    }
    
    private void initViewType4(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        ArrayList<String> list = mItemInfo.getImgList();
        if (list != null) {
            // Reads the first three image URLs in order into pic1, pic2 and pic3; each empty URL
            // skips just that picture, while a null list skips all three.
            String url = list.get(0);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic1.build(url, 0, true); 
            }
            url = list.get(1);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic2.build(url, 0, true); 
            }
            url = list.get(2);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic3.build(url, 0, true); 
            }
        }   
    }
    
    private View getViewType5(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_5)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_5;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_5, null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
            viewHolder.content = (TextView)convertView.findViewById(R.id.item_content);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Type 5 has no pictures, so only text sizes and margins are adjusted.
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.content.setTextSize(ITEM_DEFAULT_CONTENT);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        DimenUtils.updateLayoutMargin(viewHolder.title, ITEM_DEFAULT_MARGIN, (int)(DimenUtils.dp2px(16) * ZOOM) , ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.content, -3, (int)(DimenUtils.dp2px(7) * ZOOM), ITEM_DEFAULT_MARGIN, -3);
        setTextColorByClickStatus(viewHolder);
        initViewType5(viewHolder);
        return convertView;
    }
    
    private void initViewType5(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        viewHolder.content.setText(mItemInfo.getDetail());
    }
    
    private View getViewType6(LayoutInflater inflater, View convertView){
        ViewHolder viewHolder = null;
        if (convertView == null || isViewHolderAbnormal(convertView, SHOW_TYPE_6)) {
            viewHolder = new ViewHolder();
            viewHolder.type = SHOW_TYPE_6;
            convertView = inflater.inflate(R.layout.adapter_cm_knowledge_sub_item_6, null);
            viewHolder.pic1 = (AppIconImageView)convertView.findViewById(R.id.item_img);
            viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
            viewHolder.content = (TextView)convertView.findViewById(R.id.item_content);
            viewHolder.section = (TextView)convertView.findViewById(R.id.item_section);
            viewHolder.btn = (Button)convertView.findViewById(R.id.item_button);
            // Only the type 6 layout wires a click listener, and it is rewired on every bind. The
            // button's tag is the holder, so onClick can reach the title.
            viewHolder.btn.setOnClickListener(this);
            viewHolder.btn.setTag(viewHolder);
            convertView.setTag(viewHolder);
        }else{ 
            viewHolder = (ViewHolder)convertView.getTag();
            // This instance is set again as the listener because the recycled button may still
            // point at the item that bound it before.
            viewHolder.btn.setOnClickListener(this);
        }
        DimenUtils.updateLayout(viewHolder.pic1, (int)(SIX_PICL_DEFAULT_SIZE * ZOOM), (int)(SIX_PICL_DEFAULT_SIZE * ZOOM)); // type6
        DimenUtils.updateLayout(viewHolder.btn, (int)(DimenUtils.dp2px(68) * ZOOM),  (int)(DimenUtils.dp2px(32) * ZOOM));
        viewHolder.btn.setTextSize(DimenUtils.dpScaleH(14));
        viewHolder.section.setTextSize(ITEM_DEFAULT_SECTION);
        viewHolder.content.setTextSize(ITEM_DEFAULT_CONTENT);
        viewHolder.title.setTextSize(ITEM_DEFAULT_TITLE);
        DimenUtils.updateLayoutMargin(viewHolder.title, ITEM_DEFAULT_MARGIN,  (int)(DimenUtils.dp2px(16)* ZOOM), ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.content, (int)(DimenUtils.dp2px(12)* ZOOM), -3, ITEM_DEFAULT_MARGIN, -3);
        DimenUtils.updateLayoutMargin(viewHolder.btn, (int)(DimenUtils.dp2px(12)* ZOOM), -3, -3, -3);
        DimenUtils.updateLayoutMargin(viewHolder.pic1, ITEM_DEFAULT_MARGIN, (int)(DimenUtils.dp2px(12)* ZOOM), -3, -3);
        setTextColorByClickStatus(viewHolder);
        initViewType6(viewHolder);
        return convertView;
    }
    
    private void initViewType6(ViewHolder viewHolder) {
        viewHolder.title.setText(mItemInfo.getTitle());
        viewHolder.section.setText(mItemInfo.getSection());
        viewHolder.content.setText(mItemInfo.getDetail());
        // Unlike type 1, the button text has no fallback and is set straight from the model.
        viewHolder.btn.setText(mItemInfo.getBtnText());
        ArrayList<String> list = mItemInfo.getImgList();
        if (list != null) {
            String url = list.get(0);
            if (!TextUtils.isEmpty(url)) {
                viewHolder.pic1.build(url, 0, true); 
            }
        } 
    }

    @Override
    public void onClick(View view) {
        // addCMWizardContentClick is called at most once per instance; later clicks only recolor
        // and run the action.
        if (!mIsClicked) {
            mIsClicked = true;
            ServiceConfigManager.getInstanse(mContext).addCMWizardContentClick(mItemInfo.getContentID());
        }
        // The tag is the holder set in getViewType6; the title is grayed here at once because
        // setTextColorByClickStatus otherwise runs only on the next bind.
        ViewHolder viewholder = (ViewHolder)view.getTag();
        if(viewholder != null){
            viewholder.title.setTextColor(mContext.getResources()
                    .getColorStateList(R.color.cm_wizard_gray));
        }
        // Runs after the click state is stored, so the action starts with the item already marked
        // as clicked.
        doAction();
    }
    
    private void setTextColorByClickStatus(ViewHolder viewHolder){
        if (viewHolder != null) {
            if (mIsClicked) {
                viewHolder.title.setTextColor(mContext.getResources()
                        .getColorStateList(R.color.cm_wizard_gray));
            } else {
                viewHolder.title.setTextColor(mContext.getResources()
                        .getColorStateList(R.color.cm_wizard_black));
            }
        }
    }
    
    /**
     * Marks the report as a click before handing the model to a new CMWizardActionMgr, which runs
     * the action with this instance's context.
     */
    public void doAction() {
        _click();
        CMWizardActionMgr mgr = new CMWizardActionMgr(mItemInfo);
        mgr.doAction(mContext);
    }
    
    /**
     * Created lazily by _show or _click and shared between them; it stays null until one of them
     * runs.
     */
    cmlite_resultpage_content report;
    
    /**
     * Sets op to 1 unless report.type() returns 2; it creates the report first if neither this nor
     * _click has run.
     */
    public void _show() {
        if (report == null) {
            report = new cmlite_resultpage_content();
        }
        if (report.type() != 2)
            report.op(1);    
    }

    /**
     * Sets op to 2 with no condition, creating the report if needed.
     */
    private void _click() {
        if (report == null) {
            report = new cmlite_resultpage_content();
        }
        report.op(2);
    }

    /**
     * Sends nothing until _show or _click has created the report, or while the model is null;
     * otherwise it fills in the position and content ID before sending.
     */
    public void _report(int posid) {
        if (report != null && mItemInfo != null) {
            report.posid(posid);
            report.contendid(mItemInfo.getContentID());
            report.report();
        }
    }
    
    /**
     * Returns true when the view has no holder tag or one for a different show type, which tells
     * the caller to inflate a fresh layout.
     */
    protected boolean isViewHolderAbnormal(View view, int type) {
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {  
            return true;  
        } 
        if(holder.type != type){
            return true;
        }
        return false;
    }
}
