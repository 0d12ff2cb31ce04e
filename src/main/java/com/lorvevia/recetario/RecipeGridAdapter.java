/*
 * Adapter for a grid of Category items appended with addItem, where each cell shows a picture, the
 * category name and, on the main grid, a recipe count. setRelated switches to the related-recipes
 * cell layout and hides the counts. The layout is chosen only when a cell is inflated, and
 * recycled cells keep the layout they already have. Child views are looked up once per inflated
 * cell and cached as tags on it.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lorvevia.recetario.beans.Category;
import com.lorvevia.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of categories. Images come from a fixed drawable list when one is given, otherwise from
 * each category's image address.
 */
public class RecipeGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Category> items= new ArrayList<Category>();
    /**
     * Set only by setRelated, and nothing resets it.
     */
    private boolean showingRelated = false;
    /**
     * When non-null, this is indexed by adapter position. It must hold at least getCount entries,
     * and it takes precedence over every image address.
     */
    private ArrayList<Integer> drawableIds;
    
    private final Context context;
    
    public RecipeGridAdapter(Context context, ArrayList<Integer> drawableIds) {
    	inflater = LayoutInflater.from(context);
    	this.drawableIds= drawableIds;
        this.context= context;
    }

    /**
     * No data-change notification is sent here.
     */
    public void addItem(final Category item) {
        items.add(item);
    }
    
    public void setRelated() {
    	showingRelated= true;
    }
    
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The id is the category's own position value, not the adapter index.
     */
    @Override
    public long getItemId(int position) {
    	Category item= items.get(position);
        return item.getPosition();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;
        ImageView picture;
        TextView name; 
        TextView textcontador;
        TextView textInicio;

        
        // Para el gridview recetas relacionadas
        if (v == null) {
        	if (showingRelated) {
                v = inflater.inflate(R.layout.elementogridrelacionadas, viewGroup, false);
        	} else {
                v = inflater.inflate(R.layout.elemetogridmain, viewGroup, false);
        	}
            // Each cached child is stored under its own view id as the tag key, which setTag
            // requires to be an app resource id. Recycled cells then skip findViewById.
            v.setTag(R.id.picture, v.findViewById(R.id.picture));
            v.setTag(R.id.text, v.findViewById(R.id.text));
            v.setTag(R.id.textcontador, v.findViewById(R.id.textcontador));
            v.setTag(R.id.textInicioElement, v.findViewById(R.id.textInicioElement));
        }

        name = (TextView) v.getTag(R.id.text);
        picture = (ImageView) v.getTag(R.id.picture);
        textcontador = (TextView) v.getTag(R.id.textcontador);
        textInicio = (TextView) v.getTag(R.id.textInicioElement);

        Category item = items.get(position);
        String urlImagen = item.getImageUrl();
        
        // The image is chosen in this order: the drawable list, then a usable address, then the
        // app icon. An address of "" or "0" counts as none.
        if (drawableIds != null) {
        	picture.setImageDrawable(context.getResources().getDrawable(drawableIds.get(position)));        	     
        } else if ( (urlImagen!= null) && (!urlImagen.equals("") ) && 
        		(!urlImagen.equals("0")) )  {
            RequestCreator rc= Picasso.with(context).load(urlImagen);
            rc.fit();
            rc.centerCrop();
            rc.placeholder(R.drawable.icon);
            rc.into(picture);                        	
        } else {
        	picture.setImageDrawable(context.getResources().getDrawable(R.drawable.icon)); 
        }
        
        name.setText(item.getName());
        textInicio.setText(item.getName());

        // Cases, traced: on the main grid a count of 5 shows "5 recetas" plus the name. On the
        // main grid a count of 0, and any related cell, show the name only. Only a negative count
        // on the main grid hides the name and shows textInicio instead, which holds the same text.
        if ((!showingRelated ) && (item.getCount() > 0) ){
        	
        	textcontador.setVisibility(View.VISIBLE);
        	name.setVisibility(View.VISIBLE);
        	textInicio.setVisibility(View.GONE);

        	textcontador.setText(item.getCount() + " recetas");        	
        } else {
            if ( (item.getCount() == 0) || (showingRelated)) {
            	name.setVisibility(View.VISIBLE);
            	textInicio.setVisibility(View.GONE);
            } else {
            	name.setVisibility(View.GONE);
            	textInicio.setVisibility(View.VISIBLE);
            }
        	textcontador.setVisibility(View.GONE);
        }
        // Bold is applied on every bind, not only when the cell is inflated.
        name.setTypeface(null, Typeface.BOLD);
        textInicio.setTypeface(null, Typeface.BOLD);

    	ViewUtils.applyStyle(context, v);
        return v;
    }
    
    public void refresh() {
    	
    }
    

}
