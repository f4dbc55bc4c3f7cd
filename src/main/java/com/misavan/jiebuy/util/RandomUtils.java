/*
 * Builds random strings by drawing characters uniformly, with repeats allowed, from a given
 * alphabet; randomLetters(6) yields six lowercase letters.
 */
package com.misavan.jiebuy.util;

import java.util.Random;

public class RandomUtils {
    public static String randomLetters(int limit){
        return randomFromString("abcdefghijklmnopqrstuvwxyz", limit);
    }

    public static String randomFromString(String sequence, int limit){
        // Returns null when CommonUtils.isEmpty flags the sequence.
        if(CommonUtils.isEmpty(sequence))
            return null;
        char[] seq = sequence.toCharArray();
        return randomChars(seq, limit);
    }

    public static String randomChars(char[] seq, int limit){
        // A limit of 0 gives "", while a null or empty alphabet or a negative limit gives null.
        if(seq == null || seq.length == 0 || limit < 0)
            return null;
        StringBuilder sb = new StringBuilder(limit);
        // A new Random is created on each call.
        Random rand = new Random();
        for(int i = 0; i < limit; i++){
            sb.append(seq[rand.nextInt(seq.length)]);
        }
        return sb.toString();
    }
}
