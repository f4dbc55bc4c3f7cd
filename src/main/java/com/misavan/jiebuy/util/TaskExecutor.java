/*
 * Runs tasks on a shared static thread pool. It keeps 5 core threads and queues up to 10 tasks,
 * then grows to at most 50 threads. Threads get numbered names from an atomic counter.
 */
package com.misavan.jiebuy.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
  private static int corePoolSize = 5;
  private static int maxPoolSize = 50;
  /**
   * Passed with TimeUnit.SECONDS below, so idle threads above the core count are kept for 5000
   * seconds.
   */
  private static int keepAliveMillis = 5 * 1000;
  private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
  private static ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger mCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "myThreadPool thread:" + mCount.getAndIncrement());
    }
  };

  /**
   * With 50 threads busy and 10 tasks queued, a further submit is refused by the default abort
   * policy with RejectedExecutionException.
   */
  private static ThreadPoolExecutor executor =
      new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, TimeUnit.SECONDS, workQueue, threadFactory);

  /**
   * add a task to task pool.
   */
  public static void execute(final Runnable runnable) {
    // Locks on the runnable itself, so concurrent execute calls with the same runnable pass
    // through one at a time.
    synchronized (runnable) {
      try {
        // Blocks the calling thread for 20 ms before each submission.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // An interrupt is only printed and the task is still submitted; the thread's interrupt
        // flag is left cleared.
        e.printStackTrace();
      }
      // submit wraps the task in a Future that is discarded, so an exception thrown by the task is
      // stored in that Future rather than reported.
      executor.submit(runnable);
    }
  }
}
