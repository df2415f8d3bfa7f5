/* Stand-in for libjpeg.so, which JNIStitch loads next to native-lib (not in the project). The
 * stand-in stitcher needs no JPEG codec, so the library only has to load. */
int jpeg_stand_in_version(void)
{
    return 9;
}
