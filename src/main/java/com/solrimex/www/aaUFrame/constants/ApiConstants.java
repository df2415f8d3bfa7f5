package com.solrimex.www.aaUFrame.constants;

/**
 * Server-side state of an uploaded scene, indexed by the "status" number the query answers with.
 */
public interface ApiConstants {
    String[] statusMessages = {
            "Waiting for upload",
            "Uploaded",
            "Stitching",
            "Finished",
            "Failed"
    };
}
