/*
 * Shows a fixed menu of "down to" choices, each row an image, a label and a checkbox, built from
 * two parallel resource arrays. It records the positions of checked rows in a list shared with the
 * caller. Ticking the box and tapping anywhere on the row both end in the checkbox's change
 * listener, which adds or removes the position. maxAlert separately shows a blocking dialog with a
 * single OK button.
 */
package com.selrovio.backpackr.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.backpackr.R;

import java.util.ArrayList;

public class DowntoAlertAdapter extends BaseAdapter {

	Context context;
	TypedArray image_res;
	String[] item_text;
	/**
	 * Positions checked so far; the constructor stores the caller's list itself, so the caller
	 * sees every add and remove.
	 */
	public ArrayList<Integer> mSelectedItems;

	public DowntoAlertAdapter(Context _context,ArrayList<Integer> _mSelectedItems) {
		this.context = _context;
		this.mSelectedItems=_mSelectedItems;
		image_res = context.getResources().obtainTypedArray(R.array.downto_image);
		item_text = context.getResources().getStringArray(R.array.downto_name);

	}

	@Override
	public int getCount() {
		// The row count comes from the image array, and getView indexes the name array by the same
		// position, so the name array needs at least as many entries.
		return image_res.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int possition, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, with fresh listeners, rather than reusing
		// convertView.
		View layout = inflater.inflate(R.layout.downto_item, null);
		TextView txt_item = (TextView) layout
				.findViewById(R.id.txt_downto);
		txt_item.setText(item_text[possition]);

		ImageView image = (ImageView) layout
				.findViewById(R.id.img_downto);
		// getResourceId falls back to 0 when the entry at this position is not a resource.
		image.setImageResource(image_res.getResourceId(possition, 0));
		
		final CheckBox check=(CheckBox)layout.findViewById(R.id.check_item);
			
			// The box is set from the list before its listener is attached, so restoring a checked
			// state does not add the position a second time.
			check.setChecked(mSelectedItems.contains(possition));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			   @Override
			   //keeps the selected positions in sync with the checkbox
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   
	                if (isChecked)
	                {
	                	mSelectedItems.add(possition);
	                }
	                else if (mSelectedItems.contains(possition))
	                {
	                	// Boxing to Integer makes remove match by value; remove(int) would drop by
	                	// index instead, so removing position 3 from [1, 3] would go out of
	                	// bounds.
	                	mSelectedItems.remove(Integer.valueOf(possition));
	                }
			   }

			});

		layout.setOnClickListener(new View.OnClickListener() {
		/* code to check or uncheck checkBox when AlertItemTouched  */
		
		  
		    @Override
		    public void onClick(View v) {
		    	// Flipping the box fires its change listener, so a row tap updates mSelectedItems
		    	// the same way as a tap on the box.
		    	check.setChecked(!check.isChecked());
		    }
		});
		
		
		return layout;
	}
	
	public void maxAlert(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Maximum of 5 selections");
		 builder.setMessage("Select upto 5 of your Down To's");
		 // Because it is not cancelable, back presses and outside touches do not dismiss it; only
		 // OK closes it.
		 builder.setCancelable(false)
         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
                 
             }
         })

         .show();
		
	}

}
