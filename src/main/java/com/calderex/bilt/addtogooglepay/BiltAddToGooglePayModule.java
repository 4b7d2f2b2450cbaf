/*
 * Declares an empty public class that has no fields or methods.
 */
package com.calderex.bilt.addtogooglepay;

public class BiltAddToGooglePayModule {}
