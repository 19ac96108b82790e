/*
 * Keeps issue PDF pages and page thumbnails under an "issues/<product ID>" folder of the writable
 * storage directory, and fetches missing ones. Each download runs as a CustomDownloader, a
 * DownloadUnzipFilesTask that unzips each page archive into the issue folder and then deletes the
 * archive. Results go back through the shared observer field, which the latest downloadIssue or
 * downloadPage call sets and release clears. Download state is read back from disk by counting
 * files in that folder whose names contain ".pdf".
 */
package ar.com.seldato.pelmerix.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.util.DrawableUtils;
import ar.com.seldato.pelmerix.util.GeneralUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * This should be the class in charge of managing downloading stuff, in
 * particular PDF's
 * 
 */
public class PDFCacheManager
{

	// Approximate bytes per page of pdf when downloading is 700kb
	protected static final long BYTES_PER_PAGE = 716800;
	private static PDFCacheManager instance;
	protected Context context;
	protected CustomDownloader downloader;
	protected CacheManager.DownloaderObserver observer;

	/**
	 * Lazily creates the single instance; only the context from the first call is kept, and later
	 * contexts are ignored.
	 */
	public static PDFCacheManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PDFCacheManager(context);
		}

		return instance;
	}

	private PDFCacheManager(Context context)
	{
		this.context = context;
	}

	public void downloadIssue(AvailableProduct issue, CacheManager.DownloaderObserver observer)
	{
		this.observer = observer;
		// An issue with zero pages does nothing and never calls the observer; the same is true
		// when every page is already on disk.
		if (issue.getPages() != 0)
		{
			int[] pagesToDownload = getPagesToDownload(issue);

			if (pagesToDownload.length != 0)
			{
				// The space check uses the issue's full page count, not only the missing pages.
				// For 40 pages it needs more than 40 × 716800 = 28,672,000 free bytes, computed as
				// a long because BYTES_PER_PAGE is long.
				if (GeneralUtils.getFreeDiskSpaceInBytes(context) <= issue.getPages() * BYTES_PER_PAGE)
				{
					observer.downloadFinishedWithMessage("No hay espacio");
					return;
				}

				String downloadPath = getPathForIssue(issue);
				List<String> pageURLs = new ArrayList<String>();
				for (int pageNumber : pagesToDownload)
				{
					String pageURL = getURLForPage(issue, pageNumber);
					pageURLs.add(pageURL);
				}

				// Only the latest task is kept in downloader, so cancelDownload reaches just that
				// one.
				downloader = new CustomDownloader(context, downloadPath, issue);

				String[] arrUrls = pageURLs.toArray(new String[pageURLs.size()]);

				downloader.execute(arrUrls);
			}

		}
	}

	/**
	 * Fetches one page without the space check or the pageWasDownloaded test, so a page already on
	 * disk is downloaded and extracted again.
	 */
	public void downloadPage(AvailableProduct issue, CacheManager.DownloaderObserver observer, int pageNumber)
	{
		this.observer = observer;
		
		String downloadPath = getPathForIssue(issue);
		List<String> pageURLs = new ArrayList<String>();

		String pageURL = getURLForPage(issue, pageNumber);
		pageURLs.add(pageURL);

		downloader = new CustomDownloader(context, downloadPath, issue);

		String[] arrUrls = pageURLs.toArray(new String[pageURLs.size()]);

		downloader.execute(arrUrls);
		
	}


	public void cancelDownload()
	{
		if (downloader != null)
		{
			if (!downloader.isCancelled())
			{
				// DownloadUnzipFilesTask stops between URLs once isCancelled is true. A cancelled
				// AsyncTask skips onPostExecute, so the observer gets no finish call.
				downloader.cancel(true);
			}
		}
	}

	/**
	 * Collects, in ascending order, the pages from 1 to getPages() whose getPathForPage file does
	 * not exist.
	 */
	protected int[] getPagesToDownload(AvailableProduct issue)
	{
		ArrayList<Integer> pagesToDownload = new ArrayList<Integer>();
		for (int pageNum = 1; pageNum <= issue.getPages(); pageNum++)
		{
			// check if page was already downloaded
			if (!pageWasDownloaded(issue, pageNum))
			{
				// container for urls that are not downloaded
				pagesToDownload.add(pageNum);
			}
		}
		return GeneralUtils.toIntArray(pagesToDownload);
	}

	 public boolean issueWasDownloaded(AvailableProduct issue)
	 {
		 File dir = new File(getPathForIssue(issue));
		 String[] files = dir.list(new FilenameFilter()
		 {
			
			public boolean accept(File dir, String filename)
			{
				return filename.contains(".pdf");
			}
		 });
		 // File.list returns null when the folder is missing, which gives false here. Only names
		 // containing ".pdf" count, so jpg thumbnails in the same folder are ignored.
		 return dir != null && files != null && files.length >= issue.getPages(); 
	 }

	public boolean issuePartiallyDownloaded(AvailableProduct issue)
	{
		
		File dir = new File(getPathForIssue(issue));
		String[] files = dir.list(new FilenameFilter()
		{
			
			public boolean accept(File dir, String filename)
			{
				return filename.contains(".pdf");
			}
		});
		// True as soon as one PDF-named file is present, which includes a complete issue.
		return dir != null && files != null && files.length >= 1; 
	}

	public boolean pageWasDownloaded(AvailableProduct issue, int pageNumber)
	{
		File pageDir = new File(getPathForPage(issue, pageNumber));
		// Only existence is checked, not size or content.
		return pageDir.exists();
	}

	protected String getURLForPage(AvailableProduct issue, int pageNumber)
	{
		// The page number gets a "0000" prefix and is passed through GeneralUtils.right with 4.
		// getPathForPage builds the same form for the .pdf name, which ties a page's .zip URL to
		// its extracted file.
		String pageNum = GeneralUtils.right("0000" + pageNumber, 4);
		return issue.getDownloadURL() + "/" + pageNum + ".zip";
	}

	public String getPathForPage(AvailableProduct issue, int pageNumber)
	{
		String baseDir = StorageManager.getInstance().getWritableDir(context);
		String pageNum = GeneralUtils.right("0000" + pageNumber, 4);
		return 		baseDir + "/"+"issues"+"/"+ issue.getProductID()+"/"+pageNum+".pdf";
	}
	
	private int getPageForPath(String fileName)
	{
		// Gets the value of DownloadFileUpdate.getFileURL from onProgressUpdate. It drops ".zip",
		// passes the rest through GeneralUtils.right with 4 and parses the result, so the name
		// must end in the page form built by getURLForPage.
		String justName =  fileName.replace(".zip", "");
		Log.d(PDFCacheManager.class.getName() ,"PageName: "+ justName);
		int page = Integer.parseInt(GeneralUtils.right( justName, 4));
		return page;
	}
	
	public int getPageForThumb(String fileName)
	{
		String justName =  fileName.replace(".jpg", "");
		Log.d(PDFCacheManager.class.getName() ,"PageName: "+ justName);
		int page = Integer.parseInt(GeneralUtils.right( justName, 4));
		return page;
	}

	public String getPathForIssue(AvailableProduct issue)
	{
		String baseDir = StorageManager.getInstance().getWritableDir(context);
		return baseDir +"/"+"issues"+"/"+ issue.getProductID();
	}
	
	public Drawable getPageThumb(AvailableProduct issue, int pageNumber)
	{
		Drawable thumb = null;
		// A null issue or a page outside 1 to getPages() gives null without any disk lookup.
		if (issue != null && pageNumber >= 1 && pageNumber <= issue.getPages())
		{
			String fileName = getPathForIssue(issue) + "/" + GeneralUtils.right("0000" + pageNumber, 4) + ".jpg";
			thumb = DrawableUtils.getDiskThumb(context, fileName);
		}
		return thumb;

	}
	
	public String getThumbPath(AvailableProduct issue, int pageNumber)
	{
		String fileName = null;
		if (issue != null && pageNumber >= 1 && pageNumber <= issue.getPages())
		{
			fileName = getPathForIssue(issue) + "/" + GeneralUtils.right("0000" + pageNumber, 4) + ".jpg";
		}
		return fileName;
	}
	
	public void downloadThumbsForPDFIssue(AvailableProduct issue, CacheManager.DownloaderObserver observer)
	{

		String basePath = getPathForIssue(issue);
		
		// Thumbnails count as present when a "thumbs" entry exists in the issue folder; in that
		// case the observer is told at once.
		if (!fileExists(basePath + "/thumbs"))
		{

			// With createFolder true, the task extracts into a folder inside the issue folder
			// named after the zip file name up to ".zip". The task's own onPostExecute calls
			// observer.downloadFinishedSuccessfully when it ends.
			DownloadUnzipFilesTask thumbsDownloadTask = new DownloadUnzipFilesTask(context, basePath, true, observer);

			thumbsDownloadTask.setUnzip(true);
			thumbsDownloadTask.setDeleteAfterUnzip(true);

			String thumbzipurl = issue.getThumbsURL();

			thumbsDownloadTask.execute(thumbzipurl);

		} else
		{
			observer.downloadFinishedSuccessfully();
		}

	}
	
	public boolean fileExists(String filename)
	{
		File f = new File(filename);
		return f != null && f.exists();
	}

	
	// 0 = nothing downloaded, 1 = partially downloaded, 2 = complete
	public int getIssueDownloadState(AvailableProduct issue)
	{
		File dir = new File(getPathForIssue(issue));
		String[] files = dir.list(new FilenameFilter()
		{
			
			public boolean accept(File dir, String filename)
			{
				return filename.contains(".pdf");
			}
		 });
		 // A missing folder makes File.list return null, giving state 0. When getPages() is 0, any
		 // PDF-named file gives state 2.
		 if(dir == null || files == null || files.length == 0)
		 {
			 return 0;
		 }else if(files.length >= issue.getPages())
		 {
			 return 2;
		 }else
		 {
			 return 1;
		 }
	}
	

	

	 public void release()
	 {
		 // Only stops callbacks; running CustomDownloader tasks keep downloading.
		 observer = null;
	 }
	
	/**
	 * As an inner class it reads the outer observer field at callback time, so it reports to
	 * whichever observer was set last.
	 */
	class CustomDownloader extends DownloadUnzipFilesTask
	{

		/**
		 * Per task, so somethingFailed fires only for the first failed page, and onPostExecute
		 * uses it to choose the failure message.
		 */
		private boolean hasFailed = false;

		 public CustomDownloader(Context context, String path, AvailableProduct issue)
		 {
		 super(context, path);
		 this.setUnzip(true);
		 this.setDeleteAfterUnzip(true);
		 }


		 public CustomDownloader(Context context, String path, AvailableProduct issue, boolean createFolder)
		 {
		 super(context, path, createFolder);
		 this.setUnzip(true);
		 this.setDeleteAfterUnzip(true);
		 }

		 @Override
		 protected void onProgressUpdate(DownloadFileUpdate... values)
		 {
			DownloadFileUpdate update = values[0];
			// Also runs for STARTED updates, because the page number is parsed before the status
			// switch.
			int pageNumber = getPageForPath(update.getFileURL());
			switch (update.getFileStatus())
			{
			case SUCCESSFULL:
			{
				if (observer != null)
				{
					observer.itemFinished(pageNumber);
				}
			}
				break;
			// Falls through to default, which only breaks.
			case FAILED:
			{
				if (!hasFailed)
				{
					hasFailed = true;
					if (observer != null)
					{
						observer.somethingFailed();
					}
				}
			}
			default:
				break;
			}
		 }


		 @Override
		 protected void onPostExecute(Integer result)
		 {
			 // Replaces the base onPostExecute without calling super, so only the outer observer
			 // is notified.
			 if (observer != null)
			 {
				 if (!hasFailed)
				 {
					 observer.downloadFinishedSuccessfully();
				 } else
				 {
					 observer.downloadFinishedWithMessage("Some issues did not download correctly");
				 }
			 }
		 }

	}
}
