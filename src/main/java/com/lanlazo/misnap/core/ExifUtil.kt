package com.lanlazo.misnap.core

import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryType
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfoAscii

/** EXIF tags that commons-imaging does not define. */
object ExifUtil {
    /** OffsetTimeOriginal (0x9011, EXIF 2.31): the UTC offset of DateTimeOriginal, "+hh:mm". */
    @JvmField
    val EXIF_TAG_OFFSET_TIME_ORIGINAL: TagInfo =
        TagInfoAscii("OffsetTimeOriginal", 0x9011, 7, TiffDirectoryType.EXIF_DIRECTORY_EXIF_IFD)
}
