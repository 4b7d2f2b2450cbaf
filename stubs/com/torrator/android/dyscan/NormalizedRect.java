/* Stand-in for the DyScan SDK's rectangle in 0..1 frame coordinates (an outside recognition engine). */
package com.torrator.android.dyscan;

public class NormalizedRect {
  public float left;
  public float top;
  public float right;
  public float bottom;
}
