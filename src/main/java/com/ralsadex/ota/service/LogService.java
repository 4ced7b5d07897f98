package com.ralsadex.ota.service;

import android.app.IntentService;
import android.content.Intent;

import com.ralsadex.ota.utils.LineReader;
import com.ralsadex.ota.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Appends log text passed by intent to a file and keeps that file at most 1 MiB, or its newest
 * line alone when that line is longer.
 */
public class LogService extends IntentService
{
  public LogService()
  {
    super("LogService");
  }

  private String appendToLog(String text, java.io.File file) {
    // Null text writes nothing and returns ""; otherwise the file name is returned.
    if (text == null) {
      return "";
    }
    try {
      if (!file.exists()) {
        file.createNewFile();
      }

    }
    catch (IOException e) {
      e.printStackTrace();
    }
    try
    {
      // Append mode keeps the lines already written.
      BufferedWriter localBufferedWriter = new BufferedWriter(new FileWriter(file, true));
      localBufferedWriter.append(text);
      localBufferedWriter.newLine();
      localBufferedWriter.close();
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }

    // Each pass halves the lines until the file is at most 1,048,576 bytes (1 MiB), or until a
    // pass leaves its size as it was (a failed read, or one line longer than that).
    for (long fileSize = file.length(), before = 0L; fileSize > 1048576L && fileSize != before; before = fileSize, fileSize = file.length())
      shrinkFileIfNeeded(file);
    return file.getName();
  }

  private void shrinkFileIfNeeded(File paramFile)
  {
    long l1 = paramFile.length();
    Logger.verbose("LogService", "shrinkFileSizeIfNeed:" + l1);
    // Above 10,485,760 bytes (10 MiB) the file is deleted instead of halved.
    if (l1 > 10485760L)
    {
      paramFile.delete();
      return;
    }

    if (l1 >= 1048576L)
    {
      File localFile = new File(paramFile.getAbsolutePath() + ".tmp");
      try {
        FileReader localFileReader = new FileReader(paramFile);
        List localList = LineReader.readLines(localFileReader);
        int j = localList.size() / 2;

        // keep only the newer second half of the lines
        for (int k = 0; k < localList.size(); ++k) {
          if (k < j)
            continue;
          try {
            BufferedWriter localBufferedWriter = new BufferedWriter(new FileWriter(localFile, true));
            localBufferedWriter.append((CharSequence)localList.get(k));
            localBufferedWriter.newLine();
            localBufferedWriter.close();
          } catch (IOException localIOException2) {
            localIOException2.printStackTrace();
          }
        }
        localFileReader.close();
        // The original is deleted before the .tmp copy is renamed onto its path.
        paramFile.delete();
        localFile.renameTo(paramFile);
      } catch (IOException localIOException1) {
        localIOException1.printStackTrace();
      }
    }
  }

  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null)
      return;
    String text = paramIntent.getStringExtra("extra_log");
    // extra_log_file must hold a serializable File.
    java.io.File file = (java.io.File)paramIntent.getSerializableExtra("extra_log_file");
    appendToLog(text, file);
  }
}
