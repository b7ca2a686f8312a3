package com.brirelin.ecotm.utils;

import android.content.Context;
import android.content.Intent;

import com.brirelin.ecotm.vues.SendLogActivity;

/**
 * Process-wide crash handler that opens SendLogActivity and then hands the crash to the previous
 * handler.
 */
public class MyCustomCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    //on constructor get a reference for the default exception handler 
    // and the context so we can launch the log sending activity
    public MyCustomCrashHandler(Thread.UncaughtExceptionHandler pDefaultHandler, Context pContext) {

        defaultHandler = pDefaultHandler;
        mContext = pContext;
    }

    //on every crash
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            handleUncaughtException(ex);
        } catch (Exception e) {
            // prevent any exceptions in our exception handler
            e.printStackTrace();
        } finally {
            // Runs even when handleUncaughtException throws, so the system handler still sees the
            // crash; if System.exit succeeded it is never reached.
            if (defaultHandler != null) 
            	defaultHandler.uncaughtException(thread, ex);
        }
    }

    public void handleUncaughtException(Throwable e) {
        // print the trace, open the log sending screen and stop the process
        e.printStackTrace();
        Intent intent = new Intent(mContext, SendLogActivity.class);
        // NEW_TASK is required because the context is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // Ends the process right after the activity is asked to start, so the crashed state does
        // not carry on.
        System.exit(1);
    }
}
