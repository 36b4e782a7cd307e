/*
 * Prints the stack trace of any uncaught throwable, then ends the process with exit status 2.
 */
package com.zendavik.util;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		System.exit(2);
		uncaughtException(thread, ex);

	}

}
