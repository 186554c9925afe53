/*
 * Appends a plain-text trace of each upload run to a file named after the package, in a
 * bugreport-logs folder on external storage. writeLog checks the br_enable_logging resource flag,
 * and each logX method builds one text fragment and passes it to writeLog. The fragments carry
 * their own line breaks, so " ==> true" from logReportingResult ends up on the same line as the
 * REPORTING BUG entry written just before it.
 */
package com.obtalia.reloaded.bugreport;

import android.content.Context;
import android.os.Environment;

import com.obtalia.reloaded.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class LogUtils {

	/**
	 * Does nothing when external storage is not mounted; IO errors are printed and never thrown,
	 * and append false overwrites the file.
	 */
	public static void logToFile(String fileName, String data, boolean append) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File parentDir = new File(Environment.getExternalStorageDirectory(), "bugreport-logs");
			if (!parentDir.exists()) {
				// The result of mkdirs is ignored; if the folder cannot be made, opening the
				// writer fails with an IOException, which is caught below.
				parentDir.mkdirs();
			}
			FileWriter logFileWriter = null;
			try {
				File logFile = new File(parentDir, fileName);
				logFileWriter = new FileWriter(logFile, append);
				logFileWriter.write(data);
				logFileWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing happens in finally so the file handle is released even when the write
				// fails.
				try {
					if (logFileWriter != null)
						logFileWriter.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public static void writeLog(Context context, String data) {
		// Logging stays off by default, so a missing resource or any error while reading the flag
		// means nothing is written.
		boolean enableLogging = false;
		try {
			enableLogging = context.getResources().getBoolean(R.bool.br_enable_logging);
		} catch (Exception e) {}
		if (enableLogging) {
			logToFile(context.getPackageName() + ".txt", data, true);
		}
	}
	
	public static void logReportingStarted(Context context) {
		String log = "===========================";
		log += "\nREPORTING : Started\n";
		log += "===========================";
		writeLog(context, log);
	}
	
	/**
	 * For records with ids 3 and 7 this writes "\nBUGS COUNT : 2\nBUGS : 3 | 7"; an empty list
	 * writes only the count line.
	 */
	public static void logFetchedBugs(Context context, ArrayList<Bug> bugs) {
		String log = "\nBUGS COUNT : " + bugs.size();
		for(int i = 0; i < bugs.size(); i++) {
			if (i == 0) {
				log += "\nBUGS : ";
			}
			log += bugs.get(i).getId() + (i == bugs.size() - 1? "" : " | "); 
		}
		writeLog(context, log);
	}
	
	public static void logBugsLocked(Context context, boolean locked) {
		String log = "\nBUGS LOCKED : " + locked;
		writeLog(context, log);
	}
	
	public static void logReportingBug(Context context, Bug bug) {
		String log = "\n\nREPORTING BUG: " + bug.getId();
		writeLog(context, log);
	}
	
	public static void logReportingResult(Context context, boolean success, Throwable t) {
		String log = " ==> " + success;
		if (t != null) {
			log += " ==> ERROR : " + t.getMessage();
		}
		writeLog(context, log);
	}
	
	public static void logUnLockingBug(Context context, Bug bug, boolean unlocked) {
		String log = "\nUNLOCKING BUG: " + bug.getId() + " ==> " + unlocked;
		writeLog(context, log);
	}
	
	public static void logDeletingBug(Context context, Bug bug, boolean deleted) {
		String log = "\nDELETING BUG: " + bug.getId() + " ==> " + deleted;
		writeLog(context, log);
	}
	
	public static void logReportingEnded(Context context) {
		// The extra blank lines and plus-sign row at the end separate one run's trace from the
		// next in the shared file.
		String log = "\n===========================";
		log += "\nREPORTING : Ended\n";
		log += "===========================\n\n\n";
		log += "+++++++++++++++++++++++++++\n\n\n";
		writeLog(context, log);
	}
}
