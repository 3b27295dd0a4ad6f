/*
 * Picks an integer from 1 to 4 inclusive, using a new Random for each call.
 */
package com.pelmenex.storysaver.Classes;

import java.util.Random;

public class RandomNumber {

    /**
     * A whole number from 1 to 4.
     */
    public static int getRandom() {
        return new Random().nextInt(4) + 1;
    }
}
