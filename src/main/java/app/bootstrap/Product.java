package app.bootstrap;

/**
 * A product (plan) as GET /v1/payments/products lists it: its type ("single" for one video, or an
 * access period), its name and its price in yuan.
 */
public final class Product {
    public final String type;
    public final String name;
    public final double price;

    /**
     * No checks; type, name and price are kept as given.
     */
    public Product(String type, String name, double price) {
        this.type = type;
        this.name = name;
        this.price = price;
    }
}
