// Stand-in for the MD360 player library com.asha.vrlib (not served): no GL rendering; it keeps the settings and hands the code its texture/surface callbacks.
package com.asha.vrlib.plugins.hotspot;

import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.plugins.MDAbsPlugin;

public class MDSimpleHotspot extends MDAbsPlugin implements IMDHotspot {
    private final MDHotspotBuilder builder;

    public MDSimpleHotspot(MDHotspotBuilder builder) {
        this.builder = builder;
    }
}
