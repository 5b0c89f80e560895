package com.zendavio.basebookingapp.tools.arcgis_api;

/**
 * One place found by /findAddressCandidates: its point and, unless it is a point place, its extent.
 */
public class ARCAddressCandidatesResultCandidate {

    private ARCPoint location;
    // The answer has no extent for a point place; an empty one (not real) stands in then.
    private ARCExtent extent = new ARCExtent();

    public ARCPoint getLocation() {
        return location;
    }

    public ARCExtent getExtent() {
        return extent;
    }
}
