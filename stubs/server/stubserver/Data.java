// Stand-in data of the booking backend and the geocoder: the shape of stubs/server/data.json, read by StubServer.
// Fields named like the client entities (com.zendavio.cocosoftrestapi.entities) go to the wire as they are;
// transient fields are server-only (read from the data file, never sent).
package stubserver;

import java.util.ArrayList;

class Data {
    City city;
    Rules rules;
    ArrayList<BookingType> bookingTypes;
    int defaultBookingTypeId;
    MessageOfTheDay messageOfTheDay;
    ArrayList<Location> stations;
    ArrayList<Category> categories;
    ArrayList<Item> cars;
    ArrayList<Booking> reservations;
    ArrayList<User> users;
    ArrayList<Place> places;

    static class City {
        int id; String name;
    }

    /** Durations in minutes. */
    static class Rules {
        int minutesPerUnit; int durationMinimum; int durationMaximum; int earliestBeginMinutes; int latestBeginDays;
        String currency;
    }

    static class BookingType {
        int id; String name;
    }

    static class MessageOfTheDay {
        String message;
    }

    static class Image {
        String url;
    }

    static class LatLng {
        double latitude; double longitude;
    }

    static class Location {
        int id; String name; String address; double latitude; double longitude; ArrayList<Image> images;
        transient String description; transient ArrayList<LatLng> geofence;
    }

    static class Category {
        int id; String name; String remark; double pricePerHour; double pricePerKm; ArrayList<Image> images;
    }

    static class Item {
        int id; String name; String licencePlate; Integer locationId; int categoryId; Integer fuelLevel; boolean electric;
        ArrayList<Image> images;
        // own position of a free-floating car (locationId null)
        transient String address; transient double latitude; transient double longitude;
    }

    /** A car taken in [from, until): from the data file (ISO instant or duration from the start's hour) or booked. */
    static class Booking {
        int itemId; String from; String until;
        transient long fromMillis; transient long untilMillis;
    }

    static class Driver {
        String id; String name;
    }

    static class Customer {
        int id; String name; String type; String state; ArrayList<Driver> drivers;
    }

    static class MoneyAmount {
        double value; String text;
    }

    static class OverduePaymentsSummary {
        String warningLevelEnum; MoneyAmount criticalOverdueAmount;
    }

    static class User {
        String username; String password; ArrayList<Customer> customers; OverduePaymentsSummary overduePaymentsSummary;
    }

    static class Extent {
        double xmin; double ymin; double xmax; double ymax;
    }

    static class Place {
        String magicKey; String text; double latitude; double longitude; Extent extent;
    }

    /** Body of POST /reservationrequests (dates as epoch millis). */
    static class Request {
        Integer itemId; Integer locationId; Integer categoryId; Integer cityId; Integer customerId; Long from; Long until;
        String driverId; int reservationType;
    }

    /** Body of POST /reservations. */
    static class Book {
        Integer requestId; Integer offerId; String driverId;
    }

    /** An offer handed out for a request; class-booked offers have no item. */
    static class Offer {
        int id; int requestId; Item item; Category category; Location location; boolean classbooked; long from; long until;
    }
}
