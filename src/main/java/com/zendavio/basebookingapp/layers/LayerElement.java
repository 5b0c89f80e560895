package com.zendavio.basebookingapp.layers;

/**
 * An element of an additional map layer, shown in the map's info views.
 */
public class LayerElement {
}
