/*
 * Immutable product record with id, price, title, description and originalJson strings.
 * SubscriptionViewModel also builds placeholder instances of it from catalog data.
 */
package app.billing;

public final class ProductInfo {

    public final String id;

    public final String price;

    public final String title;

    public final String description;

    public final String originalJson;

    public ProductInfo(String id, String price, String title, String description, String originalJson) {
        super();
        this.id = id;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
    }
}
