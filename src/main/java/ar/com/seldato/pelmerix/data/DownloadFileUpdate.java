/*
 * Value object for the progress of one file in a download: its URL, where it was saved, its
 * status, an overall percentage and an optional message. CacheManager's downloader reads the URL
 * and the status to manage page locks.
 */
package ar.com.seldato.pelmerix.data;

public class DownloadFileUpdate {

	private String fileDownloaded;
	
	private String fileURL;
	
	private DownloadStatus fileStatus;
	
	private int percentCompleteFromTotal;

	private String message;

	/**
	 * STARTED, SUCCESSFULL and FAILED drive lock-file creation, lock removal and failure reporting
	 * in CacheManager's downloader.
	 */
	public enum DownloadStatus {
		STARTED,
		SUCCESSFULL,
		FAILED
	}
	
	/**
	 * Leaves every field null or 0, to be filled through the setters.
	 */
	public DownloadFileUpdate() {
	}


	/**
	 * message is not set here and stays null unless setMessage is called.
	 */
	public DownloadFileUpdate(String fileDownloaded, String fileURL, DownloadStatus fileStatus, int percentCompleteFromTotal) {
		this.fileDownloaded = fileDownloaded;
		this.fileStatus = fileStatus;
		this.fileURL = fileURL;
		this.percentCompleteFromTotal = percentCompleteFromTotal;
	}

	public String getFileDownloaded() {
		return fileDownloaded;
	}

	public void setFileDownloaded(String fileDownloaded) {
		this.fileDownloaded = fileDownloaded;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public DownloadStatus getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(DownloadStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

	public int getPercentCompleteFromTotal() {
		return percentCompleteFromTotal;
	}

	public void setPercentCompleteFromTotal(int percentCompleteFromTotal) {
		this.percentCompleteFromTotal = percentCompleteFromTotal;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
