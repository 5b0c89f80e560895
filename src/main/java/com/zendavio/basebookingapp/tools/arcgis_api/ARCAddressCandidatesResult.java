/*
 * Gson fills this from the JSON answer; candidates stays null when the answer has no such field.
 */
package com.zendavio.basebookingapp.tools.arcgis_api;

/**
 * The answer of /findAddressCandidates.
 */
public class ARCAddressCandidatesResult {

    private ARCAddressCandidatesResultCandidate[] candidates;

    public ARCAddressCandidatesResultCandidate[] getCandidates() {
        return candidates;
    }
}
