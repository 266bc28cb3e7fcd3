/*
 * Shows a list of Product entries in a ListView and starts a purchase when a row is tapped. The
 * inner ProductAdapter draws each row's title, thumbnail and purchased tick. The clicked position
 * is passed to MainActivity.getInstance().purchaseItem. The caller's ArrayList is held by
 * reference in products and in the adapter, so view positions index straight into it and changes
 * to it are seen by both. The Settings flag useGoogle decides whether titles show a price.
 */
package uk.co.lanratia.lanratia;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PurchaseList {

	protected Context context;
	protected ListView listview;
	protected Boolean ditloids;
	protected String TAG = "LANRATIA";
	public ArrayList<Product> products;
	protected Settings settings;
	public ProductAdapter adapter;
	
		
	/**
	 * All wiring happens here, so the list is live once construction returns; shoplist must be
	 * non-null because its size is logged first.
	 */
	public PurchaseList(Context c, ArrayList<Product> shoplist, ListView list, Settings settings) {
		
		context = c;
		listview = list;
		this.settings = settings;
		products = shoplist;

		Log.i(TAG, "Creating shop listview with " + products.size() + " products");
		
		// Populate the list
		adapter = new ProductAdapter(context, R.layout.extras_list_item, products);
		Log.i(TAG, "Setting Adapter");
	    listview.setAdapter(adapter);
	    listview.setDivider(null); // Removes the separator between items
	    
	    Log.i(TAG, "Making shop list clickable");

	    listview.setTextFilterEnabled(true);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	
		        // Position indexes the same list the adapter draws from, so it always names the
		        // tapped product.
		        Product chosenProduct = products.get(position);
		        Log.i(TAG, "Chosen to buy: " + chosenProduct.product_sku);
		        
		        // Purchasing is delegated entirely; this class never changes isPurchased, so the
		        // tick only updates when the list is redrawn with changed data.
		        MainActivity.getInstance().purchaseItem(chosenProduct);
		    }
	    });
	}
	
	// Custom Adapter to format text in list items
	private class ProductAdapter extends ArrayAdapter<Product> {

		private ArrayList<Product> items;
		private Context context;
		
		public ProductAdapter(Context context, int textViewResourceId, ArrayList<Product> items) {
			
	        super(context, textViewResourceId, items);
	        this.items = items;
	        this.context = context;
		}
		
		/**
		 * Reuses convertView when the list recycles a row and inflates extras_list_item only when
		 * there is none.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {

                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.extras_list_item, null);
            }
            
            Product o = items.get(position);
            
            // For a null entry the view is returned without its title, thumbnail or tick being
            // set.
            if (o != null) {

            	Log.i(TAG, "Configuring a list item");
            	
            	String newText;
            	// Titles carry a "(Lanratia)" marker. With useGoogle it becomes the price, otherwise
            	// it is removed. For example, "Remove adverts (Lanratia)" at price "0.99" becomes
            	// "Remove adverts (0.99)" or "Remove adverts ".
            	if (settings.useGoogle) {
	            	newText = o.product_title.replace("(Lanratia)", "(" + o.product_price + ")");
             	}
            	else {
            		newText = o.product_title.replace("(Lanratia)", "");
            	}
            	
                TextView tt = (TextView) v.findViewById(R.id.label_categoryTitle);
                tt.setText(newText);
                	
            	// Maps the SKU to a drawable name; any other SKU keeps the empty name.
            	String thumbnail_filename = "";
            	if (o.product_sku.equals("lanratia_removeadverts"))
            		thumbnail_filename = "iap_remove_adverts";
            	else if (o.product_sku.equals("lanratia_performance"))
            		thumbnail_filename = "iap_performance";

            	// Lookup the image id from our string identifier
        		ImageView thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
            	Resources res = context.getResources();
            	// getIdentifier resolves the drawable by name in this app's package at run time
            	// and returns 0 when none matches.
            	int resourceId = res.getIdentifier(thumbnail_filename, "drawable", context.getPackageName());
            	thumbnail.setImageResource(resourceId);
            	
            	// Show the tick if the item is already bought
        		ImageView tick = (ImageView)v.findViewById(R.id.imageView_tick);

            	// Visibility is set in both branches because rows are recycled; setting only
            	// VISIBLE would leave a tick from an earlier product on a reused row.
            	if (o.isPurchased) {
            		tick.setVisibility(ImageView.VISIBLE);
            	}
            	else {
            		tick.setVisibility(ImageView.GONE);
            	}
            }
            
            return v;
		}
	}	
}
