/*
 * Appends text messages to a dated log file in a fixed folder on external storage. getInstance
 * returns one shared instance and, on every call, rebuilds the file name from the current date.
 * WriteDatainFile first makes sure that file exists, creating the folder and a header with a
 * timestamp and the ErrorReporter information string, then appends the message. Get the instance
 * before each write so that messages go to the current day's file.
 */
package com.renbevo.muve.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class LogFileHandler {
	public static final String extPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String fileDir = "MuveRider";
	/**
	 * Static and mutable. Each getInstance call overwrites it with a date-based name, so every
	 * instance writes to whichever file was named most recently.
	 */
	public static String filename = "MuveRider_LOG.txt";
	public static final int LOGVESRION = 3;

	public static final String FILE_SEPARATOR = "/";
	public static final String LINE_SEPARATOR = "\r\n";
	public static final String PATH_SEPARATOR = ":";

	static LogFileHandler logFileHandler;

	/**
	 * The instance is created lazily under the class lock, but the file name is refreshed on every
	 * call. A call on a new day therefore switches later writes to a new file.
	 */
	public static synchronized LogFileHandler getInstance() {
		if (logFileHandler == null) {
			logFileHandler = new LogFileHandler();
		}
		Calendar c = Calendar.getInstance();
		synchronized (logFileHandler) {
			filename = "MuveRider_LOG_" + Utils.getDateFromCalender(c) + ".txt";
		}
		return logFileHandler;
	}

	/**
	 * The message is prefixed with CRLF, so each entry starts on a new line after the header or
	 * the previous entry. I/O errors are only printed, never thrown.
	 */
	public synchronized void WriteDatainFile(Context context, String msg) {
		makeFileifnotExist(context);
		try {
			// Opened in append mode, so existing entries are kept.
			FileOutputStream fos = new FileOutputStream(new File(extPath + FILE_SEPARATOR + fileDir, filename), true);
			PrintWriter pw = new PrintWriter(fos);
			pw.print(LINE_SEPARATOR + msg);
			pw.flush();
			pw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void makeFileifnotExist(Context context) {
		if (!checkFileExist())
			makeFile(context);
	}

	private synchronized boolean checkFileExist() {
		String fullpath = extPath + FILE_SEPARATOR + fileDir + FILE_SEPARATOR
				+ filename;
		File file = new File(fullpath);
		return file.exists();
	}

	/**
	 * Only reached when the file is missing, so the header is written once per file.
	 */
	private synchronized void makeFile(Context context) {
		File filedir = new File(extPath + FILE_SEPARATOR + fileDir);
		// Creates the folder if the path is missing or is not a directory.
		if (!filedir.exists() || !filedir.isDirectory()) {
			filedir.mkdirs();
		}
		File file = new File(filedir, filename);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file, true);
			PrintWriter pw = new PrintWriter(fos);
			pw.print(Utils.getDateTimeFromCalender(Calendar.getInstance()));
			pw.print(LINE_SEPARATOR
					+ ErrorReporter.getInstance().CreateInformationString(
							context));
			pw.flush();
			pw.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
