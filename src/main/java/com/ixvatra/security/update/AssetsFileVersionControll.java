/*
 * Deploys the data files listed in an asset version.ini into the app's data directory and
 * registers each file section as an UpdateManager item. controllVersionSync stores the parsed ini
 * and initializes UpdateManager. It then runs one of two passes: the copy pass recopies files from
 * the APK when the saved version code differs or the bundled version is newer, and the other pass
 * only registers items. Both passes hold one mutex and keep mIsCompleteVersionControll false until
 * they finish normally. clearDbFiles runs on its own thread, uses the stored ini or reads
 * version.ini from assets, and deletes type 3 data files with their temporary files.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.exception.AttachInfoException;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.RuntimeCheck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

public class AssetsFileVersionControll {

    /**
     * Compared with the marker stored in the config manager; after the old-file cleanup runs, this
     * value is saved, so the cleanup repeats only while the stored marker differs from it.
     */
    private static final String VER_DELTE_OLD_DB = "3";
    private static final String VERSION_INI = "version.ini";
    private static final String ENCODING = "utf-8";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still yield a
     * single instance.
     */
    private static AssetsFileVersionControll mInstance = null;
    /**
     * Set by controllVersionSync and read by both passes and by clearDbFiles; it stays null until
     * a non-null ini is passed in.
     */
    private IniResolver mResVersionIni = null;
    
    // whether controll version complished
    private boolean mIsCompleteVersionControll = false;
    /**
     * Held for the whole of either pass so two passes in this class never interleave; clearDbFiles
     * does not take it.
     */
    private Object mMutex = new Object();


    public static synchronized AssetsFileVersionControll getInstance() {
        if (null == mInstance) {
            mInstance = new AssetsFileVersionControll();
        }

        return mInstance;
    }


    private AssetsFileVersionControll() {
    	mResVersionIni = null;
    	mIsCompleteVersionControll = false;
    }

    /**
     * 在当前线程中按给定的version.ini执行版本控制。
     */
    public void controllVersionSync(IniResolver iniResolver, boolean enableCopy) {
    	// A null resolver is ignored: no pass runs and the completion flag keeps whatever value it
    	// already had.
    	if (null != iniResolver) {
    		mResVersionIni = iniResolver;
    		doVersionCtrl(enableCopy);
    	}
    }


    public boolean getControllVersionState() {
 	  // Reports false before any pass, while a pass runs, and after a copy pass that returned
 	  // early because the package lookup failed.
 	  return mIsCompleteVersionControll;
    }

    // 用单引号包裹参数，避免被shell解释
    private static String shellQuote(String arg) {
        // Worked example: a'b becomes 'a'\''b', which closes the quote, adds an escaped quote and
        // reopens it; String.valueOf turns a null argument into the text null.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Feeds an ls -al command to a spawned sh over its standard input so the listing of dir is
     * written into file.
     */
    private void listDirToFile(String dir,File file) {
        try {
            // The target is deleted first so an older listing cannot be mistaken for this one.
            file.delete();
            Process p = Runtime.getRuntime().exec("sh");
            OutputStream outs = p.getOutputStream();
            String cmd = "ls -al " + shellQuote(dir) + " > " + shellQuote(file.getAbsolutePath())+"\n";
            outs.write(cmd.getBytes());
            outs.flush();
            outs.close();
            try {
                // The process is never waited on: the one-second sleep gives the shell time to run
                // before destroy kills it, so a slow listing may be cut short or empty.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            p.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 重新部署，包括数据库文件和assets中的版本文件。
     * </pre>
     */
    private void doVersionCtrlWithCopyDb() {
 	  synchronized(mMutex) {
 		  // Reset at the start so getControllVersionState reports false for the whole pass.
 		  mIsCompleteVersionControll = false;
 		  MoSecurityApplication appContext = MoSecurityApplication.getInstance();
 		  Context context = appContext.getApplicationContext();
 		  ServiceConfigManager cfgMan = ServiceConfigManager.getInstanse(context);
 			// When the path_data value means the database belongs on SD, the data directory is
 			// switched to the configured SD path with a trailing slash, before dataPath is read
 			// below, so every destination path in the loop uses it.
 			boolean bRes = AssetsControlReporter.CheckShouldInstallDatabaseOnSd(context, mResVersionIni.getValue("data", "path_data"));
 			if (bRes){
 				UpdateManager.getInstance().setDataDir(FileUtils.addSlash(cfgMan.getDbInstallSDPath()));
 			}
            // Old-file cleanup runs whenever the stored marker is not "3", then saves "3" so later
            // passes skip it.
            String ver = cfgMan.GetCMVersionDelOlderDB();
            if (!VER_DELTE_OLD_DB.equals(ver)) {
                deleteOlderVersionDB(context);
                cfgMan.SetCMVersionDelOlderDB(VER_DELTE_OLD_DB);
            }

            // Version code saved when the last copy pass completed; compared with 20030992 below
            // to decide whether versions are trusted.
            int oldVerCode = cfgMan.getVersionCodeForUpdateData();
 		  String resVersion = null;
 		  String locVersion = null;
 		  String resPath = null;
 		  String dstPath = null;
 		  String id = null;

 		  Collection<String> col = mResVersionIni.getAllSection();

 		  Iterator<String> it = col.iterator();
 		  UpdateManager.Item item = null;

 		  PackageManager packageManager = null;
            packageManager = context.getPackageManager();
            try {
                // If the app's own package info cannot be found, the pass returns with the flag
                // still false and without saving the version code; leaving the synchronized block
                // releases the mutex.
                packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

 		  String dataPath = UpdateManager.getInstance().getDataDir();

 		  // get keys from resource version ini file
 		  while (it.hasNext()) {
 			  id = it.next();

 			  // The data and config sections hold settings such as path_data rather than files, so
 			  // they are neither registered nor copied.
 			  if (id.equals("data") || id.equals("config")) {
 				  continue;
 			  }

 			  item = new UpdateManager.Item();
 			  item.initFromIni(mResVersionIni, id);
 			  // The item is registered before the version check, so it is known to UpdateManager
 			  // even when its file is not copied.
 			  UpdateManager.getInstance().putItem(id, item);

 			  dstPath = dataPath + item.dataPath;
 			  resVersion = mResVersionIni.getValue(id, "version");
 			  locVersion = FileUtils.getFileVersion(item.fileType, dstPath);
 			  // 同一版本已部署过且资源版本不比本地新时跳过，否则重新复制
 			  if (!(20030992 == oldVerCode && VersionUtils.compare(resVersion, locVersion) <= 0)){
 				  UpdateManager.deleteTmpDatabaseFile(dstPath);
 	                new File(dstPath).delete();
 	                // If the file survives the delete and no report was made yet, the flag is set
 	                // first, a listing of its directory is captured into a cache file and sent as
 	                // an AttachInfoException, so later failures are not reported while the flag
 	                // stays set.
 	                if (!cfgMan.isProbeDbCopyRpted()){
 	                    if (new File(dstPath).exists()) {
 	                        cfgMan.setProbeDbCopyRpted(true);
 	                        File tf = new File(context.getCacheDir(), "cache_crash_tmp" + System.currentTimeMillis() + ".txt");
 	                        listDirToFile(new File(dstPath).getParent(),tf);
 	                        MyCrashHandler.getInstance().throwOne(new AttachInfoException(tf,dstPath+" delete failed"),false);
 	                    }
 	                }
 	             resPath = mResVersionIni.getValue(id, "path_res");
 	             RuntimeCheck.CheckServiceProcess();
                // The recorded file version changes only when the copy reports success, so a
                // failed copy keeps the previous recorded version.
                if (AssetsFileCopyUtils.copyFileFromApk(context, resPath, dstPath)) {
                    cfgMan.setFileVersion(dstPath, resVersion);
                }			  
 			  }
             		  
 		  }
 		  // Saved after the loop even if single copies failed, so the next pass relies on version
 		  // comparison instead of a forced recopy.
 		  cfgMan.setVersionCodeForUpdateData(20030992);
 		  mIsCompleteVersionControll = true;
	  }
    }
    
    /**
     * <pre>
     * 不复制数据库文件，只处理配置resIniFile。
     * </pre>
     */
    private void doVersionCtrlWithOutCopyDb() {
  	  synchronized(mMutex) {
	  		  // Reset so the state reads false while items are being registered.
	  		  mIsCompleteVersionControll = false;
	  		  MoSecurityApplication appContext = MoSecurityApplication.getInstance();
	  		  Context context = appContext.getApplicationContext();
	  		  ServiceConfigManager.getInstanse(context);
	  		  
	  		  String id = null;
	  
	  		  Collection<String> col = mResVersionIni.getAllSection();
	
	  		  Iterator<String> it = col.iterator();
	  		  UpdateManager.Item item = null;
	  
	  		
	  		  // get keys from resource version ini file
	  		  while (it.hasNext()) {
	  			  id = it.next();
	  
	  			  if (id.equals("data") || id.equals("config")) {
	  				  continue;
	  			  }
	  
	  			  // Only registers items; files on disk and recorded versions are untouched, and
	  			  // the flag is set after the loop without any condition.
	  			  item = new UpdateManager.Item();
	  			  item.initFromIni(mResVersionIni, id);
	  			  UpdateManager.getInstance().putItem(id, item);
	  		  }
	  		  
	  		  mIsCompleteVersionControll = true;
  	  }
    }
    
    /**
     * <pre>
     * 先初始化UpdateManager，再根据参数决定是否复制数据库文件。
     * </pre>
     */
    private void doVersionCtrl(boolean enableCopyDatabase) {
    		//先init一次。
  	      UpdateManager.getInstance().initialize(MoSecurityApplication.getInstance());
          
          // UpdateManager has just been initialized, so the data directory the copy pass reads
          // comes from an initialized manager.
          if (enableCopyDatabase) {
        	  doVersionCtrlWithCopyDb();
          } else {
        	  doVersionCtrlWithOutCopyDb();
          }
    }

    private void deleteOlderVersionDB(Context context) {
        File file = FileUtils.getFilesDir(context);
        // Nothing is deleted when the files directory is missing or is not a directory.
        if (null == file || !file.exists() || !file.isDirectory()) {
            return;
        }

        String strOldPkgQueryHFDb;
        String strOldPkgCacheHFDb;
        String strOldPkgCacheShowInfoHFDb;
        String strOldPkgPreInstallHFDb;
        String strGameMemoryBinFile;
        String strAppInfoHFDb;

        // The region check picks which six variant file names are deleted; the other variant's
        // files with the same roles are left in place.
        if (ConflictCommons.isCNVersion()) {
            strOldPkgQueryHFDb = "pkgquery_hf_cn.db";
            strOldPkgCacheHFDb = "pkgcache_hf_cn.db";
            strOldPkgCacheShowInfoHFDb = "pkgcache_show_hf_cn.db";
            strOldPkgPreInstallHFDb = "preinstall_hf_cn.db";
            strGameMemoryBinFile = "game_memory_cn.bin";
            strAppInfoHFDb = "appinfo2_hf_cn.db";
        } else {
            strOldPkgQueryHFDb = "pkgquery_hf_en.db";
            strOldPkgCacheHFDb = "pkgcache_hf_en.db";
            strOldPkgCacheShowInfoHFDb = "pkgcache_show_hf_en.db";
            strOldPkgPreInstallHFDb = "preinstall_hf_en.db";
            strGameMemoryBinFile = "game_memory_int.bin";
            strAppInfoHFDb = "appinfo2_hf_en.db";
        }

        // Every name is relative to the files directory; journal files are listed on their own
        // because they sit beside their databases.
        String[] olderStrings = {
                "strings.db",           // 字符串库
                "clearpath3.edb",       // 清理路径
                "clearpath3.db",        // 清理路径
                "clearpath2.db",        // 清理路径2
                "strings.db-journal",   // 字符串库
                "clearpath4.edb",       // 清理路径
                "strings2.db",          // 字符串库2
                "strings2.db-journal",  // 字符串库2
                "clearpath4_cache.edb", // 清理路径
                "clearpath4_other.edb", // 清理路径
                "clearpath4_softdetail.edb", // 清理路径
                "clearpath5_softdetail.db",
                "clearpath5_cache.db",
                "strings2_softdetail.db",
                "privacy_cache.db",     // 隐私缓存
                "process_tips3.db",
                "appinfo_hf.db",        // appinfo
                "descpvirus.db",
                "se_dns.bin",        // SE DNS
                "appmem_hf_cn.db",   //appmem
                strOldPkgQueryHFDb,  //pkgquery
                strOldPkgCacheHFDb,  //pkgcache
                strOldPkgCacheShowInfoHFDb, //pkgcache show
                strOldPkgPreInstallHFDb,  // Preinstall APK
                strGameMemoryBinFile,   // GameMemory
                strAppInfoHFDb          // New Appinfo
        };

        for (String str: olderStrings) {
            File f = new File(file, str);
            // Only regular files are removed, so a directory with a listed name is skipped; the
            // result of delete is ignored.
            if (f != null && f.exists() && f.isFile()) {
                f.delete();
            }
        }
    }

    /* 在后台线程中删除version.ini中所有文件类型为3的数据文件及其临时文件。*/
    public void clearDbFiles() {
    	final Context ctx = MoSecurityApplication.getInstance();
    	// With no application instance nothing is started.
    	if (null != ctx) {
    		new Thread() {
        		public void run() {
        			// The whole thread body sits in a catch for Exception, so any failure ends the
        			// thread quietly.
        			try {
	    	            try {
	    	                // Ends the thread when the app's own package info is missing or cannot
	    	                // be found.
	    	                if (null == ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0)) {
	    	                    return;
	    	                }
	    	            } catch (PackageManager.NameNotFoundException e) {
	    	                e.printStackTrace();
	    	                return;
	    	            }

	    	            // Uses the ini stored by controllVersionSync when there is one; otherwise
	    	            // parses version.ini from the APK assets as UTF-8.
	    	            IniResolver resolver = mResVersionIni;

	    	            // 如果还没读version.ini,就需要读一下
	    	            if (null == resolver) {
	    	  		      AssetManager assetManager = ctx.getAssets();
	    	  		      InputStream verIStream = null;
	    	  		      InputStreamReader verReader = null;
	    	  		      IniResolver resVersionIni = new IniResolver();
	    	  		      try {
	    	                  verIStream = assetManager.open(VERSION_INI);
	    	                  verReader = new InputStreamReader(verIStream, ENCODING);
	    	                  // A failed parse returns at once; the finally block still closes
	    	                  // both streams.
	    	                  if (false == resVersionIni.load(verReader)) {
	    	                	  return;
	    	                  } else {
	    	                	  // 文件读取ok！
	    	                	  resolver = resVersionIni;
	    	                	  if (null != verReader) {
	    	                		  verReader.close();
	    	                	  }
	    	                	  if (null != verIStream) {
	    	                		  verIStream.close();
	    	                	  }
	    	                	  
	    	                	  // Nulled after the explicit close so the finally block does not
	    	                	  // close them a second time.
	    	                	  verReader = null;
	    	                	  verIStream = null;
	    	                  }
	    	              } catch (UnsupportedEncodingException e) {
	    	                  e.printStackTrace();
	    	              } catch (IOException e) {
	    	                  e.printStackTrace();
	    	              } finally {
	    	                  if (verReader != null) {
	    	                      try {
	    	                          verReader.close();
	    	                          verReader = null;
	    	                      } catch (IOException e) {
	    	                          e.printStackTrace();
	    	                      }
	    	                  }

	    	                  if (verIStream != null) {
	    	                      try {
	    	                          verIStream.close();
	    	                          verIStream = null;
	    	                      } catch (IOException e) {
	    	                          e.printStackTrace();
	    	                      }
	    	                  }
	    	              }

	    	            }

	    	           // The resolver is still null when opening or decoding the asset threw, and
	    	           // then nothing is deleted.
	    	           if (null == resolver) {
	    	               return;
	    	           }

	    	           final String dataPath = UpdateManager.getInstance().getDataDir();

	    	           Collection<String> col = resolver.getAllSection();
	    	           Iterator<String> it = col.iterator();
	    	           UpdateManager.Item item = null;
	    	           while (it.hasNext()) {
	    	               String id = it.next();
	    	               if (id.equals("data") || id.equals("config")) {
	    	                   continue;
	    	               }

	    	               item = new UpdateManager.Item();
	    	               item.initFromIni(resolver, id);

	    	               // Only type 3 sections are removed, both the main file and its
	    	               // temporary file; items built here are not put into UpdateManager, so
	    	               // its registrations stay as they were.
	    	               if (3 == item.fileType) {
	    	                   File dataFile = new File(dataPath + item.dataPath);
	    	                   dataFile.delete();
	    	                   UpdateManager.deleteTmpDatabaseFile(dataPath + item.dataPath);
	    	               }
	    	           }

        			} catch (Exception e) {
        			    
        			}
        		}
        	}.start();
    	}

    }
}
