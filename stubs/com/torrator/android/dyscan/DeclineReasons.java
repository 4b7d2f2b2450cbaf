/* Stand-in for the DyScan SDK's fraud decline reasons of a scanned card (an outside recognition engine). */
package com.torrator.android.dyscan;

import android.os.Parcel;
import android.os.Parcelable;

public class DeclineReasons implements Parcelable {
  private final boolean formatMismatch;
  private final boolean numberMismatch;
  private final boolean generatedImage;
  private final boolean rateLimited;
  private final boolean tamperedFeatures;

  public DeclineReasons(boolean formatMismatch, boolean numberMismatch, boolean generatedImage, boolean rateLimited,
                        boolean tamperedFeatures) {
    this.formatMismatch = formatMismatch;
    this.numberMismatch = numberMismatch;
    this.generatedImage = generatedImage;
    this.rateLimited = rateLimited;
    this.tamperedFeatures = tamperedFeatures;
  }

  public boolean isFormatMismatch() { return formatMismatch; }
  public boolean isNumberMismatch() { return numberMismatch; }
  public boolean isGeneratedImage() { return generatedImage; }
  public boolean isRateLimited() { return rateLimited; }
  public boolean isTamperedFeatures() { return tamperedFeatures; }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeBooleanArray(new boolean[] {formatMismatch, numberMismatch, generatedImage, rateLimited, tamperedFeatures});
  }

  public static final Creator<DeclineReasons> CREATOR = new Creator<DeclineReasons>() {
    @Override
    public DeclineReasons createFromParcel(Parcel in) {
      boolean[] b = in.createBooleanArray();
      return new DeclineReasons(b[0], b[1], b[2], b[3], b[4]);
    }

    @Override
    public DeclineReasons[] newArray(int size) { return new DeclineReasons[size]; }
  };
}
