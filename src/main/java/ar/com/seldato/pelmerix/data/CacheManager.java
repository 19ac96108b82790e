/*
 * Manages on-disk storage of magazine issues and images under StorageManager's writable directory.
 * Each issue lives in issues/<productID> with one folder per page, and images live in images/
 * named by GeneralUtils.md5 of their URL. downloadIssue finds the pages not yet stored, checks
 * free space, clears leftover zips, creates page folders and starts a CustomUnzipDownloader over
 * the page zip URLs. That task marks each page with a .lock file while it downloads and removes
 * the lock on success. pageWasDownloaded treats a non-empty folder without a lock as complete.
 * Progress goes to the single observer field, which each downloadIssue call replaces.
 */
package ar.com.seldato.pelmerix.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.adapters.MagazineAdapter;
import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.images.LayeredTouchImageView;
import ar.com.seldato.pelmerix.images.TiledLayerDrawable;
import ar.com.seldato.pelmerix.images.TwoPageImageView;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.util.DrawableUtils;
import ar.com.seldato.pelmerix.util.GeneralUtils;
import ar.com.seldato.pelmerix.util.MatrixDrawableUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

	/**
	 * Space budget per page, 3 MiB = 3,145,728 bytes, used by the free-space check in
	 * downloadIssue.
	 */
	protected static final long BYTES_PER_PAGE=3*1024*1024; 
	
	private static CacheManager instance;
	protected Context context;

    public static final String TAG = "CacheManager";
	protected DownloaderObserver observer;
	protected CustomUnzipDownloader downloader;

	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}
	

	private CacheManager(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Nothing happens, and the observer is never called, when the issue has zero pages or every
	 * page is already stored.
	 */
	public void downloadIssue(final AvailableProduct issue, DownloaderObserver observerReceived) {
		observer = observerReceived;
		if (issue.getPages()!=0) {
			int[] pagesToDownload = getPagesToDownload(issue);
			if (pagesToDownload.length!=0) {
		    	long freeSpace = GeneralUtils.getFreeDiskSpaceInBytes(context);
				// The check uses the issue's full page count, not only the missing pages. For a
				// 40-page issue, free space must exceed 40 × 3,145,728 = 125,829,120 bytes. The
				// int page count is widened to long before multiplying.
				if (freeSpace<=issue.getPages()*BYTES_PER_PAGE) {
					observer.downloadFinishedWithMessage(context.getResources().getString(R.string.mensaje_sinespacio));
					return;
				}
				
				String downloadPath = getPathForIssue(issue);
				// Zips left in the issue folder by an earlier run are removed before the new
				// download writes there.
				deleteZipFiles(downloadPath);
				List<String> downloadURLs = new ArrayList<String>();
				File dir;
				
				for(int page:pagesToDownload) {
					String path = getPathForPage(issue, page);
					String url = getURLForPage(issue, page);
					
					dir = new File(path);
					if(!dir.exists()) {
						dir.mkdirs();
					}
					
					downloadURLs.add(url);
				}
				
				// The task downloads into the issue folder, unzips each archive and then deletes
				// the zip. The page folders were made above so that lock files can be written.
				downloader = new CustomUnzipDownloader(context, downloadPath, issue);
				downloader.setCreateFolder(true);
				downloader.setUnzip(true);
				downloader.setDeleteAfterUnzip(true);
				String[] arrUrls = downloadURLs.toArray(new String[downloadURLs.size()]);
				downloader.execute(arrUrls);
			}
		} 
	}

	private void deleteZipFiles(String downloadPath) {
		File downloadDir = new File(downloadPath);
		File[] zipFiles = downloadDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains(".zip");
			}
		});
		
		if (zipFiles != null) {
			for (File f : zipFiles) {
				f.delete();
			}
		}
	}


	public void cancelDownload() {
		// A task that is already cancelled, or was never created, is left alone. Otherwise it is
		// cancelled and allowed to interrupt its running work.
		if (downloader!=null && !downloader.isCancelled()) {
			downloader.cancel(true);
		}
		
	}
	
	protected int[] getPagesToDownload (AvailableProduct issue) {
		ArrayList<Integer> pages = new ArrayList<Integer>();
		// Pages are numbered from 1 to getPages inclusive.
		for (int page=1; page<=issue.getPages();page++) {
			if (!pageWasDownloaded(issue, page)) {
				pages.add(page);
			}
		}
		return GeneralUtils.toIntArray(pages);
	}
	
	public boolean issueWasDownloaded(AvailableProduct issue) {
		File downloadDir = new File(getPathForIssue(issue));
		String [] downloadFiles = downloadDir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.contains(".jpg");
			}
		});
		// True when the issue folder directly holds at least as many names containing ".jpg" as
		// the issue has pages. A missing folder makes list return null, and the result is then
		// false.
		return downloadDir!=null && downloadFiles!=null && downloadFiles.length>=issue.getPages();
	}

	
	public boolean pageWasDownloaded(AvailableProduct issue, int page) {
		boolean wasDownloaded = false;
		File dir = new File(getPathForPage(issue, page));
		// A page counts as downloaded only if its folder exists, is not empty and has no .lock
		// file. A lock means the page's download started but did not succeed.
		if (dir.exists() && dir.list()!=null && dir.list().length!=0) {
			File lockFile = new File(getPathForPageLock(issue, page));
			Log.v(MagazineAdapter.class.getName(), "Page "+page + " needs download?");
			wasDownloaded = !lockFile.exists();
		} else {
			Log.v(MagazineAdapter.class.getName(), "Page "+page+ " needs download");
		}
		return wasDownloaded;
	}
	
	protected String getURLForPage(AvailableProduct issue, int page) {
		// The page segment comes from the same helper as getPathForPage, so the zip name matches
		// the folder name and getPageForPath can read the page back from the URL.
		String strPage = GeneralUtils.right("000" + page, 3);
		return new StringBuilder().append(issue.getDownloadURL()).append("/").append(strPage).append(".zip").toString();
	}

	
	public String getPathForIssue(AvailableProduct issue) {
		String basePath = StorageManager.getInstance().getWritableDir(context);
		return new StringBuilder().append(basePath).append("/").append("issues").append("/").append(issue.getProductID()).toString();
	}

	protected String getPathForPage(AvailableProduct issue, int page) {
		String basePath = StorageManager.getInstance().getWritableDir(context);
		String strPage = GeneralUtils.right("000" + page, 3);
		return new StringBuilder().append(basePath).append("/").append("issues").append("/").
				   append(issue.getProductID()).append("/").append(strPage).toString();
	}

	public boolean imageExists(String imageName) {
		String basePath = StorageManager.getInstance().getWritableDir(context);
		String imagePath = new StringBuilder().append(basePath).append("/").append("images").append("/").append(imageName).toString();
		File file = new File(imagePath);
		return file!=null && file.exists();
	}
	
	public boolean fileExists(String filename) {
		File file = new File(filename);
		return file!=null && file.exists();
	}
		
	public Drawable getPageThumb(AvailableProduct issue, int page) {
		// Valid pages are 1 through getPages. Any other page, or a null issue, returns null
		// without touching the disk.
		if (issue==null || page<1 || page>issue.getPages()) {
			return null;
		}
		
		String filePath = new StringBuilder().append(getPathForPage(issue, page)).append("/thumb.jpg").toString();
		Drawable drawable = DrawableUtils.getDiskDrawable(context, filePath);
		return drawable;
	}
	
	public TiledLayerDrawable getTiledDrawableForPage(AvailableProduct issue, int page, int quality) {
		String pathToProduct = getPathForIssue(issue);
		Drawable[][] drawables = MatrixDrawableUtils.getDrawableMatrixFromDisk(context, pathToProduct, page, quality);
		TiledLayerDrawable tiledList = new TiledLayerDrawable(drawables, context);
		return tiledList;
	}
	
	public void setPathForLayeredImageView(AvailableProduct issue, int page, LayeredTouchImageView imageView) {
		imageView.setPathForImage(getPathForPage(issue, page));
	}
	
	public void setPathForLayeredTwoImageView(AvailableProduct issue, int firstPageNum, TwoPageImageView pagedImageView) {
		pagedImageView.setFirstPagePath(getPathForPage(issue, firstPageNum));
		// The second page is firstPageNum + 1, with no check against the issue's page count here.
		pagedImageView.setSecondPagePath(getPathForPage(issue, firstPageNum + 1));
	}
	
	private String getPathForPageLock(AvailableProduct issue, int page) {
		return new StringBuilder().append(getPathForPage(issue, page)).append("/.lock").toString();
	}

	
	private int getPageForPath(String path) {
		// The ".zip" suffix is dropped, three characters are taken with the same helper used to
		// build page names, and the result is parsed. A non-numeric result throws
		// NumberFormatException.
		int page = Integer.parseInt(GeneralUtils.right(path.replace(".zip", ""), 3));
		return page;
	}
	
	public void deleteIssue(AvailableProduct issue) {
		File issueDir = new File(getPathForIssue(issue));
		deleteRecursive(issueDir);
		// The stored download status is reset to 0 after the files are gone.
		issue.setDownloadStatus(0, context);
	}


	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// Children are removed first because File.delete does not remove a non-empty
			// directory.
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
	
	public Drawable getImage(String imageURL,SyncObserver observer) {
		String basePath = StorageManager.getInstance().getWritableDir(context);
		String path = new StringBuilder().append(basePath).append("/").append("images").append("/").append(GeneralUtils.md5(imageURL)).toString();
		Drawable drawable = DrawableUtils.getDiskDrawable(context, path);
		// A missing image returns null at once and starts a background download. The observer
		// hears when it completes, so the caller can ask again.
		if (drawable==null) {
			downloadImage(imageURL,observer);
		}
		return drawable;
	}

	private void downloadImage(String imageURL, final SyncObserver observer) {
		Log.d(CacheManager.class.getName(),"Downloading "+ imageURL);
		DownloadFilesTask downloadTask = new DownloadFilesTask(context, "images") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				observer.onSyncProgressUpdate(0);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				observer.onSyncProgressUpdate(values[0]);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				Log.d(CacheManager.class.getName(),"DOWNLOADED");
				observer.onSyncComplete();
			} 
			
		};
		downloadTask.execute(imageURL);
	}


	public interface DownloaderObserver {
		public void itemFinished(int page);
		public void downloadFinishedSuccessfully();
		public void downloadFinishedWithMessage(String message);
		public void somethingFailed();
	}

	/**
	 * Turns per-file download updates into page lock files and observer calls. It reports to
	 * CacheManager's current observer field, not to one captured when the task started.
	 */
	class CustomUnzipDownloader extends DownloadUnzipFilesTask {
		private boolean hasFailed = false;
		private AvailableProduct issue;

		public CustomUnzipDownloader(Context context, String downloadDir, AvailableProduct issue) {
			super(context, downloadDir);
			this.issue = issue;
		}
		
		public CustomUnzipDownloader(Context context, String downloadDir, AvailableProduct issue, boolean createFolder) {
			super(context, downloadDir, createFolder);
			this.issue = issue;
		}
		
		@Override
		protected void onProgressUpdate(DownloadFileUpdate... values) {
			// Only the first update in each batch is processed.
			DownloadFileUpdate update = values[0];
			int currentPage = getPageForPath(update.getFileURL());
			File dir = new File(getPathForPage(issue, currentPage));
			// The page folder is created again here so the lock file can be written even if the
			// folder was removed.
			dir.mkdirs();
			
			File lockFile = new File(getPathForPageLock(issue, currentPage));
			
			switch (update.getFileStatus()) {
			case STARTED:
				// If creating the lock fails, the page gets no in-progress marker and may later be
				// taken as complete once its folder has files.
				try {
					// Creates a lock file
					lockFile.createNewFile();
				} catch (IOException e) {
				}
				break;
			case SUCCESSFULL:
				// deletes the lock file
				lockFile.delete();
				observer.itemFinished(currentPage);
				break;
			case FAILED:
				// hasFailed ensures the observer and the error log hear about failure once per
				// task, however many pages fail. Failed pages keep their lock, so the next
				// downloadIssue fetches them again.
				if (!hasFailed) {
					hasFailed = true;
					observer.somethingFailed();
					ErrorReporter.logError(context, "Some pages failed on: "+ issue.getProductID(), AnalyticsConstants.ERROR_DOWNLOAD);
				}
				break;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The outcome depends only on hasFailed; the Integer result is not consulted.
			if (!hasFailed) {
				observer.downloadFinishedSuccessfully();
			} else {
				observer.downloadFinishedWithMessage("Some issues did not download correctly");
				ErrorReporter.logError(context, "Some issues did not download correctly on: "+ issue.getProductID(), AnalyticsConstants.ERROR_DOWNLOAD);
			}
		}
	}

}
