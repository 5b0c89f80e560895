/*
 * Sizes in which element images are requested; the map's station sheet asks for listThumbnail.
 */
package com.zendavio.basebookingapp.enums;

public enum ImageSize {
    full, fabThumbnail, listThumbnail, smallListThumbnail
}
