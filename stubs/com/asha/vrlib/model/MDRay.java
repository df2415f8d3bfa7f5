// Stand-in for the MD360 player library com.asha.vrlib (not served): no GL rendering; it keeps the settings and hands the code its texture/surface callbacks.
package com.asha.vrlib.model;

public class MDRay {
}
