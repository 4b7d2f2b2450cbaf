/*
 * Static drawing and encoding helpers: one maps a rectangle given in 0-to-1 coordinates onto a
 * canvas region, and one turns a bitmap into JPEG bytes.
 */
package com.torrator.android.dyscan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fullstory.FS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ImageUtils {

  public static void drawNormalizedRect(Canvas canvas, NormalizedRect rect, Paint paint, float offX, float offY, float width,float height) {
    // Half a percent of the height, added above the top edge and below the bottom edge.
    float size = height*0.005f; // precalculate

    boolean portrait = width < height;

    // scaling
    float scale = 454f/height;
    float scaledWidth = width*scale;
    float offset = (720f - width)/2;

    float left,right,top,bottom;
    left = rect.left;
    top = rect.top;
    right = rect.right;
    bottom = rect.bottom;
    // Coordinates are remapped only in portrait. For width 360 and height 640, scale is about
    // 0.709, scaledWidth about 255.4 and offset 180, so left 0.5 becomes about 0.705.
    left = portrait ? (left*720f - offset)/scaledWidth : left;
    top = portrait ? top/scale : top;
    right = portrait ? (right*720f - offset)/scaledWidth : right;
    bottom = portrait ? bottom/scale : bottom;
    canvas.drawRect(new RectF(left*width + offX, top*height + offY - size, right*width + offX, bottom*height + offY + size), paint);
  }

  public static byte[] toJpegBytes(Bitmap bitmap) {
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Quality 100; on IOException the error is logged and null is returned.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      stream.close();
      return stream.toByteArray();
    } catch (IOException e) {
      FS.log_e("DYS", "Error on converting blacked out image");
      return null;
    }
  }

}
