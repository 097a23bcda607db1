/*
 * Once installed as a thread's uncaught-exception handler, turns a crash into a text report of the
 * stack trace plus device and firmware fields from Build. It opens the ForceClose activity with
 * that report in the error extra, then ends the process.
 */
package com.solledor.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.solledor.solledor.ForceClose;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements
Thread.UncaughtExceptionHandler {

private final Activity myContext;
private final String LINE_SEPARATOR = "\n";


public ExceptionHandler(Activity context) {
myContext = context;
}

@Override
public void uncaughtException(Thread thread, Throwable exception) {
StringWriter stackTrace = new StringWriter();
// printStackTrace writes the full trace, including causes, into the StringWriter, which becomes
// the start of the report.
exception.printStackTrace(new PrintWriter(stackTrace));
String errorReport = stackTrace.toString();
String brand = Build.BRAND;
String device = Build.DEVICE;
String model= Build.MODEL;
String id = Build.ID;
String product = Build.PRODUCT;
String sdk = Build.VERSION.SDK;
String release = Build.VERSION.RELEASE;
String incremental = Build.VERSION.INCREMENTAL;
errorReport = "************ CAUSE OF ERROR ************\n\n"
        + errorReport
        + "\n************ DEVICE INFORMATION ***********\n"
        + "Brand: "
        + brand
        + "\nDevice: "
        + device
        + "\nModel: "
        + model
        + "\nId: "
        + id
        + "\nProduct: "
        + product
        + "\n\n************ FIRMWARE ************\n"
        + "SDK: "
        + sdk
        + "\nRelease: "
        + release
        + "\nIncremental: "
        + incremental + "\n";
// Started before the process is killed so the report leaves this process; the Activity given to
// the constructor serves as the Context.
Intent intent = new Intent(myContext ,ForceClose.class);
intent.putExtra("error",errorReport);
myContext.startActivity(intent);

android.os.Process.killProcess(android.os.Process.myPid());
System.exit(10);
}
}
