/*
 * Runs each task on a cached thread pool after renaming the worker thread; threads are created on
 * demand and idle ones are reused.
 */
package com.zw.common.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池,每个任务在自己命名的线程上运行
 */
public class F3ExecutorPool {

	private ExecutorService pool = Executors.newCachedThreadPool();

	public void executeRunnable(String name, Runnable runnable) {
		pool.execute(() -> {
			Thread.currentThread().setName(name);
			runnable.run();
		});
	}
}
