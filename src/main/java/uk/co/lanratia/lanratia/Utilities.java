package uk.co.lanratia.lanratia;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helpers shared by the fragments and the game: buttons, the exit button, fonts and image sizes.
 */
public class Utilities {

    public static void setUpButton(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    // the exit button every screen but the menu carries
    public static void exitButtonCreate(ImageButton button) {
        // Every exit button gets this same id, and screens and tests find it by that id.
        button.setId(R.id.button_exit);
        button.setImageResource(R.drawable.icon_exit);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    // put the exit button in the top right corner of the layout, sized from the view
    public static void exitButtonDraw(ImageButton button, RelativeLayout layout, View view) {
        // Needs a laid-out view. A height of 720 gives a 120 button set 30 in from the top and
        // right; a height of 0 gives an invisible button.
        int size = view.getHeight() / 6;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = size / 4;
        params.rightMargin = size / 4;
        button.setLayoutParams(params);
        // Call once per button; addView throws if the button already has a parent.
        layout.addView(button);
    }

    public static void setFont(TextView textView, String fontPath, AssetManager assets) {
        // Loads the font from assets again on every call.
        textView.setTypeface(Typeface.createFromAsset(assets, fontPath));
    }

    // the width of the drawable when scaled to the given height
    public static int calculateScaledWidth(int height, Resources res, int drawableId) {
        BitmapFactory.Options size = drawableSize(res, drawableId);
        // A drawable 100 wide and 200 high, scaled to 240 high, is 120 wide. The double cast keeps
        // the division from truncating.
        return (int) Math.round((double) height * size.outWidth / size.outHeight);
    }

    // the height of the drawable when scaled to the given width
    public static int calculateScaledHeight(int width, Resources res, int drawableId) {
        BitmapFactory.Options size = drawableSize(res, drawableId);
        return (int) Math.round((double) width * size.outHeight / size.outWidth);
    }

    public static Bitmap resizeBitmap(int drawableId, int height, int width, Resources res) {
        Bitmap original = BitmapFactory.decodeResource(res, drawableId);
        // Takes height before width, but createScaledBitmap takes width first. Filtering smooths
        // the result.
        return Bitmap.createScaledBitmap(original, width, height, true);
    }

    private static BitmapFactory.Options drawableSize(Resources res, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size, so no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, drawableId, options);
        return options;
    }
}
