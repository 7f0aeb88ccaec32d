/*
 * Shows a popup anchored to the bottom of the screen that lays out the menu items as a grid of
 * icon-and-caption cells, with a column count that depends on screen orientation. Callers set the
 * items with setItems while the menu is hidden, then call show. show builds the popup and its
 * table rows once, and later calls do nothing until dismiss clears it. A tap on a cell reports the
 * item to the ItemClickListener and, unless setDismissOnClick turned this off, dismisses the
 * popup. show, setItems and dismiss are synchronized on the instance and share the showing flag
 * and the popup field.
 */
package com.solvador.time.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvador.time.R;

import java.util.ArrayList;

public class MenuPopup {
    
    /**
     * Must be non-null by the time a cell is tapped, because onClick calls it directly.
     */
    private ItemClickListener listener = null;
    private ArrayList<PopupMenuItem> items;
    private Context context = null;
    private LayoutInflater inflater = null;
    private PopupWindow popup = null;
    /**
     * True from a show call on a non-empty list until dismiss runs; setItems refuses changes while
     * it is set.
     */
    private boolean showing = false;
    private boolean dismissOnClick = true;
    /**
     * Recomputed on every show that builds a new popup.
     */
    private int rowCount = 0;
    /**
     * Column counts for portrait and landscape; each must be positive, because show divides the
     * item count by the chosen one.
     */
    private int portraitItemsPerRow = 3;
    private int landscapeItemsPerRow = 6;
    
    public MenuPopup(Context context, ItemClickListener listener, LayoutInflater inflater)
    {
        this.listener = listener;
        
        items = new ArrayList<PopupMenuItem>();

        this.context = context;
        this.inflater = inflater;
    }
    
    public interface ItemClickListener {
        public void onItemClick(PopupMenuItem item);
    }
    
    /**
     * Takes effect on the next show that builds a popup; a popup that is already open keeps its
     * layout.
     */
    public void setPortraitItemsPerRow(int value)
    {
        portraitItemsPerRow = value;
    }
    
    public void setLandscapeItemsPerRow(int value)
    {
        landscapeItemsPerRow = value;
    }
    
    /**
     * Builds and displays the grid only when no popup is open, so repeated calls while it is shown
     * leave the existing popup in place.
     */
    public synchronized void show(View v) 
    {
        final int itemCount = items.size();

        if (itemCount < 1) return; // no menu items? dont atempt to show it
        
        // Set after the empty check, so an empty menu is not counted as showing; a second call
        // keeps it true until dismiss is called.
        showing = true;
        
        // A popup already exists, so nothing is rebuilt; dismiss nulls this field so that the next
        // call builds a fresh one.
        if (popup != null) return;
        
        boolean landscape = false;
        
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Landscape only when the display is strictly wider than it is tall; a square display
        // counts as portrait.
        landscape = disp.getWidth() <= disp.getHeight() ? false : true;
        
        View root = inflater.inflate(R.layout.custom_menu, null);
    	
    	// The last argument makes the popup non-focusable.
    	popup = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
    	
    	popup.setAnimationStyle(android.R.style.Animation_Dialog);
    	
    	popup.setWidth(disp.getWidth());

        int barHeight = 0;
        Resources res =   context.getResources();
        // The platform's navigation bar height is looked up by resource name; if no such id
        // exists, the offset stays 0.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            barHeight = res.getDimensionPixelSize(resourceId);
        }
        
    	// Anchored to the bottom and lifted by barHeight so that it sits above the navigation bar;
    	// the table is filled after this call, inside the view that is already shown.
    	popup.showAtLocation(v, Gravity.BOTTOM, 0, barHeight);
    	
		int itemsPerRow = portraitItemsPerRow;
		
		if (landscape) itemsPerRow = landscapeItemsPerRow;
		
		// Rows are the item count divided by the columns, rounded up: 7 items at 3 per row gives 7
		// / 3 = 2 with remainder 1, so 3 rows; fewer items than columns gives a single row.
		if (itemCount < itemsPerRow) {
			rowCount = 1;
		}
		else {
			rowCount = itemCount / itemsPerRow;
			if ((itemCount % itemsPerRow != 0)) {
				rowCount++;
			}
		}
		
		TableLayout tl = (TableLayout)root.findViewById(R.id.custom_menu_table);
		
		tl.removeAllViews();

		for(int x = 0; x < rowCount; x++) {
			
	        TableRow tr = new TableRow(context);

	        WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	        tr.setLayoutParams(params);
	        
	        for(int i = 0; i < itemsPerRow; i++) {
	        		
	        	// Skips positions past the last item in the final row: with 7 items and 3 columns,
	        	// row 2 gets only index 6 and skips indexes 7 and 8.
	        	if ((x * itemsPerRow) + i >= itemCount) continue;
	        	
	        	// item is final, so the click listener below reports the item of this exact cell.
	        	final PopupMenuItem item = items.get((x * itemsPerRow) + i);
	        	
	        	View row = inflater.inflate(R.layout.custom_menu_item, null);
	        	
	        	TextView tv = (TextView)row.findViewById(R.id.custom_menu_item_caption);
	        	tv.setText(item.getCaption());
	        	
	        	ImageView iv = (ImageView)row.findViewById(R.id.custom_menu_item_icon);
	        	iv.setScaleType(ScaleType.CENTER);
	        	iv.setImageResource(item.getIconResId());
	        	
	        	row.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						// The listener runs before the dismiss, so isShowing still returns true
						// while it runs.
						listener.onItemClick(item);
						
			        	if (dismissOnClick) {
			        		dismiss();
			        	}
					}
				});
	        	
	        	tr.addView(row);
	        }
	        
	        tl.addView(tr);
		}
    }
    
    /**
     * Rejected while showing; the given list is stored as the same reference, so later changes the
     * caller makes to it appear on the next show.
     */
    public synchronized void setItems(ArrayList<PopupMenuItem> arrayList) throws Exception
    {
    	if (showing) throw new Exception("Menu list may not be modified while menu is displayed.");
    	
    	items = arrayList;
    }
    
    public void setDismissOnClick(boolean value)
    {
    	dismissOnClick = value;
    }
    
    public boolean isShowing() {
    	return showing;
    }
    
    /**
     * Clears showing even when no popup was built, as after a show on an empty list, and drops the
     * popup so that the next show creates a new one.
     */
    public synchronized void dismiss()
    {
    	showing = false;
    	if (popup == null) return;
    	
    	popup.dismiss();
    	popup = null;
    }
    
}
