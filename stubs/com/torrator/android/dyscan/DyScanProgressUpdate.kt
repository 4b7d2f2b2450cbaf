/* Stand-in for the DyScan SDK's scan progress report (an outside recognition engine). */
package com.torrator.android.dyscan

class DyScanProgressUpdate(val lastFourDigits: String?, val network: String?)
