/*
 * Manages the game's local data on Android: a static preferences store, storage space checks,
 * recursive deletion and copying of resource folders, extraction of the main OBB expansion
 * archive, and copying of bundled assets. Every member is static, and the preferences and editor
 * fields are shared by all of them. initGameSettings fills those fields from the running game
 * activity, so reads and saves need that call first, and purge clears them again. Resource paths
 * are built from DeviceInfo's external storage path plus its app and document subpaths, and the
 * OBB path is built from the package name and version code.
 */
package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;

import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;
import com.minelor.woman.B1GameActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUtils {
    public static final String ANDROID_OBB_DIR = "/Android/obb/";

    private static final String TAG = "DataUtils";
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_STORAGE = false;
    /**
     * Free space required, 100 MB, before any extra allowance passed to isStorageSpaceEnough is
     * subtracted.
     */
    private static final long GAME_NEEDED_SPACE_SIZE = 100 * 1024 * 1024;
    public static final long RESOURCE_UNZIPPED_SIZE = 25 * 1024 * 1024;
    public static final long RESOURCE_UNZIPPED_SIZE_OBB = 55 * 1024 * 1024;
    public static final String SP_KEY = "kissOfWar_sp";
    public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
    public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
    public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";

    
    /**
     * Shared by getSharedPreferences, every save method and getGameSetLanguageCode; it is null
     * until initGameSettings runs and becomes null again after purge.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Set only by initGameSettings and never reset in this class.
     */
    private static boolean isFirstInstall = false;
    /**
     * Filled by isAppVersionExpired; it keeps its previous value, initially 0, if the package
     * lookup fails.
     */
    private static int appVersion;

    public static String RESOURCE_ROOT_DIRECTORY = "";

    /**
     * 初始化变量
     */
    private static void init() {
        RESOURCE_ROOT_DIRECTORY = DeviceInfo.getExternalStoragePath() + DeviceInfo.APP_SUB_PATH;
        // The preferences come from B1GameActivity.gameActivity, so this must run after that
        // static field has been set.
        preferences = B1GameActivity.gameActivity.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public static void saveBooleanValue(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously and each save commits at once, so every value is persisted
        // before the method returns.
        editor.commit();
    }

    public static void saveIntValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }


    public static void saveStringValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * 初始化游戏和环境的参数
     */
    public static void initGameSettings() {
        init();
        // -1 is the default for an absent key, so a first install means no version code has ever
        // been stored under KEY_CURRENT_VERSION.
        if (getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) == -1) {
            isFirstInstall = true;
        }
    }

    public static boolean isStorageMounted(){
        // True only for the exact MEDIA_MOUNTED state; a read-only mount counts as not mounted.
        boolean ret = Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;
        return ret;
    }


    public static boolean isStorageSpaceEnough() {
        return isStorageSpaceEnough(0);
    }

    public static boolean isStorageSpaceEnough(long extraSize) {
        // Compares free bytes with 100 MB minus extraSize. For example, passing
        // RESOURCE_UNZIPPED_SIZE (25 MB) lowers the requirement to 75 MB. When storage is not
        // mounted, free bytes read as 0, so the check fails for any extraSize below 100 MB.
        return getSDCardSize()[1] >= (GAME_NEEDED_SPACE_SIZE - extraSize);
    }

    public static long[] getSDCardSize() {
        // Holds {total, available} in bytes for the primary external storage; both stay 0 when it
        // is not mounted.
        long[] longs = new long[]{0, 0};
        if (isStorageMounted()) {
            File mSDCardPath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(mSDCardPath.getPath());
            long blockSizeLong = stat.getBlockSize();
            long blockCountLong = stat.getBlockCount();
            long availableBlocksLong = stat.getAvailableBlocks();
            // The block values are widened to long before multiplying, so large volumes do not
            // overflow int.
            longs[0] = blockCountLong * blockSizeLong;
            longs[1] = availableBlocksLong * blockSizeLong;
        }
        return longs;
    }

    public static String formatSize(long sizeBytes) {
        return formatSize(sizeBytes, false);
    }

    public static String formatSize(long sizeBytes, boolean decimalFirst) {
        String[] sizeLabels = {"B", "KB", "MB", "GB", "TB", "PB"};

        float size = sizeBytes;
        int labelIndex = 0;
        // at most five steps up, PB is the largest unit
        for (int j = 0; j < sizeLabels.length - 1; j++) {
            // The value is divided by 1024 whenever it exceeds 900, so the unit changes before the
            // number reaches 1000. For example, 950 bytes becomes 0.93KB, and 1,500,000 bytes
            // becomes 1464.84KB and then 1.43MB.
            if (size > 900) {
                labelIndex++;
                size = size / 1024;
            }
        }

        String sizeString = "";
        // decimalFirst only shortens values from 1 up to 100: one decimal below 10 and none below
        // 100, so 1.43MB prints as 1.4MB. String.format uses the default locale, so the decimal
        // separator may be a comma.
        if (size < 1) {
            sizeString = String.format("%.2f", size);
        } else if (size < 10) {
            if (decimalFirst) {
                sizeString = String.format("%.1f", size);
            } else {
                sizeString = String.format("%.2f", size);
            }
        } else if (size < 100) {
            if (decimalFirst) {
                sizeString = String.format("%.0f", size);
            } else {
                sizeString = String.format("%.2f", size);
            }
        } else {
            sizeString = String.format("%.0f", size);
        }
        return sizeString + sizeLabels[labelIndex];
    }

    /**
     * Reflects only the check made in initGameSettings, so it is false before that call.
     */
    public static boolean isFirstInstall() {
        return isFirstInstall;
    }

    public static boolean isAppVersionExpired() {
        PackageManager pm = B1GameActivity.gameActivity.getPackageManager();
        try {
            appVersion = pm.getPackageInfo(B1GameActivity.gameActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
        }
        // True when the stored version is below the installed versionCode: stored 5 with installed
        // 6 gives true, and stored 6 gives false. With nothing stored (-1), any installed version
        // counts as expired.
        return getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) < appVersion;
    }


    /**
     * 删除APP资源目录，并可选地删除Document目录中列出的文件
     *
     * @param clearDocument 是否删除Document目录中列出的文件
     */
    public static void deleteExistingAssetFile(boolean clearDocument) {
        String externalStoragePath = DeviceInfo.getExternalStoragePath();
        // Both deletions share one try, so an exception from the resource tree deletion skips the
        // document cleanup.
        try {
            deleteFileRecursively(externalStoragePath + DeviceInfo.APP_SUB_PATH);
            if (clearDocument) {
            	// Only these exact names are removed from the document folder, at any depth; other
            	// files and all directories remain.
            	final String[] onlyFileArray = {"StreamingListSave.tfl", "FileQuickCheckInfo.tfl","NEXTDOFILEINFO.tfl","StreamingListCrc.sav", "StreamingListSave.sav"};
                deleteFileRecursivelyOnlyFile(externalStoragePath + DeviceInfo.DOC_SUB_PATH,onlyFileArray);
            }
        }catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    public static void deleteAllExistingAssetFile() {
        String externalStoragePath = DeviceInfo.getExternalStoragePath();
        // Unlike deleteExistingAssetFile, each step has its own try and errors are dropped without
        // logging, so the document cleanup still runs after a failed resource deletion.
        try {
            deleteFileRecursively(externalStoragePath + DeviceInfo.APP_SUB_PATH);
        } catch (Exception e) {
        }

        try {
            // 在删除完APP资源之后需要删除所有的数据文件除了登录信息
            String[] skipFileArray = {"LOGININFO.tfl", "LOGININFO.raw"};
            deleteFileRecursivelySkipFile(externalStoragePath + DeviceInfo.DOC_SUB_PATH, skipFileArray);
        } catch (Exception e) {
        }
    }
    
    /**
     * Walks the whole tree and deletes only the files whose name exactly equals an entry in
     * onlyFiles, case-sensitively; directories are never removed, so the folder structure stays.
     */
    private static void deleteFileRecursivelyOnlyFile(String path, String[] onlyFiles) throws IOException {
        File file = new File(path);
        if ( file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length == 0) {
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteFileRecursivelyOnlyFile(files[i].getAbsolutePath(), onlyFiles);
                    }
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                }
            } else {
                DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
                boolean delete = false;
                for (int j = 0; j < onlyFiles.length; j++) {
                    if (file.getName().compareTo(onlyFiles[j]) == 0) {
                        delete = true;
                        if (DEBUG) {
                            DebugUtil.LogDebug(TAG, "skip delete file: " + file.getPath());
                        }
                    }
                }
                if (delete) {
                    file.delete();
                }
            }
        }
        else {
            DebugUtil.LogDebug(TAG, "delete file does not exist: " + path);
        }
    }

    /**
     * Same walk as deleteFileRecursivelyOnlyFile with the test inverted: every file is deleted
     * unless its name exactly matches one in skipFile, and directories are kept.
     */
    private static void deleteFileRecursivelySkipFile(String path, String[] skipFile) throws IOException {
        File file = new File(path);
        if ( file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length == 0) {
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteFileRecursivelySkipFile(files[i].getAbsolutePath(), skipFile);
                    }
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                }
            } else {
                DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
                boolean delete = true;
                for (int j = 0; j < skipFile.length; j++) {
                    if (file.getName().compareTo(skipFile[j]) == 0) {
                        delete = false;
                        if (DEBUG) {
                            DebugUtil.LogDebug(TAG, "skip delete file: " + file.getPath());
                        }
                    }
                }
                if (delete) {
                    file.delete();
                }
            }
        }
        else {
            DebugUtil.LogDebug(TAG, "delete file does not exist: " + path);
        }
    }
    
    /**
     * 递归删除指定的文件或文件夹
     * param path 完整绝对路径
     */
    public static void deleteFileRecursively(String path) throws IOException {
        // Children are deleted before their directory because File.delete does not remove a
        // non-empty directory; a missing path is only logged.
        File file = new File(path);
        if ( file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length == 0) {
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteFileRecursively(files[i].getAbsolutePath());
                    }
                    DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
                    file.delete();
                }
            } else {
                DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
                file.delete();
            }
        }
        else {
            DebugUtil.LogDebug(TAG, "delete file does not exist: " + path);
        }
    }

    // return result or not
    public static boolean moveFolder(String sourceFolder, String targetFolder){
    	Boolean ret = new Boolean(true);
    	// The source is deleted only after copyFolder reports success; if that deletion throws,
    	// the result becomes false even though the target copy stays in place.
    	ret = copyFolder(sourceFolder, targetFolder);
    	if (ret)
    	{
    		try{
    			deleteFileRecursively(sourceFolder);
    		}
    		catch (Exception e) {
    	        ret = false;
    	        System.out.println("move folder error");
    	        e.printStackTrace();
    	      }
    	}
    
    	return ret;
    }
    
    public static boolean copyFolder(String sourceFolder, String targetFolder) {
        Boolean ret = new Boolean(true);  
        try {
        	// dest folder
            File targetfolder =new File(targetFolder);
            // An existing target folder is deleted and recreated first, so the result holds only
            // what the source has. If the source is missing, list returns null, the loop throws
            // inside the try, and false is returned.
            if (!targetfolder.exists()) {
            	targetfolder.mkdirs();
            }
            else{
            	deleteFileRecursively(targetFolder);
            	targetfolder.mkdirs();
            }
        	// source folder
            File resourcefolder=new File(sourceFolder);
            String[] list = resourcefolder.list();
            
            for (int i = 0; i < list.length; i++) 
            {
            	File temp;
                // Accepts a source path with or without a trailing separator when building child
                // paths.
                if (sourceFolder.endsWith(File.separator)){
                    temp=new File(sourceFolder + list[i]);
                }
                else{
                    temp=new File(sourceFolder + File.separator + list[i]);
                }

                if(temp.isFile()){
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(targetFolder + "/" + temp.getName())) {
                        // Copies in 5 KB chunks. try-with-resources closes both streams even when
                        // a read fails, and the exception then ends the whole copy with false.
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ( (len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if(temp.isDirectory()){
                    // A failed subfolder fails the whole copy, so moveFolder keeps the source.
                    if (!copyFolder(sourceFolder + "/" + list[i], targetFolder + "/" + list[i])) {
                        ret = false;
                    }
                }
            }
        } 
        catch (Exception e) {
            ret = false;
            System.out.println("Copy folder error");
            e.printStackTrace();
          }
        return ret;
    }
    
    public static boolean isDirectory(String path) {
        return path.endsWith(File.separator);
    }  

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved. The separator is
     * appended so that base /a/b does not accept /a/bc. For example, entry "../x" under /a/b
     * resolves to /a/x and fails, while /a/b itself passes.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
    
    // extract the main OBB entries whose names start with one of the comma-separated prefixes
 	public static Boolean CopyFolderInMainObb(Context context, String dir,
 			String destDirectory) {

 		Boolean ret = true;

 		// Splitting an empty dir gives one empty prefix, which every entry name starts with, so
 		// every entry is extracted. Matching uses startsWith, so the prefix "data" also selects
 		// entries under "database".
 		String sUnzipFolderArray[] = dir.split(",");
 		Boolean bUnzip = new Boolean(true);
         if(sUnzipFolderArray.length > 0){
 			try {
                 //get zip file
                 ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(context,
                         DeviceInfo.getVersionCode(), 0);

                 // A null archive returns false with nothing extracted.
                 if (zipFile == null)
                 {
                     ret = false;
                     return ret;
                 }
 				byte[] data = new byte[1024 * 20];
 				ZipResourceFile.ZipEntryRO[] sFileArray = zipFile.getAllEntries();
 				for (int i = 0; i < sFileArray.length; i++) {
                     DebugUtil.LogDebug("kow", "obb file: " + sFileArray[i].mFileName);
 					bUnzip = false;
 					for (int u = 0; u < sUnzipFolderArray.length; u++) {
 						if (sFileArray[i].mFileName
 								.startsWith(sUnzipFolderArray[u])) {
 							bUnzip = true;
 							break;
 						}
 					}

 					if (bUnzip == false)
 					{
 						//skip unnesscary file...
                         DebugUtil.LogDebug("kow", "skip obb file: " + sFileArray[i].mFileName);
 						continue;
 					}


 					File fileInObb = sFileArray[i].mFile;
 					String destFilePath = destDirectory + File.separator + sFileArray[i].mFileName;
 					File destFile = new File(destFilePath);
 					// Entries whose names would resolve outside destDirectory are skipped.
 					if (!isInsideDirectory(new File(destDirectory), destFile)) {
                         DebugUtil.LogDebug("kow", "skip obb file: " + sFileArray[i].mFileName);
 						continue;
 					}
 					// Existing destinations are never overwritten, so a rerun only fills in files
 					// that are missing.
 					if (!destFile.exists()) {

 						// Directory entries are recognised by the trailing separator in their
 						// stored name, which carries through into destFilePath.
 						if (isDirectory(destFilePath)){
 							destFile.mkdirs();
                             DebugUtil.LogDebug(TAG, "mkdirs 21: " + destFile.getPath());
 						}
 						else{
 							if (!destFile.getParentFile().exists()) {
                                 destFile.getParentFile().mkdirs();
                                 DebugUtil.LogDebug(TAG, "mkdirs 22: " + destFile.getPath());
                             }
                             DebugUtil.LogDebug(TAG, "createNewFile: "  + destFile.getPath());
                             destFile.createNewFile();
 							
 							try (FileOutputStream fileoutputstream = new FileOutputStream(destFile);
 							     BufferedOutputStream destinationOut = new BufferedOutputStream(fileoutputstream);
 							     InputStream in = zipFile.getInputStream(sFileArray[i].mFileName)) {
 								int bytesRead;
 								// Copies in 20 KB chunks, reusing the one buffer across all
 								// entries.
 								while ((bytesRead = in.read(data)) > 0) {
 									destinationOut.write(data, 0, bytesRead);
 								}
 							}
 						}
 					}
 				}
 			} catch (IOException e) {
 				e.printStackTrace();
 				// Only IOException is caught; the first failure returns false, and entries already
 				// written stay on disk.
 				ret = false;
 			}
 		}
 		return ret;
 	}    
    
    /**
     * Unzip the compressed file under obb folder, return true if success
     *
     * @param forceUnzip force to unzip or not
     */
    public static Boolean unZipObbFile(String unZipTo, boolean forceUnzip) {
        DebugUtil.LogInfo(TAG, "unZipObbFile To: " + unZipTo );

    	Boolean ret = new Boolean(true);    	    					
        try {
        	// dest folder
            File dir = new File(unZipTo);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // source folder
            
	        		String packet_name = DeviceInfo.getPackageName();
	        		int version = DeviceInfo.getVersionCode();
	        		// The main expansion file is expected at external storage
	        		// /Android/obb/<package>/main.<versionCode>.<package>.obb; ExitObbFile and
	        		// CheckCanReadObbFile build the same path.
	        		String fileapk = "main." + version + "." + packet_name + ".obb";
                String expansiobFileDir = Environment.getExternalStorageDirectory().getCanonicalPath()+ ANDROID_OBB_DIR + packet_name + "/" + fileapk;
                File expansionFile = new File(expansiobFileDir);
                // A missing expansion file counts as success, with nothing extracted.
                if (!expansionFile.exists()) return true;
                DebugUtil.LogDebug("kow", "obb file exist "+expansiobFileDir);

                InputStream is = new FileInputStream(expansionFile);
                BufferedInputStream buf = new BufferedInputStream(is);
                ZipInputStream zin = new ZipInputStream(buf);
                ZipEntry ze = null;
                byte[] data = new byte[1024 * 20];
                // Entries are read in archive order; getNextEntry closes the current entry, so
                // skipping an existing file needs no explicit read past its data.
                while ((ze = zin.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        File entryDir = new File(unZipTo + File.separator + ze.getName());
                        // Entries that would resolve outside unZipTo are skipped.
                        if (!isInsideDirectory(dir, entryDir)) {
                            continue;
                        }
                        // mkdir creates only the last level, so it relies on the parent directory
                        // already existing.
                        if (forceUnzip || !entryDir.exists()) {
                            entryDir.mkdir();
                        }
                        continue;
                    }

                    File destFile = new File(unZipTo + File.separator + ze.getName());
                    if (!isInsideDirectory(dir, destFile)) {
                        continue;
                    }

                    // Without forceUnzip an existing file is kept; with forceUnzip it is rewritten
                    // from the archive.
                    if (forceUnzip || !destFile.exists()) {
                        if(!destFile.getParentFile().exists() ){
                            destFile.getParentFile().mkdirs();
                        }

                        destFile.createNewFile();

                        FileOutputStream fout = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fout);
                        int count;
                        // zin.read returns only the bytes of the current entry, so the loop ends
                        // at that entry's end rather than the archive's end.
                        while ((count = zin.read(data)) > 0) {
                            dest.write(data, 0, count);
                        }
                        dest.close();

                    }
                }
                zin.close();

        } catch (Exception e) {
        	// Any exception, including one from a single entry, ends extraction with false;
        	// entries already written stay on disk.
        	ret = false; 
            DebugUtil.LogException(TAG, e);
        }   

        return ret;
    }
    
    /**
     * Reports only whether the expansion file exists, and returns false if building the canonical
     * path throws.
     */
    public static boolean ExitObbFile()
    {		
    	String packet_name = DeviceInfo.getPackageName();
		int version = DeviceInfo.getVersionCode();
		String fileapk = "main." + version + "." + packet_name + ".obb";
        File sdCardRoot = Environment.getExternalStorageDirectory();
        try {
            String expansiobFileDir = sdCardRoot.getCanonicalPath() + ANDROID_OBB_DIR + packet_name + "/" + fileapk ;
            DebugUtil.LogDebug("obb", "expansiobFileDir="+expansiobFileDir);
            File expansionFile = new File(expansiobFileDir);

            return expansionFile.exists();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
       		
		return false;    			
	 }

    /**
     * parse the asset file as String
     *
     * @param name Asset file name
     * @return String
     */
    public static String LoadAssetsStr(Context context, String name) {
        // Reads the asset with one read call into a buffer sized by available(), decodes it as
        // UTF-8, and returns an empty string if opening or reading throws.
        String str = "";
        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open(name);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            str = new String(buffer, "utf8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    // copy assets/xxx file to folder
    private static Boolean CopyAssetsFile(Context context, String filename,	String newPath) {
        Boolean bRet = new Boolean(true);
        AssetManager assets = context.getAssets();
        try (InputStream inputStream = assets.open(filename)) {

            // filename keeps its asset subpath inside newPath, so its parent folders must already
            // exist; CopyAssetsDir creates them before copying children.
            String newFileName = newPath + "/" + filename;
            System.out.println("CopyAssetsFile....filename: " + filename);
            System.out.println("CopyAssetsFile....newFileName: " + newFileName);

            try (OutputStream outputStream = new FileOutputStream(newFileName)) {
                int i;
                byte[] inBuffer = new byte[1024];
                while ((i = inputStream.read(inBuffer)) != -1) {
                    outputStream.write(inBuffer, 0, i);
                }
                outputStream.flush();
            }
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    // copy assets/xxx --> path
    public static Boolean CopyAssetsDir(Context context, String assetDir, String path) {
        Boolean ret = new Boolean(true);

        String[] children;
        try {
            // AssetManager.list returns an empty array for a file, and that case copies a single
            // file. Otherwise the folder is created and each child is copied in turn, stopping at
            // the first failure.
            children = context.getAssets().list(assetDir);
        } catch (IOException e) {
            return false;
        }

        if (children.length == 0){
            ret = CopyAssetsFile(context, assetDir, path);
            return ret;
        }
        else{
            File file = new File(path + "/" + assetDir);
            // Returning true for an existing folder means callers cannot tell a skipped folder
            // from a fresh copy.
            if (!file.exists()){
                if(!file.mkdir()){
                    ret = false;
                    return ret;
                }
            }
            else{
                // 目录已存在则不再复制
                return ret;
            }
            for (int i = 0; i < children.length; i++)
            {
                ret = CopyAssetsDir(context, assetDir + "/" + children[i], path);
                if (!ret) return ret;
            }

            return ret;

        }
    }


    public static String getDeviceLanguage() {
        // Uses the first locale in the user's preference list, giving a value such as en_US; an
        // empty country part gives en_.
        Locale locale = LocaleList.getDefault().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getGameSetLanguageCode() {
        // A language chosen in the game overrides the device language; this needs the preferences
        // initialised.
        String langCode = preferences.getString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
        DebugUtil.LogInfo(TAG, "getCurrentLanguageCode: " + langCode);
        return langCode;
    }

    public static void purge(){
        // After this, the save methods and getGameSetLanguageCode fail until initGameSettings runs
        // again.
        preferences = null;
        editor = null;
    }

    public static boolean CheckCanReadObbFile() {
        boolean isError = true;

        if (ExitObbFile()) {
            String packet_name = DeviceInfo.getPackageName();
            int version = DeviceInfo.getVersionCode();
            String fileapk = "main." + version + "." + packet_name + ".obb";
            File sdCardRoot = Environment.getExternalStorageDirectory();
            try {
                String expansiobFileDir = sdCardRoot.getCanonicalPath() + ANDROID_OBB_DIR + packet_name + "/" + fileapk;
                File expansionFile = new File(expansiobFileDir);

                // Opens the file and reads up to five characters only to prove it is readable; the
                // result is true only when the file exists and both the open and the read succeed.
                BufferedReader reader = new BufferedReader(new FileReader(expansionFile));

                char[] buf = new char[5];

                reader.read(buf);

                reader.close();

                isError = false;
            } catch (IOException e) {
                isError = true;
            }
        }

        return !isError;
    }
}
