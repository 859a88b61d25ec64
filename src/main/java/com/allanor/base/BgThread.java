/*
 * Lets callers write a thread as an anonymous class that overrides only doTask.
 */
package com.allanor.base;

/**
 * 后台线程：run() 调用子类的 doTask()
 */
public abstract class BgThread extends Thread {

	@Override
	public void run() {
		doTask();
	}

	public abstract void doTask();

}
