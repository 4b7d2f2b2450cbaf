package com.torrator.android.dyscan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fullstory.FS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ImageUtils {

  /**
   * Draws a normalized rect scaled by width and height and shifted by offX and offY. Top and
   * bottom each extend by half a percent of height.
   */
  public static void drawNormalizedRect(Canvas canvas, NormalizedRect rect, Paint paint, float offX, float offY, float width,float height) {
    float size = height*0.005f; // precalculate

    // Portrait sizes remap the coordinates first. Otherwise they pass through unchanged.
    boolean modified = width < height;

    // scaling
    float rhs = 454f/height;
    float lhs = width*rhs;
    // Width 480 gives offset (720 - 480) / 2 = 120.
    float offset = (720f - width)/2;

    float left,right,top,bottom;
    left = rect.left;
    top = rect.top;
    right = rect.right;
    bottom = rect.bottom;
    left = modified ? (left*720f - offset)/lhs : left;
    top = modified ? top/rhs : top;
    right = modified ? (right*720f - offset)/lhs : right;
    bottom = modified ? bottom/rhs : bottom;
    canvas.drawRect(new RectF(left*width + offX, top*height + offY - size, right*width + offX, bottom*height + offY + size), paint);
  }

  /**
   * Returns null if closing the stream throws.
   */
  public static byte[] toJpegBytes(Bitmap bitmap) {
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      stream.close();
      return stream.toByteArray();
    } catch (IOException e) {
      FS.log_e("DYS", "Error on converting blacked out image");
      return null;
    }
  }

}
