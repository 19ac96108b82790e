package ar.com.seldato.pelmerix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ar.com.seldato.pelmerix.util.GeneralUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Class in charge of downloading files
public class DownloadFilesTask extends AsyncTask<String, Integer, Integer>
{
	private Context context;
	private String path;
	private static final int BUFFER_SIZE = 8192; // 8kb.
	private static final String TAG = "DownloadManager";
	private boolean overwrite = false;
	protected int filecount = 0;
	protected int downloaded = 0;
	
	/**
	 * Constructor for the download task.
	 * @param context - Try to always send the application context in order to avoid wrong references
	 * @param path - The path in which to download the files. If you need to create a subfolder you should add it to the path
	 */
	public DownloadFilesTask(Context context, String path)
	{
		super();
		this.context = context;
		this.path = path;
	}
	
	public boolean isOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	@Override
	protected Integer doInBackground(String... urls)
	{
		// filecount is set before the loop, which keeps the per-byte progress in downloadFile
		// switched off here. That progress is only published while filecount is still 0, that is,
		// when downloadFile is called outside doInBackground.
		filecount = urls.length;
		for (String url : urls)
		{
			downloadFile(url);
			// Integer percent of URLs downloaded so far, e.g. 3 of 4 gives 75. Failed URLs do not
			// count, because downloadFile returns before incrementing downloaded.
			publishProgress((int) (((float) downloaded / (float) filecount) * 100));
		}
		return downloaded;
	}
	
	protected String downloadFile(String fileURL)
	{
		StorageManager sm = StorageManager.getInstance();
		File outputFile = null;
		try
		{
			URL url = new URL(fileURL);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int lenghtOfFile = conexion.getContentLength();

			String basePath = sm.getWritableDir(context) + "/" + path;

			File baseDir = new File(basePath);

			// check that the directory exists and otherwise create it
			if (!baseDir.exists())
			{
				// mkdir creates only the last folder, so the writable dir must already exist for
				// this to succeed.
				baseDir.mkdir();
			}

			// The file is named by the MD5 of its URL, so the same URL always maps to the same
			// file. An existing one is reused unless overwrite is set.
			String fileName = basePath + "/" + GeneralUtils.md5(fileURL);

			outputFile = new File(fileName);

			Log.d(TAG, "Downloading file: " + fileName);

			if (!outputFile.exists() || overwrite)
			{

				Log.d(TAG, "Starting to download file " + fileURL);
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
				OutputStream outputStream = new FileOutputStream(fileName);

				Log.d(TAG, "Saving file: " + fileName);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1)
				{
					total += count;
					// publishing the progress....
					if (filecount == 0)
					{
						// Percent of this file's bytes read so far: 512 of 2048 gives 25.
						publishProgress((int) (total * 100 / lenghtOfFile));
					}
					outputStream.write(data, 0, count);
				}
				outputStream.flush();
				outputStream.close();
				input.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// outputFile is set after the connection and folder steps, so only the file the download
			// was writing is removed, and it is fetched again next time.
			if (outputFile != null)
			{
				outputFile.delete();
			}
			return null;
		}
		// only a file downloaded, or already there, is counted
		Log.d(TAG, "Finished downloading file " + fileURL);
		downloaded++;
		return fileURL;
	
	}
	
	public String getPath()
	{
		return path;
	}

}
