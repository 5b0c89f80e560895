package com.zendavio.basebookingapp.tools.arcgis_api;

import java.util.ArrayList;

/**
 * The answer of /suggest.
 */
public class ARCSuggestionsResult {

    public ArrayList<ARCSuggestion> suggestions;
}
