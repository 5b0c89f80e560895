/*
 * Base for server entities that carry a list of images, which is serialized with the entity.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class AbstractImageEntity implements Serializable {

    private ArrayList<Image> images;

    public ArrayList<Image> getImages() {
        return images;
    }

    public boolean hasImages() {
        return images != null && !images.isEmpty();
    }

    public String getUrlOfLastImage() {
        // Valid only when hasImages is true; a null or empty list makes this throw.
        return images.get(images.size() - 1).getUrl();
    }
}
