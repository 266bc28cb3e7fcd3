/*
 * Plain data holder for one shop item listed by PurchaseList.
 */
package uk.co.lanratia.lanratia;

public class Product {
	public String product_title;
	public String product_description;
	public String product_price;
	public String product_sku;
	public Boolean consumable;
	public Boolean isPurchased;
}
