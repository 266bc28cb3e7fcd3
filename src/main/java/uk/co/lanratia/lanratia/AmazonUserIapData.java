/*
 * Holds the Amazon user id and marketplace, both set once in the constructor; only the id has a
 * getter.
 */
package uk.co.lanratia.lanratia;

/**
 * The Amazon user that purchases are made for.
 */
public class AmazonUserIapData {
    private final String amazonUserId;
    private final String amazonMarketplace;

    public AmazonUserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}
