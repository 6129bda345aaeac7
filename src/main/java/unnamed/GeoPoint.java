/*
 * Immutable pair of latitude and longitude doubles, set once at construction.
 */
package unnamed;

public final class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
