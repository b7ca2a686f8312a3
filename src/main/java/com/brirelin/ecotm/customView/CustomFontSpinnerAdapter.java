package com.brirelin.ecotm.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.brirelin.ecotm.R;
import com.brirelin.ecotm.utils.Parameters;

import java.util.Arrays;
import java.util.List;

/**
 * Spinner adapter that draws each item's toString() in the app font, with an optional text colour
 * and an optional picto on the right.
 */
public class CustomFontSpinnerAdapter<T> extends BaseAdapter implements SpinnerAdapter, Parameters {
	
	private int textColor = 0;
	private int pictoSpinner = 0;
	
    private final Context context;
    private List<T> items;

    public CustomFontSpinnerAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
    }

    public CustomFontSpinnerAdapter(Context context, T[] itemsArray) {
        this.context = context;
        // Arrays.asList gives a fixed-size view over the array, so later writes to the array show
        // in the spinner.
        this.items = Arrays.asList(itemsArray);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {        
    	return i;
    }
    
    /**
     * Recuperation de la couleur du texte a passer de l'activity vers l'adapter ensuite
     * @param textColor
     */
    public void setTextColor(int textColor) {
    	// 0 means not set and selects the grey default, so a fully transparent black colour cannot
    	// be chosen.
    	this.textColor = textColor;
    }
    
    /**
     * Recuperation du picto a afficher si besoin
     * @param pictoSpinner
     */
    public void setPictoSpinner(int pictoSpinner) {
    	// 0 means not set and selects the default spinner picto.
    	this.pictoSpinner = pictoSpinner;
    }

    @Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {
	        // No view is reused: a new view is built on every call.
	        CustomFontTextView txt = new CustomFontTextView(context);
	        // On rajoute du padding
	        txt.setPadding(5, 5, 5, 5);
	        // On rajoute l'alignement du text au centre de maniere verticale
	        txt.setGravity(Gravity.CENTER_VERTICAL);
	        // On recupere le texte
	        txt.setText(items.get(position).toString());
	        TypedValue textSizeValue = new TypedValue();
			// getFloat requires the dimension resource to be a plain float value; a dp dimension
			// would not read correctly here.
			context.getResources().getValue(R.dimen.testdim_text_size_global_spinner, textSizeValue, true);
			txt.setTextSize(textSizeValue.getFloat());
			// On applique la largeur minimale
			TypedValue minWidthTextLayout = new TypedValue();
			context.getResources().getValue(R.dimen.dim_width_spinner_layout_hour,minWidthTextLayout, true);
			// The float is truncated to whole pixels, so for example 120.7 becomes 120.
			txt.setMinWidth((int) minWidthTextLayout.getFloat());
			if(textColor == 0) {
		        txt.setTextColor(Color.parseColor("#7F7F80"));
			} else {
		        txt.setTextColor(textColor);
			}
	        return txt;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        CustomFontTextView txt = new CustomFontTextView(context);
        //On centre
        txt.setGravity(Gravity.CENTER);
        // On rajoute du padding
        txt.setPadding(5, 5, 5, 5);
        // On recupere le texte
        txt.setText(items.get(i).toString());
        // On recupere le picto et on place ce picto a droite du text
        txt.setCompoundDrawablePadding(12);
        // The picto sits to the right of the text and is 12 px away from it.
        if(pictoSpinner == 0){
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.rf_picto_spinner_global, 0);
        } else {
        	txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, pictoSpinner, 0);
        }
        // On applique la taille du text
        TypedValue textSizeValue = new TypedValue();
		context.getResources().getValue(R.dimen.testdim_text_size_global_spinner, textSizeValue, true);
		txt.setTextSize(textSizeValue.getFloat());
		if(textColor == 0) {
	        txt.setTextColor(Color.parseColor("#7F7F80"));
		} else {
	        txt.setTextColor(textColor);
		}
		// On applique les largeurs minimale et maximale
		TypedValue minWidthTextLayout = new TypedValue();
		context.getResources().getValue(R.dimen.dim_width_spinner_layout_hour,minWidthTextLayout, true);
		txt.setMinWidth((int) minWidthTextLayout.getFloat());
		TypedValue maxWidthTextLayout = new TypedValue();
		// The dropdown has no maximum width; only the closed spinner view is capped.
		context.getResources().getValue(R.dimen.dim_width_spinner_layout_hour_max,maxWidthTextLayout, true);
		txt.setMaxWidth((int) maxWidthTextLayout.getFloat());
        return txt;
    }
}
