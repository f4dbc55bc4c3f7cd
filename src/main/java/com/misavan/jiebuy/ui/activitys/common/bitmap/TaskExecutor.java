/*
 * Runs background work, here image downloads, on one static thread pool shared across the process.
 * Per ThreadPoolExecutor rules, new tasks go to up to 10 core threads, then to a queue of 10, then
 * to extra threads up to 100. Beyond that, submit throws RejectedExecutionException, which
 * BitmapCache's catch absorbs.
 */
package com.misavan.jiebuy.ui.activitys.common.bitmap;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
	private static int corePoolSize = 10;// 核心线程数
	private static int maxPoolSize = 100;// 最大线程数
	/**
	 * With TimeUnit.SECONDS below, threads beyond the core ten stay idle for 5000 seconds before
	 * ending.
	 */
	private static int keepAliveTime = 5000;// 允许线程空闲时间（单位：秒）
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10); // 缓冲队列
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "myThreadPool thread:" + counter.getAndIncrement());
		}
	};
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory);

	/**
	 * 
	 * @Title: execute
	 * @Description: 加入线程队列并执行
	 * @param r
	 */
	public static void execute(Runnable r) {
		synchronized (r) {
			try {
				// Every submission blocks the calling thread for 20 ms before the task is handed
				// to the pool.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executor.submit(r);
		}
	}

}
