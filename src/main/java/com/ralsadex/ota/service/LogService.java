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

  private String appendToLog(String text, File file) {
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
      BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
      writer.append(text);
      writer.newLine();
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Each pass halves the lines until the file is at most 1,048,576 bytes (1 MiB), or until a
    // pass leaves its size as it was (a failed read, or one line longer than that).
    for (long fileSize = file.length(), before = 0L; fileSize > 1048576L && fileSize != before; before = fileSize, fileSize = file.length())
      shrinkFileIfNeeded(file);
    return file.getName();
  }

  private void shrinkFileIfNeeded(File file)
  {
    long size = file.length();
    Logger.verbose("LogService", "shrinkFileSizeIfNeed:" + size);
    // Above 10,485,760 bytes (10 MiB) the file is deleted instead of halved.
    if (size > 10485760L)
    {
      file.delete();
      return;
    }

    if (size >= 1048576L)
    {
      File tmpFile = new File(file.getAbsolutePath() + ".tmp");
      try {
        FileReader reader = new FileReader(file);
        List<String> lines = LineReader.readLines(reader);
        int half = lines.size() / 2;

        // keep only the newer second half of the lines
        for (int i = 0; i < lines.size(); ++i) {
          if (i < half)
            continue;
          try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile, true));
            writer.append(lines.get(i));
            writer.newLine();
            writer.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        reader.close();
        // The original is deleted before the .tmp copy is renamed onto its path.
        file.delete();
        tmpFile.renameTo(file);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String text = intent.getStringExtra("extra_log");
    // extra_log_file must hold a serializable File.
    File file = (File)intent.getSerializableExtra("extra_log_file");
    appendToLog(text, file);
  }
}
