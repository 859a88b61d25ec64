/*
 * Base service that runs ServiceTask jobs on a thread pool sized to the processor count, capped at
 * four, and counts how many are still pending. When the last task finishes, the service stops
 * itself and calls the subclass's taskFinish. stopUpdateService resets the count and interrupts
 * the pool, and onDestroy shuts the pool down. Binding is not supported.
 */
package com.allanor.activity.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ConcurrentIntentService extends Service {

	private ThreadPoolExecutor executor;

	private AtomicInteger pendingTasks = new AtomicInteger();

	abstract public void taskFinish();

	public ConcurrentIntentService() {
		// Example: on 8 cores the pool gets 4 threads, and on 2 cores it gets 2.
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
		int cpuNums = Runtime.getRuntime().availableProcessors();
		if (cpuNums >= 4) {
			cpuNums = 4;
		}
		executor.setCorePoolSize(cpuNums);
		executor.setMaximumPoolSize(cpuNums);
	}

	public void executeServiceTask(ServiceTask task) {
		// The count is raised before submission, so a task that finishes very quickly cannot bring
		// it to zero while other submissions are still under way.
		pendingTasks.getAndIncrement();
		try {
			executor.execute(task);
		} catch (RejectedExecutionException e) {
			Log.w("ConcurrentIntentService", "too many tasks excuted!");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the pool's threads end once their tasks are done.
		executor.shutdown();
	}

	/**
	 * This is an inner class so that run can reach the shared counter and the service's stopSelf.
	 */
	public abstract class ServiceTask implements Runnable {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			doTask();
			// Exactly zero: after stopUpdateService reset the count, interrupted tasks go below it
			// and stop nothing again.
			if (pendingTasks.decrementAndGet() == 0) {
				stopSelf();
				taskFinish();
			}
		}

		protected abstract void doTask();
	}

	public void stopUpdateService() {
		try {
			pendingTasks.set(0);
			executor.shutdownNow();
			stopSelf();
		} catch (SecurityException e) {

		}
	}

}
