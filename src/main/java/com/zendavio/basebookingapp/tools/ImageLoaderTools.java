/*
 * Shows images for map elements, reservation offers, reservations and other image entities in an
 * ImageView. Each public entry point picks a placeholder drawable by element type and the circle
 * flag. It then chooses the first image URL, or the last one for circles when the runtime
 * configuration asks for it, and appends maxWidth and maxHeight query parameters from the
 * requested ImageSize. Glide loads that URL with the placeholder. Offers and reservations first
 * choose their category or item, then take the loadImageForImageEntity path. When no URL is found,
 * the view shows the placeholder.
 */
package com.zendavio.basebookingapp.tools;

import android.net.Uri;
import android.widget.ImageView;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.activities.AbstractWebserviceActivity;
import com.zendavio.basebookingapp.enums.ImageSize;
import com.zendavio.cocosoftrestapi.entities.AbstractImageEntity;
import com.zendavio.cocosoftrestapi.entities.Category;
import com.zendavio.cocosoftrestapi.entities.Item;
import com.zendavio.cocosoftrestapi.entities.Location;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.Reservation;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.enums.EntityType;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

public class ImageLoaderTools {

    // load image for MapElement (can be a location or an item)
    public static void loadImageForMapElement(AbstractWebserviceActivity activity, MapElement mapElement, ImageView imageView, boolean circle, ImageSize imageSize) {
        int placeholderId = 0;

        // get placeholder image
        if (circle) {
            // Only the Item type gets the item placeholder here; any other element type gets the
            // location one.
            placeholderId = mapElement.getType() == MapElementType.Item ?
                    R.drawable.ic_item_dummy_round : R.drawable.ic_location_dummy_round;
        } else {
            placeholderId = mapElement.getType() == MapElementType.Item ?
                    R.drawable.ic_item_dummy : R.drawable.ic_location_dummy;
        }

        // get image Size to load
        Size size = getSizeForImageSize(imageSize);

        // get image url
        boolean useLastImageForCircle = useLastImageForCircle(activity);
        // Null when the element has no image map or the lookup fails. The placeholder is then set
        // directly, and an earlier Glide request for the view is cleared.
        String imageUrl = getMapElementImageUrl(mapElement, circle, useLastImageForCircle);

        // finally load image
        if (imageUrl != null) {
            // For ImageSize.listThumbnail, a URL ending in img.jpg becomes
            // img.jpg?maxWidth=200&maxHeight=200; any existing query parameters stay, and the new
            // ones are appended.
            Uri.Builder builder = Uri.parse(imageUrl).buildUpon();
            builder.appendQueryParameter("maxWidth", String.valueOf(size.width));
            builder.appendQueryParameter("maxHeight", String.valueOf(size.height));
            // The logged URL is the one from the image map, before the size parameters are added.
            activity.log("Loading image for url: " + imageUrl);

            loadImageByURL(activity, builder.build().toString(), imageView, placeholderId);
        } else {
            // load placeholder image as no image url exists
            GlideApp.with(activity).clear(imageView);
            imageView.setImageResource(placeholderId);
        }
    }

    private static String getMapElementImageUrl(MapElement mapElement, boolean circle, boolean useLastImageForCircle) {
        boolean mapElementHasImageMap = mapElement.hasImageMap();
        if (!mapElementHasImageMap) return null;

        // get image
        MapElement.ImageMap imageMap = mapElement.getImageMap();
        String imageUrl = null;
        boolean mapElementIsALocation = shouldMapElementBeShownAsLocation(mapElement);

        // try to load url from imageMap
        try {
            // check if image should loaded as circle
            if (circle && useLastImageForCircle) {
                imageUrl = mapElementIsALocation ? imageMap.getLastLocationURL() : imageMap.getLastItemURL();
            } else {
                // get(0) on an empty or null list throws; the catch below turns that into a null
                // URL, so the caller falls back to the placeholder.
                imageUrl = mapElementIsALocation ? imageMap.getLocation().get(0).getUrl() : imageMap.getItem().get(0).getUrl();
            }
        } catch (Exception ignore) {
        }
        return imageUrl;
    }

    private static Boolean useLastImageForCircle(AbstractWebserviceActivity activity) {
        // Read on each image load, so a change to the runtime configuration affects the next image
        // shown.
        return activity.getRuntimeConfiguration().getGeneralConfiguration().getUseLastImageForCircle();
    }

    private static boolean shouldMapElementBeShownAsLocation(MapElement mapElement) {
        return mapElement.getType() == MapElementType.Location;
    }

    // load image for ReservationOffer (can be a category or item)
    public static void loadImageForReservationOffer(AbstractWebserviceActivity activity, ReservationOffer offer, ImageView imageView, boolean circle, ImageSize imageSize) {
        // A class-booked offer shows its category image; any other offer shows its item image.
        AbstractImageEntity imageEntity = offer.isClassbooked() ? offer.getCategory() : offer.getItem();

        loadImageForImageEntity(activity, imageEntity, imageView, circle, imageSize);
    }

    // get placeholder image
    private static int getPlaceholderRes(EntityType entityType, boolean circle) {
        int placeholderId;
        if (circle) {
            // A null entityType, which mapAbstractImageEntityOnEntityType returns for other entity
            // classes, makes this switch throw NullPointerException. Category, Item and any other
            // value share the item placeholder through the default branch.
            switch (entityType) {
                case Location:
                    placeholderId = R.drawable.ic_location_dummy_round;
                    break;
                case Category:
                case Item:
                default:
                    placeholderId = R.drawable.ic_item_dummy_round;
            }
        } else {
            switch (entityType) {
                case Location:
                    placeholderId = R.drawable.ic_location_dummy;
                    break;
                case Category:
                case Item:
                default:
                    placeholderId = R.drawable.ic_item_dummy;
            }
        }

        return placeholderId;
    }

    // maps AbstractImageEntity on EntityType.
    // The enum is used to choose the correct placeholder image
    private static EntityType mapAbstractImageEntityOnEntityType(AbstractImageEntity imageEntity) {
        // An object that is none of the three classes yields null.
        if (imageEntity instanceof Category) {
            return EntityType.Category;
        } else if (imageEntity instanceof Item) {
            return EntityType.Item;
        } else if (imageEntity instanceof Location) {
            return EntityType.Location;
        }

        return null;
    }

    public static Size getSizeForImageSize(ImageSize imageSize) {
        // 700 by 700 is the size for any ImageSize not listed below; the listed cases give squares
        // of 150, 200 and 100 pixels. A null imageSize throws in the switch.
        int width = 700;
        int height = 700;
        switch (imageSize) {
            case fabThumbnail:
                width = height = 150;
                break;
            case listThumbnail:
                width = height = 200;
                break;
            case smallListThumbnail:
                width = height = 100;
                break;
        }

        // The constructor takes height first; since every size here is square, the order does not
        // change the result.
        return new Size(height, width);
    }

    public static void loadImageForImageEntity(AbstractWebserviceActivity activity, AbstractImageEntity imageEntity, ImageView imageView, boolean circle, ImageSize imageSize) {
        EntityType entityType = mapAbstractImageEntityOnEntityType(imageEntity);
        int placeholderId = getPlaceholderRes(entityType, circle);

        // Without images, or when no url is found, nothing is loaded and the view shows the
        // placeholder, not an image or request of what it showed before.
        GlideApp.with(activity).clear(imageView);
        imageView.setImageResource(placeholderId);
        // If there are no images, or no URL is found below, the placeholder set just above stays
        // visible.
        if (imageEntity.hasImages()) {
            String imageUrl = null;
            try {
                if (circle && useLastImageForCircle(activity)) {
                    // The circle flag plus the configuration flag selects the last image;
                    // otherwise the first image is used.
                    imageUrl = imageEntity.getUrlOfLastImage();
                } else {
                    imageUrl = imageEntity.getImages().get(0).getUrl();
                }
            } catch (Exception e) {
                // these exceptions can be ignored
                activity.log("no image url found for " + imageEntity);
            }

            if (imageUrl != null) {
                // add url extra to make the server shrink the image for us
                Uri.Builder builder = Uri.parse(imageUrl).buildUpon();
                Size size = getSizeForImageSize(imageSize);
                builder.appendQueryParameter("maxWidth", String.valueOf(size.width));
                builder.appendQueryParameter("maxHeight", String.valueOf(size.height));

                // load image
                loadImageByURL(activity, builder.build().toString(), imageView, placeholderId);
            }

        }
    }

    public static void loadImageForReservation(AbstractWebserviceActivity activity, Reservation reservation, ImageView imageView, boolean circle, ImageSize imageSize) {
        // The shared helper decides whether the reservation shows its item image or its category
        // image.
        boolean showItemForReservation = com.zendavio.cocosoftrestapi.tools.Tools.showItemForReservation(reservation);
        AbstractImageEntity imageEntity =  showItemForReservation ?
                reservation.getItem() : reservation.getCategory();

        loadImageForImageEntity(activity, imageEntity, imageView, circle, imageSize);
    }

    private static void loadImageByURL(AbstractWebserviceActivity activity, String imageUrl, ImageView imageView, int placeholderResource) {
        // Glide shows the placeholder while the URL loads and replaces any earlier request aimed
        // at the same view.
        GlideApp.with(activity).load(imageUrl)
                .placeholder(placeholderResource)
                .into(imageView);
    }

    /**
     * Holds a width and height in pixels for the query parameters; instances come only from
     * getSizeForImageSize.
     */
    private static class Size {
        int height, width;

        Size(int height, int width) {
            this.height = height;
            this.width = width;
        }
    }
}
