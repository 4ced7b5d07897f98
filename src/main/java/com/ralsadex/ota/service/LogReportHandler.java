/*
 * Runs on the report thread. Any message, whatever its what value, uploads all pending logs and
 * then stops the service.
 */
package com.ralsadex.ota.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LogReportHandler extends Handler
{
  final LogReportService service;

  public LogReportHandler(LogReportService service, Looper looper)
  {
    super(looper);
    this.service = service;
  }
  public void handleMessage(Message msg) {
    this.service.reportPendingLogs();
    this.service.stopSelf();
  }
}
