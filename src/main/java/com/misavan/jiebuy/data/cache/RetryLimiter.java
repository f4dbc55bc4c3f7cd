/*
 * Wraps a RateLimiter and a retry counter held between 0 and 10. Both are static, so every
 * instance shares them, and init must run before tryAcquire.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.util.RateLimiter;

public class RetryLimiter {

    private static RateLimiter limiter;

    private static int count = 0;

    public void init(){
        count = 0;
        limiter = new RateLimiter(60*1000, 2000, 1);
    }

    /**
     * Returns isRateLimited unchanged. The limiter is null before init, so calling this earlier
     * throws NullPointerException.
     */
    public boolean tryAcquire(String key, long timeStamp){
        return limiter.isRateLimited(key, timeStamp);
    }

    public int getCount() {
        return count;
    }

    public void increment (){
        // Caps the count: ten calls from 0 give 10, and an eleventh leaves it at 10.
        if(count < 10){
            count ++ ;
        }
    }

    public void decrement (){
        if(count > 0){
            count -- ;
        }
    }

    public void resetCount(){
        count = 0;
    }



}
