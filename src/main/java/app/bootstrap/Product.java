package app.bootstrap;

/**
 * A product (plan) as GET /v1/payments/products lists it: its type ("single" for one video, or an
 * access period), its name and its price in yuan. The payment code reads the type as productType.
 */
public final class Product {
    public final String type;
    public final String productType;
    public final String name;
    public final double price;

    public Product(String type, String name, double price) {
        this.type = type;
        this.productType = type;
        this.name = name;
        this.price = price;
    }
}
