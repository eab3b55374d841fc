/*
 * Keeps scan images in one shared in-memory list and moves them between a temp area, the scan
 * folder, MediaStore and an image database. A capture is first written by saveTempImage as
 * temp.jpg plus a 128-pixel-wide thumbnail under ConstStore.download_root. copyTempImageToFolder
 * then copies both files under a chosen name into ConstStore.scanImagePath and registers the full
 * image. Database work goes through the request methods, which store a command and its payload in
 * shared fields and start an AsyncTask. The task runs the command on ImageListDatabaseHandler,
 * updates the shared list and ends by sending a broadcast named for the command; setContext must
 * be called before any database request or MediaStore insert, since both use mContext.
 */
package kr.co.cyvotec.naongwscanner.database;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.cyvotec.naongwscanner.common.BroadcastMessageManager;
import kr.co.cyvotec.naongwscanner.common.CommonFun;
import kr.co.cyvotec.naongwscanner.common.NALog;
import kr.co.cyvotec.naongwscanner.datastore.ConstStore;
import kr.co.cyvotec.util.Util;

public class ScanImageManager
{
    /**
     * Log tag passed to Log.d in the task's onPostExecute; all other logging here goes through
     * NALog.
     */
    String Tag = ScanImageManager.class.getSimpleName();
	
    /**
     * Names of the full-size and thumbnail temp images, both placed directly under
     * ConstStore.download_root.
     */
    public static final String TEMP_FILE_NAME = "temp.jpg"; 
    public static final String TEMP_THUMNAIL_FILE_NAME = "temp_thumnail.jpg"; 
    /**
     * Values for mScanMode; the constructor starts in create mode, and setScanMode accepts any
     * string without checking it against these two.
     */
    public static final String SCAN_MODE_CREATE_IMAGE = "SCAN_MODE_CREATE_IMAGE"; 
    public static final String SCAN_MODE_MODIFY_IMAGE = "SCAN_MODE_MODIFY_IMAGE"; 
    
    private String mScanMode = ""; 
    
    private String mCameraImagePath = ""; 
    
	/**
	 * Shared list refilled by the reload task, appended to by search, and trimmed by the delete
	 * task, which removes every item whose isChecked flag is set.
	 */
	private List<ScanImageListItem> mArrScanImageList = new ArrayList<ScanImageListItem>(); 
    /**
     * Working items set through the two temp setters; the path getters that take no item argument
     * read mScanImageListItemTemp.
     */
    private ScanImageListItem mScanImageListItemTemp = new ScanImageListItem(); 
    private ScanImageListItem mScanImageListItemTempForInquiry = new ScanImageListItem(); 
	
    Context mContext; 
    Activity mAct; 
    
    /**
     * A single shared instance is created when the class loads and returned by getInstance().
     */
    static final ScanImageManager mScanImageManager = new ScanImageManager();
    
    public static ScanImageManager getInstance() { 
      
      return mScanImageManager; 
    }
	
    /**
     * The constructor is public, so an instance made with new has its own list and fields,
     * separate from the one getInstance returns.
     */
    public ScanImageManager() { 
    	mScanMode = SCAN_MODE_CREATE_IMAGE; 
    }
    
    public void setContext(Context context) { 
    	mContext = context; 
    }
    
    public void setScanMode(String scanMode) { 
    	mScanMode = scanMode; 
    }
    
    public String getScanMode() { 
    	return this.mScanMode; 
    }
    
	public List<ScanImageListItem> getScanImageList() { 
		return mArrScanImageList; 
	}
	
	public void addScanImageListItem(ScanImageListItem data) { 
		
		if(mArrScanImageList==null) 
			return ; 
		
		// Appends without checking for duplicates, so the same item can appear in the list twice.
		mArrScanImageList.add(data); 
	}

	public void removeScanImageListItem(ScanImageListItem data) { 
		if(mArrScanImageList==null) 
			return ; 
		// List.remove(Object) drops only the first element equal to data under its equals method;
		// absent items leave the list unchanged.
		mArrScanImageList.remove(data); 
	}
	public void removeAllScanImageListItem() { 
		if(mArrScanImageList==null) 
			return ; 
		if(mArrScanImageList.size()>0) 
			mArrScanImageList.clear(); 
	}
	public void toggleItem(boolean isChecked) { 
		if(mArrScanImageList==null) 
			return ; 
		for(ScanImageListItem item : mArrScanImageList) { 
			// Sets the flag on every item; the delete task later removes all items left checked.
			item.isChecked = isChecked; 
		}
		
	}
	public boolean isCheckedItemAll() { 
		if(mArrScanImageList==null) 
			return false; 
		for(ScanImageListItem item : mArrScanImageList) { 
			if(!item.isChecked) 
				return false; 
		}
		
		// Reached for an empty list too, so an empty list counts as all checked.
		return true; 
	}
	
	public void setScanImageListItemTemp(ScanImageListItem item) { 
		// Stores what ScanImageListItem.ObjectClone returns for item, not the argument itself.
		mScanImageListItemTemp = ScanImageListItem.ObjectClone(item); 
	}
	public ScanImageListItem getScanImageListItemTemp() { 
		return mScanImageListItemTemp; 
	}
	public void setScanImageListItemTempForInquriy(ScanImageListItem item) { 
		mScanImageListItemTempForInquiry = ScanImageListItem.ObjectClone(item); 
	}
	public ScanImageListItem getScanImageListItemTempForInquriy() { 
		return mScanImageListItemTempForInquiry; 
	}

	public boolean isEqualToFileName(String fileName) { 
		boolean ret = false; 
		if(mArrScanImageList==null) 
			return false; 
		// Linear scan comparing titles with case-sensitive equals, stopping at the first match; an
		// item with a null title would throw here.
		for(int i=0;i<mArrScanImageList.size();i++) { 
			String title = mArrScanImageList.get(i).getTitle(); 
			if(title.equals(fileName)) { 
				ret = true; 
				break; 
			}
		}
		
		return ret; 
	}
	public boolean isEqualToFileName(ScanImageListItem ParamItem, String fileName) { 
		boolean ret = false; 
		if(mArrScanImageList==null) 
			return false; 
		for(int i=0;i<mArrScanImageList.size();i++) { 
			ScanImageListItem item = mArrScanImageList.get(i); 
			// Items whose title equals ParamItem's title are skipped, so the item's own current
			// title never counts as a clash: with titles "a" and "b" and ParamItem titled "a",
			// fileName "a" gives false and fileName "b" gives true.
			if(!item.getTitle().equals(ParamItem.getTitle())) { 
				String title = item.getTitle(); 
				if(title.equals(fileName)) { 
					ret = true; 
					break; 
				}
			}
		}
		
		return ret; 
	}
    public void saveTempImage(Bitmap bitmap) { 
    	
    	NALog.log("saveTempImage()"); 
		// The full image is written first, at JPEG quality 100, replacing any earlier temp.jpg.
		saveBitmapToFileCache(bitmap, ConstStore.download_root+"/"+TEMP_FILE_NAME); 

		NALog.log("path = " + ConstStore.download_root+"/"+TEMP_FILE_NAME); 

		float nOrgW = bitmap.getWidth(); 
		float nOrgH = bitmap.getHeight(); 
		NALog.log("nOrgW = " + nOrgW+", nOrgH = " + nOrgH); 
		
		// Width is fixed at 128 and height keeps the aspect ratio, truncated to int: a 1000x750
		// bitmap gives 128 / 1000 * 750 = 96, and a 1000x333 one gives 42.624, stored as 42.
		int nNewW = 128; 
		int nNewH = (int)((float)nNewW / nOrgW * nOrgH); 

		
		NALog.log("((float)nNewW / nOrgW) = " + ((float)nNewW / nOrgW)); 
		NALog.log("nNewH = " + nNewH); 
		
		Bitmap bmpThumbnail = ThumbnailUtils.extractThumbnail(bitmap, nNewW, nNewH);

		// Bitmap 을 생성하지 못 한 경우에 아래와 같은 방식으로 생성을 해보도록 함  
		if(bmpThumbnail==null) { 
		    bmpThumbnail = Bitmap.createScaledBitmap(bitmap, nNewW, nNewH, true);
		}
		
		saveBitmapToFileCache(bmpThumbnail, ConstStore.download_root+"/"+TEMP_THUMNAIL_FILE_NAME); 
		
		NALog.log("thumnail path = " + ConstStore.download_root+"/"+TEMP_THUMNAIL_FILE_NAME); 
		
		// Only the thumbnail is recycled; the caller's bitmap stays usable after this method
		// returns.
		bmpThumbnail.recycle(); 

    }
    
    public void saveBitmapToFileCache(Bitmap bitmap, String strFilePath) { 

        File fileCacheItem = new File(strFilePath); 
        OutputStream out = null; 

        try { 
            // The result of createNewFile is ignored; FileOutputStream truncates an existing file,
            // so whatever was at strFilePath is replaced.
            fileCacheItem.createNewFile(); 
            out = new FileOutputStream(fileCacheItem); 
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
        } catch (Exception e) { 
            // Exceptions are printed and not rethrown, so the method returns normally whether or
            // not the JPEG was written.
            e.printStackTrace(); 
        } finally { 
            try { 
                if (out != null) 
                    out.close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        }
    }    
    
    public void setCameraImagePath(String path) { 
    	mCameraImagePath = path; 
    }
    public String getCameraImagePath() { 
    	return mCameraImagePath; 
    }
 // [원본 이미지의 파일 저장 경로를 반환] ////////////////////////////
    public String getOrgImageFilePath() {
        // Reads the original file path of the current temp item with no null checks, so that item
        // must hold an orgFileInfo.
        String sourcePath = getInstance().getScanImageListItemTemp().orgFileInfo.getPath();
        return sourcePath;
    }

    // [저장 이미지의 파일 저장 경로를 반환] /////////////////////////////
    public String getSaveImageFilePath() {
        ScanImageListItem item = getInstance().getScanImageListItemTemp();
        // Builds directory + "/" + name + ".jpg"; for path "/scan" and name "doc" this is
        // "/scan/doc.jpg", and the thumbnail getters below give "/scan/doc_thumnail.jpg".
        String destPath = item.saveFileInfo.getPath() + "/" + item.saveFileInfo.getName() + ".jpg";
        return destPath;
    }
    public String getSaveImageFilePath(ScanImageListItem item) {
        String destPath = item.saveFileInfo.getPath() + "/" + item.saveFileInfo.getName() + ".jpg";
        return destPath;
    }
    public String getSaveThumnailImageFilePath() {
    	ScanImageListItem item = getInstance().getScanImageListItemTemp(); 
        String destPath = item.saveFileInfo.getPath()+"/"+item.saveFileInfo.getName()+"_thumnail.jpg";
        return destPath;
    }
    // [저장 이미지의 파일 저장 경로를 반환] /////////////////////////////
    public String getSaveThumnailImageFilePath(ScanImageListItem item) {
        String destPath = item.saveFileInfo.getPath()+"/"+item.saveFileInfo.getName()+"_thumnail.jpg";
        return destPath;
    }

    // [저장 이미지의 파일명을 반환] /////////////////////////////
    public String getSaveImageFileName(ScanImageListItem item) {
        // Returns the bare file name without a directory, used by renameImage to look inside the
        // scan folder.
        return item.saveFileInfo.getName()+".jpg";
    }
    public String getSaveThumnailImageFileName(ScanImageListItem item) {
        return item.saveFileInfo.getName()+"_thumnail.jpg";
    }

	public String getSanImageRootPath() { 
		
		return ConstStore.download_root; 
	}
	
	public String getCameraSaveImagePath() { 
		
		return ConstStore.cameraImagePath;
	}
	
	public String getCameraTempImagePath() { 
		
		// Fixed camera temp file under the same root as temp.jpg.
		return getSanImageRootPath()+"/camera_temp.jpg"; 
	}
	public String getTempImagePath() { 
		
		return getSanImageRootPath()+"/"+TEMP_FILE_NAME;
	}
	
	public void copyTempImageToFolder(final Activity act, String fileName) { 

		NALog.log("copyTempImageToFolder() fileName : " + fileName); 
		
		String scanImagePath = getScanImageFolderPath();

		// polder 유무 확인 , 없으면 생성
		File dir_full = new File(scanImagePath);
		if (!dir_full.exists()) {
			// mkdir creates only the last directory level, so the parent of the scan folder must
			// already exist for this to succeed.
			dir_full.mkdir();
		}
		NALog.log("scanImagePath : " + scanImagePath);
		
		NALog.log("Temp 이미지에서 SCAN_IMAGES_POLDER로 copy"); 

		// Each temp file is read back as bytes; if the read returns null, that copy is skipped and
		// the method moves on to the next file.
		byte[] byCopyImage = Util.LoadByteFileFromSdcard(act, ConstStore.download_root, TEMP_FILE_NAME);

		if(byCopyImage!=null) { 
			
			Util.WriteByteFileToSdcard(scanImagePath, fileName+".jpg", byCopyImage, false);

		    File file_path = new File(scanImagePath+"/"+fileName+".jpg");
		    NALog.log("copy file : " + file_path); 
		    
		    // Only the full image is registered: with scoped storage a second copy is inserted
		    // into MediaStore's Downloads, otherwise a media-scan broadcast is sent for the file
		    // in the scan folder; the thumbnail gets neither.
		    if(ConstStore.isScopedStorage) { // Scoped Storage 로 동작할것인지 유무  
		        saveFileToMediaStore(file_path, fileName+".jpg", "image/jpg"); 
		    }
		    else { 
			    act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file_path))); 
		    }
		}
		
		NALog.log("Temp Thumnail 이미지를 SCAN_IMAGES_POLDER로 copy"); 

		byCopyImage = Util.LoadByteFileFromSdcard(act, ConstStore.download_root, TEMP_THUMNAIL_FILE_NAME);
		
		if(byCopyImage!=null) { 
			
			Util.WriteByteFileToSdcard(scanImagePath, fileName+"_thumnail.jpg", byCopyImage, false);

		    File file_path = new File(scanImagePath+"/"+fileName+"_thumnail.jpg");
		    NALog.log("copy file : " + file_path); 
		}

	    System.gc(); 

	}	
	
	public String getScanImageFolderPath() { 
		
		return ConstStore.scanImagePath; 
	}
	
	public void renameImage(ScanImageListItem item, String newFileNm) { 

		// Both files are looked up in the scan folder by the item's saved name, ignoring the
		// directory in saveFileInfo, and each is renamed only if it exists; for saved name "doc"
		// and newFileNm "memo", doc.jpg becomes memo.jpg and doc_thumnail.jpg becomes
		// memo_thumnail.jpg. Neither the item nor its database row is changed here.
		String scanImagePath = getScanImageFolderPath();
		
		String saveImageFileName = getSaveImageFileName(item);
		String saveThumnailImageFileName = getSaveThumnailImageFileName(item);
		
		// polder 유무 확인 , 없으면 생성
	    File dir_full = new File(scanImagePath);
	    if (!dir_full.exists()) {
	        dir_full.mkdir();
	    }

		// 이미지 변경 
	    File file = new File(scanImagePath + "/" + saveImageFileName);
	
	    if (file.exists()) {
	        File newFile = new File(scanImagePath + "/" + newFileNm + ".jpg");
	        file.renameTo(newFile);
	    }	
	    
		// 썸네일 이미지 변경 
	    file = new File(scanImagePath + "/" + saveThumnailImageFileName);
	
	    if (file.exists()) {
	        File newFile = new File(scanImagePath + "/" + newFileNm + "_thumnail.jpg");
	        file.renameTo(newFile);
	    }
	}
	
    /**
     * Staging fields: each request method writes the command and payload here just before creating
     * a task, and the task copies them into its own final fields when it is constructed.
     */
    String mCmd = null; 
    String mSearchKeyword; 
    ScanImageListItem mInsertItem; 
    ScanImageListItem mUpdateItem; 
    
    /**
     * Command names; doInBackground picks the database action and onPostExecute the receiver name
     * from them.
     */
    final static public String DB_RELOAD = "DB_RELOAD"; 
    final static public String DB_SEARCH_ITEM = "DB_SEARCH_ITEM"; 
    final static public String DB_DELETE_ITEMS = "DB_DELETE_ITEMS"; 
    final static public String DB_INSERT_ITEM = "DB_INSERT_ITEM"; 
    final static public String DB_MODIFY_ITEM = "DB_MODIFY_ITEM";  
    final static public String DB_MODIFY_FILE_NAME_ITEM = "DB_MODIFY_FILE_NAME_ITEM"; 
    
    public void requestReloadItems() { 
    	
		NALog.log("requestReloadItems()");
    	
		mCmd = DB_RELOAD; 
		
        // The command must be stored before this construction, because the task's field
        // initializers read it now, not when execute runs; the empty string passed to execute is
        // never read by doInBackground.
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
    public void requestSearchItem(String searchKeyword) { 
    	
		NALog.log("requestSearchItem()");
    	
		mCmd = DB_SEARCH_ITEM; 
		// The keyword is staged next to the command so the task constructed below captures both
		// together.
		mSearchKeyword = searchKeyword; 
		
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
    public void requestDeleteItems() { 
    	
		NALog.log("requestDeleteItems()");
    	
		mCmd = DB_DELETE_ITEMS; 
		
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
    public void requestInsertItem(ScanImageListItem item) { 
    	
		NALog.log("requestInsertItem()");
    	
		mCmd = DB_INSERT_ITEM; 
		// Only the item reference is staged; the insert itself runs later on the background
		// thread.
		mInsertItem = item; 
		
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
    public void requestModifiyFileNameItem(ScanImageListItem item) { 
    	
		NALog.log("requestModifiyFileNameItem()");
    	
		mCmd = DB_MODIFY_FILE_NAME_ITEM; 
		mUpdateItem = item; 
		
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
    public void requestModifiyFileItem(ScanImageListItem item) { 
    	
		NALog.log("requestModifiyFileItem()");
    	
		mCmd = DB_MODIFY_ITEM; 
		mUpdateItem = item; 
		
        final AsyncTasKExeDatabase asyncTaskExeDatabase = new AsyncTasKExeDatabase(); 
        asyncTaskExeDatabase.execute("");
        	
    }
	/**
	 * Runs one staged command off the main thread in doInBackground and reports on the main thread
	 * in onPostExecute; the result is "SUCCESS", "FAIL", or null for an unknown command.
	 */
	private class AsyncTasKExeDatabase extends AsyncTask<String, Integer, String> { 

		// Each task keeps the request it was made for, so a later request cannot change it.
		final String mCmd = ScanImageManager.this.mCmd;
		final String mSearchKeyword = ScanImageManager.this.mSearchKeyword;
		final ScanImageListItem mInsertItem = ScanImageManager.this.mInsertItem;
		final ScanImageListItem mUpdateItem = ScanImageManager.this.mUpdateItem;

		@Override
		protected String doInBackground(String... params) {
			String result = "FAIL"; 
			// A missing command returns "FAIL" without opening the database.
			if(mCmd==null) 
				return result; 
			
			// Each task opens its own handler and closes it at the end of doInBackground.
			ImageListDatabaseHandler db = new ImageListDatabaseHandler(mContext);
	        db.openDB(); 

	        if(mCmd.equals(DB_RELOAD)) { 
				NALog.log("DB_RELOAD"); 

		        // The list is reached through getInstance(), not the enclosing instance, so even a
		        // task started from a separately constructed manager updates the shared singleton;
		        // reload empties it first and every loaded item starts unchecked.
		        getInstance().removeAllScanImageListItem(); 
		        
	            List<ScanImageListItem> scanImages = db.getAllScanImages();       
	     
	            for (int i=0;i<scanImages.size();i++) { 
	            	ScanImageListItem scanImageListItem = scanImages.get(i); 
	            	scanImageListItem.isChecked = false; 
	                NALog.log("Id: " + scanImageListItem.getId() + " ,Name: " + scanImageListItem.getTitle() + " ,Phone: "); 
	                ScanImageManager.getInstance().addScanImageListItem(scanImageListItem); 
	            }
	            
	            result = "SUCCESS"; 
	            
	        } else if(mCmd.equals(DB_SEARCH_ITEM)) { 
				NALog.log("DB_SEARCH_ITEM"); 
	        	
	            // Unlike reload, search does not empty the list first; its matches are appended to
	            // whatever the list already holds, each unchecked.
	            List<ScanImageListItem> scanImages = db.getScanImageSearch(mSearchKeyword);       
	     
	            for (int i=0;i<scanImages.size();i++) { 
	            	ScanImageListItem scanImageListItem = scanImages.get(i); 
	            	scanImageListItem.isChecked = false; 
	                NALog.log("Id: " + scanImageListItem.getId() + " ,Name: " + scanImageListItem.getTitle() + " ,Phone: "); 
	                ScanImageManager.getInstance().addScanImageListItem(scanImageListItem); 
	            }
	            
	            result = "SUCCESS"; 
	        	
	        } else if(mCmd.equals(DB_DELETE_ITEMS)) { 
				NALog.log("DB_DELETE_ITEMS"); 
	        	
	            // The size is re-read on every pass because checked items are removed during the
	            // loop; each checked item loses its image and thumbnail MediaStore entries, its
	            // database row and finally its list element.
	            for (int i=0;i<getInstance().getScanImageList().size();i++) {
	            	ScanImageListItem scanImageListItem = getInstance().getScanImageList().get(i); 
	            	if(scanImageListItem.isChecked) { 
	            		
	            		String delImgFilePathTemp = ScanImageManager.getInstance().getSaveImageFilePath(scanImageListItem);
	            		String delThumnailImgFilePathTemp = ScanImageManager.getInstance().getSaveThumnailImageFilePath(scanImageListItem);
	            		DeleteFileFromMediaStore(mContext, delImgFilePathTemp); 
	            		DeleteFileFromMediaStore(mContext, delThumnailImgFilePathTemp); 
	            		
	            		// 데이터 베이스의 항목 삭제  
	                	db.deleteScanImage(scanImageListItem);
				    	
	            		// ArrayList의 항목 삭제 
	                	getInstance().getScanImageList().remove(i);
	                	// Stepping back makes the loop revisit index i, which now holds the next
	                	// item: with [A checked, B checked, C], A is removed at 0, i returns to 0,
	                	// and B is examined next instead of being skipped.
	                	i--; 
	            		
	            	}
	            }
	            
	            result = "SUCCESS"; 
	            
	        } else if(mCmd.equals(DB_INSERT_ITEM)) { 
				NALog.log("DB_INSERT_ITEM"); 
				
	            // Insert counts as success only for a positive row id; otherwise result stays
	            // "FAIL".
	            long id = db.addScanImage(mInsertItem);
	            if(id>0)
	            	result = "SUCCESS"; 
	            
	        } else if(mCmd.equals(DB_MODIFY_ITEM)) { 
				NALog.log("DB_MODIFY_ITEM"); 
				
	            // Both modify commands make the same updateScanImage call; they differ only in the
	            // receiver name notified afterwards.
	            int updatedRows = db.updateScanImage(mUpdateItem);
	            if(updatedRows>0)
	            	result = "SUCCESS"; 
	            
	        } else if(mCmd.equals(DB_MODIFY_FILE_NAME_ITEM)) { 
				NALog.log("DB_MODIFY_FILE_NAME_ITEM"); 
				
	            int updatedRows = db.updateScanImage(mUpdateItem);
	            if(updatedRows>0)
	            	result = "SUCCESS"; 
	            
	        } else { 
	        	// An unrecognised command returns null, which onPostExecute takes as a signal to
	        	// send nothing.
	        	result = null; 
	        }
	      
	        db.closeDB(); 

			return result; 
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			
			Log.d(Tag, "onPostExecute :: " + result); 
			// The progress bar is closed for every outcome, before the null check.
			CommonFun.closeProgressBar(); 
			
			if(result==null) 
				return; 
			
            // The message carries only the receiver name, not the result, so receivers get the
            // same broadcast for "FAIL" as for "SUCCESS".
            BroadcastMessageManager.getInstance().setBroadcastContext(mContext); 
			BroadcastMessageManager.GeneralBroadcastCreator generalBroadcastCreator = BroadcastMessageManager.getInstance().getGeneralBroadcastCreator(); 

			String broadcastReceiver = ""; 

			if(mCmd.equals(DB_RELOAD) || mCmd.equals(DB_SEARCH_ITEM)) { 
				broadcastReceiver = "DBReloadReceiver"; 
			}
			else if(mCmd.equals(DB_DELETE_ITEMS)) {  
				broadcastReceiver = "DBDeleteReceiver"; 
			}
			else if(mCmd.equals(DB_INSERT_ITEM)) {  
				broadcastReceiver = "DBInsertReceiver"; 
			}
			else if(mCmd.equals(DB_MODIFY_ITEM)) {  
				broadcastReceiver = "DBModifyFileReceiver"; 
			}
			else if(mCmd.equals(DB_MODIFY_FILE_NAME_ITEM)) {  
				broadcastReceiver = "DBModifyFileNameReceiver"; 
			}

			generalBroadcastCreator.getMessageSender().sendMessage(generalBroadcastCreator.new GeneralBroadcastMessage(broadcastReceiver)); 
			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

    // MediaStore 에서 해당 경로의 이미지 항목을 삭제
    public static void DeleteFileFromMediaStore(Context context,  final String path) { 
    	
    	NALog.log("DeleteFileFromMediaStore() path : " + path); 
    	
        File file = new File(path);
        // Matches the Images row whose DATA column equals the file's absolute path; only the first
        // matching row's _ID is used to build the delete URI.
        String where = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{
            file.getAbsolutePath()
        };
        
        String[] projection = new String[] {
          MediaStore.Images.Media._ID,
        };
        
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 이미지만 필요한 경우
        
        ContentResolver contentResolver = context.getContentResolver();
        
        Cursor c = contentResolver.query(contentUri, projection, where, selectionArgs, null);
        
        // An empty cursor means no row matched and nothing is deleted.
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
        
    }
    
    private void saveFileToMediaStore(File srcfile, String imageTitle, String mimeType) {

    	NALog.log("saveFileToMediaStore()"); 
    	
        // Inserts a Downloads entry named imageTitle under Download/GWScanner with IS_PENDING 1,
        // streams srcfile into it in 4096-byte chunks, then sets IS_PENDING to 0 to publish it;
        // MediaStore.Downloads and these columns exist from Android 10 (API 29).
        ContentValues values = new ContentValues();

        // target files
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageTitle);   
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/GWScanner");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

        // A null uri from insert skips the copy without logging anything.
        if (uri != null) {
            // create file
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
                 FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                 FileInputStream fis = new FileInputStream (srcfile)) { 
                int read = 0;
                byte[] bytes = new byte[4096];
                // file content
                while((read = fis.read(bytes)) != -1){ 
                    fos.write(bytes, 0, read);
                }
                // The values are cleared so the update sets only IS_PENDING, not the name, type
                // and path again.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
            	// Exceptions from opening or copying are only logged, and the method returns
            	// normally.
            	NALog.log(e.toString()); 
            }
        }
    }
    

	public void findScanImageListItem(ScanImageListItem item) { 
		
	}
}
