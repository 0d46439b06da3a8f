/*
 * Finds a file that exposes the CPU temperature and reads it as degrees Celsius. init runs a
 * one-time discovery: it first rechecks sensor paths cached through SpUtil. Failing that, it
 * parses thermald config files for sensor type names and scans thermal directories for zones whose
 * type file matches, then tries a fixed direct path and finally a directory from the policy. The
 * result is kept in mCpuTempModel, which getCpuThermalInfo() rereads on every call, so init must
 * run first. All raw readings go through getFloat2, and all file reads go through getFileInfo.
 */
package com.alterel.cpu.temp.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.alterel.cpu.temp.dep.ICpuTempHelper;
import com.alterel.cpu.temp.model.CpuTempModel;
import com.alterel.cpu.temp.model.Temperature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold the discovery result between calls, so one initialised instance should be reused
 * rather than rebuilt for each reading.
 */
public class CpuTemperatureUtil {
    /**
     * Built in init from the helper; its getTempPath() is the last directory parseThermalFile
     * scans when every earlier source found nothing.
     */
    private SpecifiedPolicy mSpecifidPolicy;

    /**
     * Candidate files read by getCpuInfoByDirectPath, consulted only when neither thermal
     * directory yields a zone.
     */
    private String[] mCpuTempPath = {
            new String(Constants.mCpuTempPath[9]),
    };

    /**
     * Listed for thermald config files; names are appended to this string without a separator, so
     * it must end with one to form valid paths.
     */
    private static String mCpuConfigPathParent = new String(Constants.mByteCpuConfigPathParent);
    /**
     * First directory scanned by parseThermalFile; mCpuThermalPathParent2 is scanned only when
     * this one yields no zones.
     */
    private static String mCpuThermalPathParent = new String(Constants.mByteCpuThermalPathParent);
    private static String mCpuThermalPathParent2 = new String(Constants.mByteCpuThermalPathParent2);
    private static String mCpuThermalPathParent3 = new String(Constants.mByteCpuThermalPathParent3);

    /**
     * Board names (ro.board.platform) for which a zone whose type contains mMsmType is accepted in
     * the heuristic pass; matched by whole-string equality, ignoring case.
     */
    private final String[] mMsmModels = {
            new String(Constants.mMsmModels[0]),
            new String(Constants.mMsmModels[1]),
            new String(Constants.mMsmModels[2]),
            new String(Constants.mMsmModels[3]),
            new String(Constants.mMsmModels[4]),
            new String(Constants.mMsmModels[5]),
            new String(Constants.mMsmModels[6]),
            new String(Constants.mMsmModels[7]),
            new String(Constants.mMsmModels[8]),
            new String(Constants.mMsmModels[9]),
            new String(Constants.mMsmModels[10]),
            new String(Constants.mMsmModels[11]),
    };

    private final String mMsmType = new String(Constants.mMsmType);

    /**
     * Substrings that make a zone type acceptable in the heuristic pass on any board, compared
     * ignoring case.
     */
    private final String[] mOtherType = {
            new String(Constants.mOtherType[0]),
            new String(Constants.mOtherType[1]),
    };

    /**
     * Substrings accepted in the heuristic pass only when the board is exactly "tegra", ignoring
     * case.
     */
    private final String[] mTegraType = {
            new String(Constants.mTegraType[0]),
            new String(Constants.mTegraType[1]),
            new String(Constants.mTegraType[2]),
            new String(Constants.mTegraType[3]),
    };

    /**
     * Compared with the lower-cased board using equals, so it matches only if stored in lower
     * case.
     */
    private final String mMrvlBoard = new String(Constants.mMrvlBoard);

    /**
     * Product models (ro.product.model), matched exactly ignoring case; with mMrvlBoard they
     * select the special branch at the start of getCpuThermalInfo().
     */
    private final String[] mMrvlModels = {
            new String(Constants.mMrvlExclusionModels[0]),
            new String(Constants.mMrvlExclusionModels[1]),
            new String(Constants.mMrvlExclusionModels[2]),
            new String(Constants.mMrvlExclusionModels[3]),
            new String(Constants.mMrvlExclusionModels[4]),
            new String(Constants.mMrvlExclusionModels[5]),
            new String(Constants.mMrvlExclusionModels[6]),
            new String(Constants.mMrvlExclusionModels[7]),
            new String(Constants.mMrvlExclusionModels[8]),
            new String(Constants.mMrvlExclusionModels[9]),
            new String(Constants.mMrvlExclusionModels[10]),
            new String(Constants.mMrvlExclusionModels[11]),
            new String(Constants.mMrvlExclusionModels[12]),
            new String(Constants.mMrvlExclusionModels[13]),
            new String(Constants.mMrvlExclusionModels[14]),
            new String(Constants.mMrvlExclusionModels[15]),
            new String(Constants.mMrvlExclusionModels[16]),
            new String(Constants.mMrvlExclusionModels[17]),
            new String(Constants.mMrvlExclusionModels[18]),
            new String(Constants.mMrvlExclusionModels[19]),
            new String(Constants.mMrvlExclusionModels[20]),
            new String(Constants.mMrvlExclusionModels[21]),
            new String(Constants.mMrvlExclusionModels[22]),
            new String(Constants.mMrvlExclusionModels[23]),
            new String(Constants.mMrvlExclusionModels[24]),
            new String(Constants.mMrvlExclusionModels[25]),
            new String(Constants.mMrvlExclusionModels[26]),
            new String(Constants.mMrvlExclusionModels[27]),
            new String(Constants.mMrvlExclusionModels[28]),
            new String(Constants.mMrvlExclusionModels[29]),
            new String(Constants.mMrvlExclusionModels[30]),
    };


    /**
     * Entries of the form type=model read by isExclusionTypeAndModel; entries without "=" or not
     * splitting into exactly two parts are skipped.
     */
    private final String[] mExclusionModelType = {
            new String(Constants.mExclusionModelType[0]),
            new String(Constants.mExclusionModelType[1]),
    };

    /**
     * Fallback config files, used only when the directory listing finds no matching name; each is
     * kept only if it exists and is readable.
     */
    private static String[] mCpuConfigPath = {
            new String(Constants.mByteCpuConfigPath[0]),
            new String(Constants.mByteCpuConfigPath[1]),
            new String(Constants.mByteCpuConfigPath[2]),
            new String(Constants.mByteCpuConfigPath[3]),
            new String(Constants.mByteCpuConfigPath[4]),
            new String(Constants.mByteCpuConfigPath[5]),
            new String(Constants.mByteCpuConfigPath[6]),
            new String(Constants.mByteCpuConfigPath[7]),
            new String(Constants.mByteCpuConfigPath[8]),
            new String(Constants.mByteCpuConfigPath[9]),
            new String(Constants.mByteCpuConfigPath[10]),
            new String(Constants.mByteCpuConfigPath[11]),
            new String(Constants.mByteCpuConfigPath[12]),
            new String(Constants.mByteCpuConfigPath[13]),
            new String(Constants.mByteCpuConfigPath[14]),
    };

    /**
     * getFileInfo treats any byte below ASCII_SPACE other than CR and LF as marking non-text
     * content.
     */
    private static final int ASCII_CR = 13;
    private static final int ASCII_LF = 10;

    private static final int ASCII_SPACE = 32;

    /**
     * Filled by init and reused by getCpuThermalInfo(), which updates the temperatures of its
     * entries in place.
     */
    private CpuTempModel mCpuTempModel;

    /**
     * Receives unexpected read exceptions from getFileInfo.
     */
    private ICpuTempHelper mCpuTempHelper;

    /**
     * The policy is created before discovery because discovery's last fallback reads
     * mSpecifidPolicy; the helper is stored only after discovery, so on a first init, read errors
     * during discovery are not passed to it.
     */
    public void init(Context context, ICpuTempHelper helper) {
        mSpecifidPolicy = new SpecifiedPolicy(helper);
        mCpuTempModel = getCpuThermalInfo(context);
        mCpuTempHelper = helper;
    }

    /**
     * Returns a fresh copy of the first sensor that reads a positive value now. Cached zones are
     * tried in order before the direct-path entry. If no file reads, the result is a new
     * Temperature with no fields set here.
     */
    public Temperature getCpuThermalInfo() {
        Temperature temperature = new Temperature();
        String board = getBoardInfo();
        String model = getModelInfo();

        boolean isMrvlHandle = false;
        // Handle Mrvl first
        if (isInExclusionModel(model, mMrvlModels) && board.toLowerCase().equals(mMrvlBoard)) {
            isMrvlHandle = true;
        }
        if (isMrvlHandle) {
            // The zone list takes priority; mCurrentTemp is checked only when the list is null or
            // empty.
            if (null != mCpuTempModel.mTempList && mCpuTempModel.mTempList.size() > 0) {
                for (Temperature temp : mCpuTempModel.mTempList) {
                    // The stored value is truncated to int before comparison; the matching cached
                    // object itself is returned with mTemp set to -1, not a copy.
                    if (Constants.MRVL_INVALID_TEMP == (int)temp.mTemp) {
                        temp.mTemp = -1;
                        return temp;
                    }
                }
            } else if (null != mCpuTempModel.mCurrentTemp) {
                if (Constants.MRVL_INVALID_TEMP == (int)mCpuTempModel.mCurrentTemp.mTemp) {
                    mCpuTempModel.mCurrentTemp.mTemp = -1;
                    return mCpuTempModel.mCurrentTemp;
                }
            }
        }

        if (null != mCpuTempModel) {
            if (null != mCpuTempModel.mTempList && mCpuTempModel.mTempList.size() > 0) {
                for (Temperature pathModel : mCpuTempModel.mTempList) {
                    // flushTemperture rereads the file and overwrites pathModel.mTemp only on a
                    // positive reading, so a failed read leaves the previous value but skips this
                    // entry.
                    if (flushTemperture(pathModel)) {
                        if (null != pathModel && pathModel.mTemp > 0) {
                            temperature.copyFrom(pathModel);
                            return temperature;
                        }
                    }
                }
            }

            // mCurrentTemp is set only when discovery found no zones, from the direct path.
            if(null != mCpuTempModel.mCurrentTemp) {
                if (flushTemperture(mCpuTempModel.mCurrentTemp)) {
                    temperature.copyFrom(mCpuTempModel.mCurrentTemp);
                    return temperature;
                }
            }
        }
        return temperature;
    }

    /**
     * Reads the file at mTempPath, parses it as a float and normalises it with getFloat2. Example:
     * "45000" becomes 45.0 and is stored with true returned. Empty text, unparsable text, zero and
     * negative results leave mTemp unchanged and return false.
     */
    private boolean flushTemperture(Temperature temperature) {
        boolean isSucess = false;
        String temp = getFileInfo(temperature.mTempPath);
        if (!TextUtils.isEmpty(temp)) {
            try {
                float temTmp = Float.parseFloat(temp);
                temTmp = getFloat2(temperature, temTmp);
                if (temTmp > 0) {
                    isSucess = true;
                    temperature.mTemp = temTmp;
                }
            } catch (Exception e) {
            }
        }
        return isSucess;
    }

    /**
     * Builds the sensor model in up to five stages and stops at the first that finds anything:
     * cached paths, the first thermal directory, the second thermal directory, the direct path,
     * and then the policy directory. Each stage that yields zones saves them through SpUtil so the
     * next discovery starts from the cache.
     */
    private CpuTempModel getCpuThermalInfo(Context context) {
        CpuTempModel cpuInfoModel = new CpuTempModel();
        /** get Cpu Thermal Info **/
        SpUtil spUtil = new SpUtil(context);
        List<Temperature> pathList = null;
        if (null != context) {
            pathList = spUtil.getThermalPath();
            if (null != pathList && pathList.size() > 0) {
                // Failed entries are collected and removed after the loop, because removing inside
                // a for-each loop over the same list would throw ConcurrentModificationException.
                List<Temperature> noTempList = new ArrayList<Temperature>();
                boolean isSucess = false;
                for (Temperature pathModel : pathList) {
                    isSucess = flushTemperture(pathModel);
                    if (!isSucess) {
                        noTempList.add(pathModel);
                    }
                }
                if (null != noTempList && noTempList.size() > 0) {
                    pathList.removeAll(noTempList);
                    noTempList.clear();
                }

                cpuInfoModel.mTempList = pathList;
                if (cpuInfoModel.mTempList.size() > 0) {
                    cpuInfoModel.mSensorCount = cpuInfoModel.mTempList.size();
                    // The pruned list is saved back so paths that stopped reading are not retried
                    // on the next discovery.
                    spUtil.saveThermalPath(cpuInfoModel.mTempList);
                    return cpuInfoModel;
                }
            }
        }

        if (null == pathList)
            pathList = new ArrayList<Temperature>();
        // Reached when there is no context, no cache, or no cached path still reads a positive
        // value.
        List<String> configPathList = getConfigPathList();
        List<String> cpuTypeList = readConfigFileByLines(configPathList);
        if (null != cpuTypeList) {
            // Counts section names gathered from all config files, so a name listed in two files
            // counts twice.
            cpuInfoModel.mSensorCount = cpuTypeList.size();
        }

        // Primary process has not been matched to cpu temperture, need to refin matching
        cpuInfoModel.mTempList = parseThermalFile(cpuInfoModel, cpuTypeList, mCpuThermalPathParent);
        if (null == cpuInfoModel.mTempList || cpuInfoModel.mTempList.size() <= 0)
            cpuInfoModel.mTempList = parseThermalFile(cpuInfoModel, cpuTypeList, mCpuThermalPathParent2);

        if (null != cpuInfoModel.mTempList && cpuInfoModel.mTempList.size() > 0) {
            spUtil.saveThermalPath(cpuInfoModel.mTempList);
        } else {
            // refine matching in local directposition.
            Temperature model = getCpuInfoByDirectPath();
            if (null != model)
                cpuInfoModel.mCurrentTemp = getCpuInfoByDirectPath();
        }

        if (null == cpuInfoModel.mTempList || cpuInfoModel.mTempList.size() <= 0)
            cpuInfoModel.mTempList = parseThermalFile(cpuInfoModel, cpuTypeList, null == mSpecifidPolicy ? null : mSpecifidPolicy.getTempPath());
        return cpuInfoModel;
    }

    /**
     * Returns full paths of thermald config files, preferring a directory listing and falling back
     * to the fixed list. Example: a listed name "thermald-x.conf" is accepted, while
     * "thermald.cfg" is not.
     */
    private List<String> getConfigPathList() {
        List<String> pathList = new ArrayList<String>();
        File file = new File(mCpuConfigPathParent);

        if (file.exists() && file.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (!TextUtils.isEmpty(filename) && filename.contains("thermald") && filename.endsWith(".conf"))
                        return true;
                    return false;
                }
            };

            String[] list = file.list(filter);
            if (null != list) {
                if (list.length > 0) {
                    for (String l:list) {
                        if (!TextUtils.isEmpty(l)) {
                            pathList.add(mCpuConfigPathParent + l);
                        }
                    }
                }
            }
        }

        // The fixed list is used only when the listing is missing, unreadable or has no matching
        // names.
        if (pathList.size() <= 0) {
            for (String path:mCpuConfigPath) {
                File f = new File(path);
                if (f.exists() && f.canRead()) {
                    pathList.add(path);
                }
            }
        }

        return pathList;
    }

    /**
     * Guesses the raw scale from magnitude. 45000 becomes 45.0, 4500 becomes 45.0, 450 becomes
     * 45.0, and 45 stays 45. At the edges, exactly 10000 takes the divide-by-100 branch (100.0),
     * exactly 1000 takes the divide-by-10 branch (100.0), and 200 is unchanged. When mUnit is 2
     * the value is treated as Fahrenheit: 113 gives (113 - 32) / 1.8 = 45.
     */
    private float getFloat2(Temperature temperature, float temp) {
        //get celsius temp and set scale
        float temTmp = temp;
        if(temTmp > 10000){
            temTmp = temTmp / 1000f;
        }else if(temTmp > 1000){
            temTmp = temTmp / 100f;
        }else if(temTmp > 200){
            temTmp = temTmp / 10f;
        }
        //convert to celsius
        if(null != temperature && temperature.mUnit == 2){
            temTmp = (temTmp - 32) / 1.8f;
        }
        // The float is widened to its exact binary value before rounding half-up to two decimals,
        // so an exactly representable 45.125 becomes 45.13.
        BigDecimal decimal = new BigDecimal(temTmp);
        BigDecimal setScale = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        temTmp = setScale.floatValue();
        return temTmp;
    }

    /**
     * Read the file according to the line and store the type content into a List
     */
    private List<String> readConfigFileByLines(List<String> paths) {
        List<String> tempTypeList = new ArrayList<String>();

        if (null != paths && paths.size() > 0) {
            for (String path:paths) {
                List<String> typeList = readConfigFileByLines(path);
                if (null != typeList && typeList.size() > 0) {
                    tempTypeList.addAll(typeList);
                }
            }
        }

        return tempTypeList;
    }

    /**
     * Returns section names whose section has a line containing both "actions" and "cpu". A header
     * line sets the current name to the text between the first "[" and the first "]". Example:
     * "[zoneA]" followed by "actions cpu,report" adds "zoneA". Returns null for an empty path or
     * an unreadable file, and an empty list for a readable file with no match.
     */
    private List<String> readConfigFileByLines(String path) {
        List<String> typeList = null;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.canRead()) {

                typeList = new ArrayList<String>();
                BufferedReader reader = null;
                String tempString = null;
                String cpuType = null;
                try {
                    reader = new BufferedReader(new FileReader(file));

                    while ((tempString = reader.readLine()) != null) {
                        if (TextUtils.isEmpty(tempString)) {
                            continue;
                        }
                        if (tempString.contains("[") && tempString.contains("]")) {
                            int start = tempString.indexOf("[") + 1;
                            int end = tempString.indexOf("]");
                            // A header such as "[]" or "]x[" fails this check and leaves the
                            // previous section name in effect.
                            if (end > start && end <tempString.length()) {
                                cpuType = tempString.substring(start, end);
                            }
                            continue;
                        }

                        if (TextUtils.isEmpty(cpuType)) {
                            continue;
                        }

                        if (!tempString.contains("actions")) {
                            continue;
                        }
                        if (!tempString.contains("cpu")){
                            continue;
                        }

                        if (TextUtils.isEmpty(cpuType)) {
                            continue;
                        }

                        typeList.add(cpuType);
                        // Clearing the name records each section at most once, however many later
                        // lines in it mention actions and cpu.
                        cpuType =null;
                    }
                    reader.close();

                } catch (IOException e) {
                    // On a read error, the names found before the error are still returned.
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {

                        }
                    }
                }
            }
        }
        return typeList;
    }

    /**
     * Get parse CPU Temperature information from a file
     */
    private List<Temperature> parseThermalFile(CpuTempModel cpuTempModel,
                                                     List<String> typeList, String logPath) {
        List<Temperature> temperatureList = null;
        if(null != cpuTempModel && !TextUtils.isEmpty(logPath))
        {
            temperatureList = new ArrayList<Temperature>();
            File ff = new File(logPath);
            if (ff.exists() && ff.isDirectory()) {
                String[] tempLists = ff.list();
                if (null != tempLists && tempLists.length > 0) {
                    // Holds the product model, not the board; isExclusionTypeAndModel compares it
                    // against the model half of each exclusion entry.
                    String boardInfo = getModelInfo();
                    for (String list : tempLists) {
                        if (TextUtils.isEmpty(list))
                            continue;
                        File file = new File(ff, list);
                        if (file.exists() && file.isDirectory()) {
                            // The filter matches any name containing "type", and File.list gives
                            // no order guarantee, so the first such entry is used.
                            String typePath = getFilterFilePath(file, "type");
                            if (TextUtils.isEmpty(typePath)) {
                                typePath = getFilterFilePath(file, "name");
                            }
                            if (!TextUtils.isEmpty(typePath)) {
                                File f = new File(file, typePath);
                                String logTypeString = null;
                                if (f.exists() && f.canRead()) {
                                    logTypeString = getFileInfo(f.getPath());
                                }
                                if (!TextUtils.isEmpty(logTypeString) && null != typeList && typeList.size() > 0) {
                                    for (String cpuType:typeList) {
                                        if(isExclusionTypeAndModel(cpuType, boardInfo)){
                                            continue;
                                        }
                                        if (TextUtils.isEmpty(cpuType))
                                            continue;
                                        if (cpuType.equals(logTypeString)) {
                                            Temperature temperature = new Temperature();
                                            boolean isGetSucess = parseTempInfo(file, cpuType,temperature);
                                            if (isGetSucess) {
                                                temperature.mMatchType = 1;
                                                temperature.mType = cpuType;
                                                temperatureList.add(temperature);
                                                // At most one config-derived name is recorded per
                                                // zone.
                                                break;
                                            }
                                        }
                                    }
                                }
                                
                                // The heuristic applies only while nothing has been recorded, so
                                // once any zone matches, later zones are tried by exact name only.
                                if(temperatureList.size() <= 0 && !TextUtils.isEmpty(logTypeString)){

                                    boolean isSupportATemperatories = false;

                                    String board = getBoardInfo().toLowerCase();

                                    // Match 1 : other types
                                    // Match 2 : msm boards
                                    // Match 3 : Tegra series (tegra)
                                    if(isInSupportedTypes(logTypeString, mOtherType)){
                                        isSupportATemperatories = true;
                                    } else if (isInSupportedBoards(board, mMsmModels) && logTypeString.contains(mMsmType)) {
                                        isSupportATemperatories = true;
                                    } else if (board.toLowerCase().equals("tegra") && isInSupportedTypes(logTypeString, mTegraType)) {
                                        isSupportATemperatories = true;
                                    }

                                    if(isSupportATemperatories){
                                        Temperature temperature = new Temperature();
                                        boolean isGetSucess = parseTempInfo(file, logTypeString,temperature);
                                        if (isGetSucess) {
                                            temperature.mMatchType = 2;
                                            temperature.mType = logTypeString;
                                            temperatureList.add(temperature);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return temperatureList;
    }

    /**
     * Finds the first entry in the zone directory whose name contains "temp" and reads it. On a
     * positive normalised value, stores the value and the file's full path in temperature and
     * returns true. A parse failure leaves tempf at 0, so it returns false.
     */
    private boolean parseTempInfo(File file, String cpuType, Temperature temperature){
        boolean ret = false;

        String tempPath = getFilterFilePath(file, "temp");
        if (TextUtils.isEmpty(tempPath)) {
            tempPath = getFilterFilePath(file, "temp1_input");
        }
        
        if (!TextUtils.isEmpty(tempPath)) {
            File f = new File(file, tempPath);
            if (f.exists() && f.canRead()) {
                String temp = getFileInfo(f.getPath());
                if (!TextUtils.isEmpty(cpuType) && !TextUtils.isEmpty(temp)) {
                    float tempf = 0;
                    try {
                        tempf = Float.parseFloat(temp);
                        // temperature is newly created by the callers, so mUnit has its default
                        // value when getFloat2 checks it.
                        tempf = getFloat2(temperature, tempf);
                    } catch (Exception e) {
                    }
                    if (tempf > 0) {
                        //add temperature information and temperature file
                        temperature.mTemp = tempf;
                        temperature.mTempPath = f.getPath();
                        ret = true;
                    }
                }
            }
        }
        
        return ret;
    }

    /**
     * Get CPU Temperature information from a file
     */
    private Temperature getCpuInfoByDirectPath() {
        for (String path:mCpuTempPath) {
            File file = new File(path);
            if (file.exists()) {
                String temp = getFileInfo(path);
                if (!TextUtils.isEmpty(temp)) {
                    // only the first readable path is tried
                    try {
                        float f;
                        f = Float.parseFloat(temp);
                        Temperature temperatureModel = new Temperature();
                        f = getFloat2(temperatureModel, f);
                        if (f > 0) {
                            temperatureModel.mTempPath = path;
                            temperatureModel.mTemp = f;
                            return temperatureModel;
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Filter file path name
     */
    private String getFilterFilePath(File dir, final String type) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.contains(type);
            }
        };

        String[] typePathList = dir.list(filter);
        if (null != typePathList) {
            if (typePathList.length > 0)
                return typePathList[0];
        }
        return null;
    }

    /**
     * file information
     */
    private String getFileInfo(String path) {
        String result = "";
        if (TextUtils.isEmpty(path))
            return result;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buff = new byte[32];
            StringBuilder builder = new StringBuilder();
            boolean hasBuff = true;
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                hasBuff = true;
                for (int i = 0; i < len; i++) {
                    byte b = buff[i];
                    if (b == 0)
                        break;
                    if(b < ASCII_SPACE && b!= ASCII_LF && b!= ASCII_CR)
                    {
                        hasBuff = false;
                        break;
                    }
                }
                if(!hasBuff)
                    break;
                // Decodes with the platform default charset; NUL characters left at either end are
                // removed by trim(), which strips every character up to U+0020.
                builder.append(new String(buff, 0, len));
                if (builder.length() > 10240) {
                    break;
                }
            }
            if (builder.length() > 0) {
                result = builder.toString().trim();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception e_) {
            // Any other exception is wrapped with the file's existence, readability and length,
            // then passed to the helper if one is set.
            File tempFile = new File(path);

            StringBuilder tempBuilder = new StringBuilder();
            tempBuilder.append("temp file:").append(path).append(" isNull=").append((null == tempFile) ? "True" : "False");
            if (null != tempFile) {
                tempBuilder.append(" isExist=").append(tempFile.exists() ? "True" : "False");
                if (tempFile.exists()) {
                    tempBuilder.append(" canRead=").append(tempFile.canRead() ? "True" : "False");
                    tempBuilder.append(" len=").append(tempFile.length());
                }
            }

            Exception e1 = new Exception(tempBuilder.toString(), e_);
            if (null != mCpuTempHelper)
                mCpuTempHelper.rpException(e1);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Get CPU model information
     */
    public static String getCpuInfo() {
        String file = "/proc/cpuinfo";
        String cpuInfo = "";// cpu CpuInfo

        BufferedReader localBufferedReader = null;
        try {
            FileReader fr = new FileReader(file);
            localBufferedReader = new BufferedReader(fr, 8192);
            String tempStr = null;

            while ((tempStr = localBufferedReader.readLine()) != null) {
                if (tempStr.startsWith("Processor")
                        || tempStr.startsWith("model name")) {
                    String[] split = tempStr.split("\\s+");
                    int start = 2;
                    if (tempStr.startsWith("model name")) {
                        start = 3;
                    }
                    int arrLen = split.length;
                    // A line with nothing after the label is skipped, and the search goes on.
                    if (start >= arrLen)
                        continue;
                    // get the cpu type.
                    for (int i = start; i < arrLen; i++) {
                        cpuInfo += split[i] + " ";
                    }
                    if (!TextUtils.isEmpty(cpuInfo)) {
                        cpuInfo = cpuInfo.trim();
                        break;
                    }
                }
            }

            localBufferedReader.close();
        } catch (IOException e) {
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return cpuInfo;
    }

    private String getBoardInfo() {
        // Returns "" when the property is unset, so the board comparisons fail instead of
        // throwing.
        String boardInfo = SystemProperties.get("ro.board.platform", "");
        return boardInfo;
    }

    private String getModelInfo() {
        String boardInfo = SystemProperties.get("ro.product.model", "");
        return boardInfo;
    }

    /**
     * Matches whole strings, ignoring case; an empty board or empty list gives false.
     */
    private boolean isInSupportedBoards(String board,String[] boardList){

        if (TextUtils.isEmpty(board) || null == boardList || boardList.length == 0)
            return false;

        for (String type:boardList) {
            if (type.toLowerCase().equals(board.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when type contains any list entry, ignoring case; for example, "abc-1" contains "ABC".
     */
    private boolean isInSupportedTypes(String type, String[] typeList){

        if(TextUtils.isEmpty(type) || null == typeList || typeList.length == 0)
            return false;

        for (String sType:typeList) {
            if(type.toLowerCase().contains(sType.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Matches whole strings, ignoring case; an empty model gives false, so the special branch in
     * getCpuThermalInfo() is skipped.
     */
    private boolean isInExclusionModel(String model, String[] modelList){
        if (TextUtils.isEmpty(model) || null == modelList || modelList.length == 0)
            return false;
        for (String sModel:modelList) {
            if(model.toLowerCase().equals(sModel.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when type contains the part before "=" and model equals the part after it, both
     * ignoring case. Example: with "foo=Bar X", type "foo_zone" and model "bar x" give true.
     */
    private boolean isExclusionTypeAndModel(String type, String model){
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(model) || null == mExclusionModelType)
            return false;
        for (String targetList:mExclusionModelType) {
            if (null == targetList || !targetList.contains("="))
                continue;

            // split drops trailing empty strings, so "a=" gives one part and "a=b=c" gives three,
            // and both are ignored.
            String[] targetArray = targetList.split("=");
            if (null != targetArray && targetArray.length==2) {
                String excType = targetArray[0];
                String excModel = targetArray[1];
                if (type.toLowerCase().contains(excType.toLowerCase()) && model.toLowerCase().equals(excModel.toLowerCase()))
                    return true;
            }
        }

        return false;
    }
}
