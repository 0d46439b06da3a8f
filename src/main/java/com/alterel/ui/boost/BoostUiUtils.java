/*
 * Picks the display level and text colour for the boost page's memory and CPU rows, builds the CPU
 * row's content text, and gathers a summary for use outside the page. The level comes from
 * getMemoryIconBgLevel or getCpuIconBgLevel and is one of three ColorGradual levels.
 * getCpuItemText feeds that level to getColorHtmlString, which wraps the temperature in an HTML
 * font tag coloured by getTextColorByLevel. fortmatString then places the result into a string
 * resource. getBoostResultForOutside reads the CPU temperature and two abnormal-app sources into a
 * ResultHelper.BoostResultForOutside.
 */
package com.alterel.ui.boost;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.util.ColorGradual;

import java.util.ArrayList;
import java.util.List;

/**
 * summary: 显示数字的颜色等级
 */
public class BoostUiUtils {
    /**
     * Each constant is the HTML colour string returned for one ColorGradual level; the colour is
     * placed inside a font tag's color attribute.
     */
    private static final String SIZE_COLOR_BLUE = "#2c64d9";
    private static final String SIZE_COLLOR_YELLOW = "#ed6c1f";
    private static final String SIZE_COLLOR_RED = "#dc4137";
    /**
     * Any level other than the yellow and red ones, including unknown values, returns the blue
     * string.
     */
    public static String getTextColorByLevel(int level) {
        String textColor = SIZE_COLOR_BLUE;
        if (level == ColorGradual.BG_LEVEL_PERFECT_BLUE) {
            textColor = SIZE_COLOR_BLUE;
        } else if (level == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW) {
            textColor = SIZE_COLLOR_YELLOW;
        } else if (level == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED) {
            textColor = SIZE_COLLOR_RED;
        }
        return textColor;
    }

    /**
     * When there is nothing to clean the level is blue whatever the percent. Otherwise percent 95
     * gives red, 75 gives yellow and 50 stays blue, because the checks run from the highest
     * threshold down.
     */
    public static int getMemoryIconBgLevel(int percent, boolean hasMemoryToClean) {
        int level = ColorGradual.BG_LEVEL_PERFECT_BLUE;
        if(!hasMemoryToClean) {//可清理内存为0时，用户已经对内存进行了优化，显示完美状态，仅仅内存是这样
            level = ColorGradual.BG_LEVEL_PERFECT_BLUE;
        } else {
            if(percent >= 90) {
                level = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
            }else if(percent >= 60) {
                level = ColorGradual.BG_LEVEL_ABNORMAL_YELLOW;
            }
        }
        return level;
    }

    /**
     * Memory counts as cleanable when MemoryLastCleanHelper reports a current cleaned size above
     * zero; the decision then goes to the two-argument overload.
     */
    public static int getMemoryIconBgLevel(int percent) {
        boolean hasMemoryToClean = MemoryLastCleanHelper.getInst().getCurrentCleanedSize() > 0;
        return getMemoryIconBgLevel(percent, hasMemoryToClean);
    }

    /**
     * The type codes listed in the switch map to red or yellow; every other code, including
     * unlisted ones, stays blue.
     */
    public static int getCpuIconBgLevel(int type) {
        int level = ColorGradual.BG_LEVEL_PERFECT_BLUE;
                switch (type) {
                    case 7:
                    case 8:
                    case 16:
                    case 20:
                        level = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
                        break;
                    case 10:
                    case 12:
                    case 19:
                        level = ColorGradual.BG_LEVEL_ABNORMAL_YELLOW;
                        break;
                }
        return level;
    }

    /**
     * The string resource is chosen by level and by whether a temperature above zero is known.
     * With no temperature, both the red and the yellow level use the same no_temp_high text. A
     * blue level with a temperature is highlighted only when hasCheckOut is true; otherwise it is
     * plain formatted text. For example, type 10 gives yellow, so a temperature uses
     * boost_cpu_item_content_middle.
     */
    public String getCpuItemText(Context context, int temp, int type, boolean hasCheckOut) {
        String str = "";
        // Type 14 skips getCpuIconBgLevel entirely, so its text is never coloured.
        if(type == 14) {//降温时，内容文字不区分等级
            if(temp > 0) {
                str = fortmatString(context, R.string.boost_cpu_item_cooling, WeatherUtils.getTemperatureString(temp, false));
            }else {
                str = context.getResources().getString(R.string.boost_cpu_no_temp_normal);
            }
        }else {
            // The coloured branches highlight the unit-aware text from
            // WeatherUtils.getTemperatureString.
            int level = BoostUiUtils.getCpuIconBgLevel(type);
            if(level == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED) {
                if(temp > 0) {
                    str = getColorHtmlString(context, R.string.boost_cpu_item_content_high, WeatherUtils.getTemperatureString(temp, false), "", level);
                }else {
                    str = context.getResources().getString(R.string.boost_cpu_no_temp_high);
                }
            }else if(level == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW) {
                if(temp > 0) {
                    str = getColorHtmlString(context, R.string.boost_cpu_item_content_middle, WeatherUtils.getTemperatureString(temp, false), "", level);
                }else {
                    str = context.getResources().getString(R.string.boost_cpu_no_temp_high);
                }
            }else {
                if(temp > 0) {
                    if(hasCheckOut) {
                        str = getColorHtmlString(context, R.string.boost_cpu_item_content, WeatherUtils.getTemperatureString(temp, false), "", level);
                    }else {
                        str = fortmatString(context, R.string.boost_cpu_item_content, WeatherUtils.getTemperatureString(temp, false));

                    }
                }else {
                    str = context.getResources().getString(R.string.boost_cpu_no_temp_normal);
                }

            }

        }

        return str;
    }

    /**
     * If the resource has no matching format specifiers and String.format throws, the raw resource
     * string is returned unformatted.
     */
    public String fortmatString(Context context, int resId, Object ... args) {
        String str = "";
        try{
            String strFormat = context.getResources().getString(resId);
            str = String.format(strFormat, args);
        }catch (Exception e) {
            str = context.getResources().getString(resId);
        }
       return str;
    }

    /**
     * The HTML fragment shows first in bold, enlarged and in the level colour, with last appended
     * after it. The whole fragment becomes the single argument of the resource format. If building
     * it throws, the resource is formatted with an empty string instead.
     */
    public String getColorHtmlString(Context context, int resId , String first, String last , int level) {
        String str = "";
        try{
            String strFormat = "<b><big><font color='";
            strFormat += getTextColorByLevel(level);
            strFormat += "'>%s</font></big></b>%s";
            str = String.format(strFormat, first, last);
        }catch (Exception e) {
        }
        return fortmatString(context, resId, str);

    }

    /**
     * Each field of the result is filled independently, so an empty abnormal source just
     * contributes nothing.
     */
    public static ResultHelper.BoostResultForOutside getBoostResultForOutside(Context context) {
        ResultHelper.BoostResultForOutside res = new ResultHelper.BoostResultForOutside();
        float[] temp = CpuUiUtils.getCpuTemperature(true);
        // Only a two-element reading is used, and the second value is taken. It is rounded half
        // up, so 36.6 becomes 37.
        if(temp != null && temp.length == 2 ) {
            res.mTempCurrent = (int)(temp[1] + 0.5f);
        }
        res.mIsTempAbnormal = CpuUiUtils.isCpuTemperatureAbnoraml(temp);

        // CPU-abnormal package names come first in the list, followed by frequent-start names.
        // Entries with a null model or an empty package name are skipped, and a package found in
        // both sources appears twice.
        List<CpuAbnormalTotalModel> listAb = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList();
        List<String> listPkg = new ArrayList<String>();
        if (listAb != null && listAb.size() > 0) {
            for (CpuAbnormalTotalModel item :  listAb){
                if (item != null && item.getAbnoramlApp() != null && !TextUtils.isEmpty(item.getAbnoramlApp().pkgName)) {
                    listPkg.add(item.getAbnoramlApp().pkgName);
                }
            }
        }

        List<FreqStartApp> listahHeavyFreqApp = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);//获取内存中的异常时候的频繁唤醒信息
        if (listahHeavyFreqApp != null && listahHeavyFreqApp.size() > 0) {
            for (FreqStartApp freqStartApp : listahHeavyFreqApp){
                if (freqStartApp != null && !TextUtils.isEmpty(freqStartApp.pkgName)){
                    listPkg.add(freqStartApp.pkgName);
                }
            }
        }
        res.mLaggingList = listPkg;
        return res;
    }
}
