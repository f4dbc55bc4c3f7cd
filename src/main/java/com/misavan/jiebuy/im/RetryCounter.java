/*
 * Counts retries with a floor of zero on decrement. initTimer and reset both zero the count;
 * initTimer also replaces the RateLimiter with a new one built from fixed arguments.
 */
package com.misavan.jiebuy.im;

import com.misavan.jiebuy.util.RateLimiter;

public class RetryCounter {
    /**
     * 重试定时器
     */
    private RateLimiter timer;

    /**
     * 重试次数
     */
    private int count;

    public RetryCounter() {
        count = 0;
    }

    public void initTimer() {
        count = 0;
        timer = new RateLimiter(1000 * 60, 1000 * 2, 1);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }

    public void decrement() {
        if (count > 0) {
            count--;
        }
    }

    public void reset() {
        count = 0;
    }
}
