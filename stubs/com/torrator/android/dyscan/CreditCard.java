/* Stand-in for the DyScan SDK's scanned card (an outside recognition engine). */
package com.torrator.android.dyscan;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
  private final String scanId;
  private final String payloadId;
  private final String cardNumber;
  private final int expiryMonth;
  private final int expiryYear;
  private final long timestamp;
  private final String cardOrientation;
  private final boolean fraud;
  private final DeclineReasons declineReasons;

  public CreditCard(String scanId, String payloadId, String cardNumber, int expiryMonth, int expiryYear, long timestamp,
                    String cardOrientation, boolean fraud, DeclineReasons declineReasons) {
    this.scanId = scanId;
    this.payloadId = payloadId;
    this.cardNumber = cardNumber;
    this.expiryMonth = expiryMonth;
    this.expiryYear = expiryYear;
    this.timestamp = timestamp;
    this.cardOrientation = cardOrientation;
    this.fraud = fraud;
    this.declineReasons = declineReasons;
  }

  public String getScanId() { return scanId; }
  public String getPayloadId() { return payloadId; }
  public String getCardNumber() { return cardNumber; }
  public int getExpiryMonth() { return expiryMonth; }
  public int getExpiryYear() { return expiryYear; }
  public long getTimestamp() { return timestamp; }
  public String getCardOrientation() { return cardOrientation; }
  public boolean isFraud() { return fraud; }
  public DeclineReasons getDeclineReasons() { return declineReasons; }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(scanId);
    out.writeString(payloadId);
    out.writeString(cardNumber);
    out.writeInt(expiryMonth);
    out.writeInt(expiryYear);
    out.writeLong(timestamp);
    out.writeString(cardOrientation);
    out.writeInt(fraud ? 1 : 0);
    out.writeParcelable(declineReasons, flags);
  }

  public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
    @Override
    public CreditCard createFromParcel(Parcel in) {
      return new CreditCard(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readLong(),
          in.readString(), in.readInt() != 0, in.readParcelable(DeclineReasons.class.getClassLoader()));
    }

    @Override
    public CreditCard[] newArray(int size) { return new CreditCard[size]; }
  };
}
