package ar.com.seldato.pelmerix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads each URL into path under its last path segment, optionally unzipping it and deleting
 * the archive. Each URL is published as a DownloadFileUpdate at STARTED and again with its final
 * status.
 */
public class DownloadUnzipFilesTask extends AsyncTask<String, DownloadFileUpdate, Integer>
{
	private Context context;
	private String path;
	private CacheManager.DownloaderObserver downloadObserver;
	private static final int BUFFER_SIZE = 8192; // 8kb.
	private static final String TAG = "DownloadUnzip";
	private boolean overwrite = false;
	private boolean createFolder = false;
	private boolean deleteAfterUnzip = false;
	
	private int filecount = 0;
	private int downloaded = 0;
	
	private boolean unzip = false;
	
	
	public boolean getUnzip()
	{
		return unzip;
	}



	public void setUnzip(boolean unzip)
	{
		this.unzip = unzip;
	}



	/**
	 * Constructor for the download task with unzip capabilities.
	 * @param context - Try to always send the application context in order to avoid wrong references
	 * @param path - The path in which to download the files. If you need to create a subfolder you should add it to the path
	 */
	public DownloadUnzipFilesTask(Context context, String path)
	{
		super();
		this.context = context;
		this.path = path;
	}
	
	/**
	 * Constructor for the download task with unzip capabilities.
	 * @param context - Try to always send the application context in order to avoid wrong references
	 * @param path - The path in which to download the files. If you need to create a subfolder you should add it to the path
	 * @param createFolder - This indicates that you still want to create a folder even if just one file will be created
	 */
	public DownloadUnzipFilesTask(Context context, String path, boolean createFolder)
	{
		this(context, path);
		this.createFolder = createFolder;
	}
	
	
	/**
	 * Constructor for the download task with unzip capabilities.
	 * @param context - Try to always send the application context in order to avoid wrong references
	 * @param path - The path in which to download the files. If you need to create a subfolder you should add it to the path
	 * @param createFolder - This indicates that you still want to create a folder even if just one file will be created
	 * @param observer - Observer for downloading events
	 */
	public DownloadUnzipFilesTask(Context context, String path, boolean createFolder, CacheManager.DownloaderObserver observer)
	{
		this(context, path);
		this.createFolder = createFolder;
		this.downloadObserver = observer;
	}

	@Override
	protected Integer doInBackground(String... urls)
	{
		filecount = urls.length;
		
		for (String url : urls)
		{
			
			// Cancellation is only checked between files. A file already in progress finishes
			// first, and the count so far is returned.
			if(isCancelled())
			{
				
				return downloaded;
			}
			// The local name is the text after the last '/', so two URLs with the same tail write
			// to the same file.
			String fileName = url.substring( url.lastIndexOf('/')+1, url.length() );
			Log.d("DOWNLOAD", "outputfilename: " + fileName);
			DownloadFileUpdate update = null;
			try
			{	
				// Percent of files finished before this one: with 4 URLs and 1 done this is 25.
				int percent = (int) ((((float) downloaded / (float) filecount) * 100));
				update = new DownloadFileUpdate(fileName, url, DownloadFileUpdate.DownloadStatus.STARTED, percent);
				publishProgress(new DownloadFileUpdate(fileName, url, DownloadFileUpdate.DownloadStatus.STARTED, percent));
				downloadFile(url, fileName);
				if(unzip)
				{
					unzip(fileName);
					
					if(deleteAfterUnzip)
					{
						File zipFile = new File(getPath()+"/"+fileName);
						zipFile.delete();
					}
					
					
				}
				// downloadFile has already incremented downloaded, so this percent includes the
				// current file.
				percent = (int) ((((float) downloaded / (float) filecount) * 100));
				update.setPercentCompleteFromTotal( percent );
				update.setFileStatus( DownloadFileUpdate.DownloadStatus.SUCCESSFULL );
			}catch(Exception e)
			{
				Log.e("DOWNLOAD", "download", e);
				// A failed downloadFile throws before incrementing downloaded, so the percent
				// stays at its previous value.
				int percent  = (int) ((((float) downloaded / (float) filecount) * 100));
				update.setPercentCompleteFromTotal( percent );
				update.setFileStatus( DownloadFileUpdate.DownloadStatus.FAILED );
				// An archive cut short or that failed to extract is not kept, or the next download
				// would take it for done and extract it again.
				if(deleteAfterUnzip)
				{
					new File(getPath()+"/"+fileName).delete();
				}
			}
			
			// update is not the object published at STARTED, so that one still reads STARTED when
			// the UI thread delivers it.
			publishProgress(update);
		}
		return downloaded;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		if(downloadObserver!=null)
		{
			// Runs whenever doInBackground returns, even if some files failed. After cancel,
			// AsyncTask calls onCancelled instead of this.
			downloadObserver.downloadFinishedSuccessfully();
		}
	}
	

	
	private String getPath()
	{
		return path;
	}
	
	/**
	 * Any failure is rethrown without incrementing downloaded. An existing file is not fetched
	 * again unless overwrite is set, but it still counts as downloaded.
	 */
	protected String downloadFile(String fileURL, String fileName) throws Exception
	{
		try
		{
			
			URL url = new URL(fileURL);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			//create directory if it doesn't exists
			File baseDir = new File(path);

			// check that the directory exists and otherwise create it
			if (!baseDir.exists())
			{
				// mkdirs also creates any missing parents of path.
				baseDir.mkdirs();
			}

			File outputFile = new File(path+"/"+fileName);

			if (!outputFile.exists() || overwrite)
			{

				Log.d(TAG, "Starting to download file " + fileURL);
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
				OutputStream outputStream = new FileOutputStream(outputFile);

				Log.d(TAG, "Saving file: " + fileName);

				byte data[] = new byte[BUFFER_SIZE];
				int count;
				while ((count = input.read(data)) != -1)
				{
					outputStream.write(data, 0, count);
				}
				outputStream.flush();
				outputStream.close();
				input.close();
			}
		} catch (Exception e)
		{
			throw e;
		}
		// when everything went well, we assume that the file was downloaded
		// successfully
		Log.v(TAG, "Finished downloading file " + fileURL);
		downloaded++;
		return fileURL;
		
	}
	
	/**
	 * Extracts path/zipfile into the folder chosen by createZipFolder. Errors are logged and
	 * rethrown, so the caller marks the file FAILED.
	 */
	private void unzip(String zipfile) throws Exception
	{
		try
		{
			Log.d("Decompress", "ZIP FILE: " + zipfile);

			FileInputStream fin = new FileInputStream(getPath() + "/" + zipfile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;

			String outputDir = createZipFolder(zipfile);

			while ((ze = zin.getNextEntry()) != null)
			{
				Log.v("Decompress", "Unzipping " + ze.getName());

				if (ze.isDirectory())
				{
					_dirChecker(outputDir + "/" + ze.getName());
				} else
				{
					String entryPath = outputDir + "/" + ze.getName();
					// skip entries that would be written outside the output directory
					if (!new File(entryPath).getCanonicalPath()
							.startsWith(new File(outputDir).getCanonicalPath() + File.separator))
					{
						// Closing the entry skips its remaining data before the next getNextEntry.
						zin.closeEntry();
						continue;
					}
					FileOutputStream fout = new FileOutputStream(entryPath);
					byte[] buff = new byte[BUFFER_SIZE];
					int count;
					while ( (count = zin.read(buff, 0, BUFFER_SIZE) ) != -1)
					{
						fout.write(buff, 0, count);
					}

					zin.closeEntry();
					fout.close();
				}
			}
			zin.close();
		} catch (Exception e)
		{
			Log.e("Decompress", "unzip", e);
			throw e;
		}
	}
	
	
	
	/**
	 * With createFolder set, output goes to a subfolder named by the text before the first ".zip",
	 * e.g. thumbs.zip gives path/thumbs. Otherwise output goes to path itself. With createFolder
	 * set, zipfile must contain ".zip" for the substring to work.
	 */
	protected String createZipFolder(String zipfile)
	{
		String outputDir;
		if (createFolder)
		{
			int dotPos = zipfile.indexOf(".zip");

			outputDir = getPath() + "/" + zipfile.substring(0, dotPos);
			File outDir = new File(outputDir);
			outDir.mkdirs();
		} else
		{
			outputDir = getPath();
		}
		return outputDir;
	}
	
	private void _dirChecker(String dir)
	{
		File f = new File(dir);

		if (!f.isDirectory())
		{
			f.mkdirs();
		}
	}



	public boolean isDeleteAfterUnzip()
	{
		return deleteAfterUnzip;
	}



	public void setDeleteAfterUnzip(boolean deleteAfterUnzip)
	{
		this.deleteAfterUnzip = deleteAfterUnzip;
	}

	public boolean isCreateFolder()
	{
		return createFolder;
	}

	public void setCreateFolder(boolean createFolder)
	{
		this.createFolder = createFolder;
	}


}
