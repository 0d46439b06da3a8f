/*
 * Runs the action described by a CMWizardModel. doAction reads the model's action type and
 * dispatches to one handler. Each handler reads string parameters from the model's action
 * parameter map through getValue. The handlers open a function page through CMWizardFuncJumper,
 * start MarketAppWebActivity with a url and share data, open an app by package name, or open a url
 * in a browser. The boolean result reports whether an action was dispatched.
 */
package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.app.market.activity.MarketAppWebActivity;

import java.util.HashMap;
import java.util.Map;

public class CMWizardActionMgr {
    // 行为类型 1=跳转功能界面
    public static final int ACTION_TYPE_JUMP_FUNCTION = 1;
    // 行为类型 2=跳去详情页
    public static final int ACTION_TYPE_JUMP_DETAILPAGE = 2;
    // 行为类型 3=打开应用
    public static final int ACTION_TYPE_JUMP_APPLICATION = 3;
    // 行为类型 4=播放视频
    public static final int ACTION_TYPE_PLAY_VIDEO = 4;
    // 行为类型 5=打开网页
    public static final int ACTION_TYPE_OPEN_URL_USE_BROWSER = 5;
    // 行为类型 6=分享
    public static final int ACTION_TYPE_SHARE = 6;
    
    /**
     * Set once in the constructor and possibly null; doAction checks it before any handler runs.
     */
    private CMWizardModel mItemInfo = null;
    public CMWizardActionMgr(final CMWizardModel iteminfo){
        mItemInfo = iteminfo;
    }
    
    
    /**
     * Returns false for a null context or model and for any type outside 1–5; ACTION_TYPE_SHARE
     * (6) falls to default. Type 1 returns the jumper's result, while the other handlers return
     * true without checking whether anything opened.
     */
    public boolean doAction(Context ct){
        if( null==mItemInfo || null== ct){
            return false;
        }
        boolean bRet = false;
        
        int nActId = mItemInfo.getActionType();
        switch(nActId){
        case ACTION_TYPE_JUMP_FUNCTION:{// 跳转功能界面
            bRet =doJumpFunction(ct);
            }
            break;
        case ACTION_TYPE_JUMP_DETAILPAGE:{// 跳转到网页
            bRet =doJumpDetailPage(ct);
            }
            break;
        case ACTION_TYPE_JUMP_APPLICATION:{// 打开应用
            bRet =doJumpAppliction(ct);
            }
            break;
        case ACTION_TYPE_PLAY_VIDEO:{
            bRet =doPlayVideo(ct);
            }
            break;
        case ACTION_TYPE_OPEN_URL_USE_BROWSER:{// 打开网页
            bRet = openUrl(ct);
            }
            break;
        default:
            break;
        }
        return bRet;
    }
    
    /**
     * A missing map, a missing key, or a null or empty value all become "", so handlers never get
     * null; e.g. a map without "url" yields "".
     */
    private String getValue(String Key){
        Map<String, String> actionParamList = mItemInfo.getActionParamMap();
        
        String ret =  null;
        if(actionParamList != null){
        	ret = actionParamList.get(Key);
        }
        if(TextUtils.isEmpty(ret)){
        	ret = "";
        }
        
        return ret;
    }
    
    private boolean doJumpFunction(Context ct){
        if(null!=mItemInfo){
            String strfunctionID = (String)getValue("functionID");
            // functionID must hold a decimal integer; otherwise, including on the "" returned for a
            // missing key, no page is opened and false is returned.
            final int nfunctionID;
            try {
                nfunctionID = Integer.valueOf(strfunctionID);
            } catch (NumberFormatException e) {
                return false;
            }
            // 跳转的功能界面可能需要一些额外的数据，由前端传递过来就行。
            HashMap<String, String> param = null;
            // Only function 301 gets extra data: the sortTypeID value, possibly "", is forwarded
            // under the key "sortType". Every other id passes a null map.
            if(301 == nfunctionID){
                String tempString = (String)getValue("sortTypeID");
                param = new HashMap<String, String>();
                param.put("sortType", tempString);
            }
            return CMWizardFuncJumper.jumpFunctionPage(ct, nfunctionID, param);
        }
        return false;
    }
    private boolean doJumpDetailPage(Context ct){
        if(null!=mItemInfo){
            // The page title is the cm_knowledge string resource, and the model's title goes last.
            // Share text and picture url may be "" when absent.
            MarketAppWebActivity.startActivityForCMKnowledge(
                    ct,
                    (String)getValue("url"),
                    ct.getString(R.string.cm_knowledge),
                    (String)getValue("shareText"),
                    (String)getValue("sharePicUrl"),
                    mItemInfo.getTitle());
        }
        return true;
    }
    
    private boolean doJumpAppliction(Context ct){
        if(null!=mItemInfo){
            // Passed on as is, even when it is "" because pkgName is missing.
            String packageName = (String)getValue("pkgName");
            
            Commons.openApp(ct, packageName);
        }
        
        return true;
    }
    private boolean doPlayVideo(Context ct){
        if(null!=mItemInfo){
            
        }
        return true;
    }
    
    private boolean openUrl(Context ct){
        // The url is "" when missing; true is returned regardless of what the browser call does.
        Commons.openUriByWebBrowser(ct,(String)getValue("url"));
        return true;
    }
    
}
