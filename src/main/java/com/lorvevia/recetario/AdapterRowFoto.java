/*
 * Shows a list of RowFoto items as Gallery cells, each with the item's user name and an image
 * loaded from its URL. getView reuses a recycled cell when it gets one. The cell's child views are
 * kept in a ViewWrapper stored as its tag, so they are looked up once per cell, and then text and
 * image are rebound for the requested position. All image loading goes through the one
 * ImageLoaderMaster this adapter builds on the application context.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevia.recetario.beans.RowFoto;

import java.util.ArrayList;

public class AdapterRowFoto extends AbstactListAdapter {
	public ImageLoaderMaster imageLoader;
	ArrayList<RowFoto> listElementos;
	 private LayoutInflater mInflater;
	 Context appContext;
	 int defaultItemBackground;
	 
     public AdapterRowFoto(Activity context, ArrayList<RowFoto> list) {
         super(context, list);
         listElementos = list;
         mInflater = LayoutInflater.from(context);
         imageLoader=new ImageLoaderMaster(context.getApplicationContext());
         appContext=context;
         // Reads the first attribute of the Gallery1 styleable as a background resource id, 0 when
         // absent; the TypedArray must be recycled once read.
         TypedArray styleAttrs = context.obtainStyledAttributes(R.styleable.Gallery1);
         defaultItemBackground = styleAttrs.getResourceId(0, 0);
         styleAttrs.recycle();
     }
     
     /**
      * The count reads the same list object given to the constructor, so items the caller adds to
      * it are counted without any copy.
      */
     public int getCount() {
         return listElementos.size();
     }

     public RowFoto getFoto(int position) {
         return (RowFoto) getItem(position);
     }

     @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	 ImageView imgReceta;
         TextView textusu;
         
         View fila = convertView;
         if(fila == null) {
        	 fila = android.view.View.inflate(getContext(), R.layout.viewitem, null);
        	 	
             fila.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
                                                                   
             fila.setBackgroundResource(defaultItemBackground);
        	 
             // The wrapper is stored in the tag so that a recycled cell, in the else branch, gets
             // its views back without searching again.
             ViewWrapper wrapper = new ViewWrapper(fila);
             fila.setTag(wrapper);
             imgReceta = wrapper.getImageReceta();
             textusu = wrapper.getUsuario();
         } else {
        	 ViewWrapper wrapper = (ViewWrapper) fila.getTag();
             imgReceta = wrapper.getImageReceta();
             textusu = wrapper.getUsuario();
         } 
         
         RowFoto model = getFoto(position);         
         // Both child views get the row position as an Integer tag, rewritten on every bind so a
         // recycled cell never keeps an old position.
         imgReceta.setTag(new Integer(position));
         textusu.setTag(new Integer(position));         
         
         textusu.setText(model.getUsuario());
         // An empty URL clears the image, so a recycled cell does not keep the picture of the item
         // it showed before.
         if (!"".equals(model.getImgURL()))
        	 imageLoader.DisplayImage(model.getImgURL(), imgReceta);
         else
        	 imgReceta.setImageDrawable(null);
         
         return(fila);
     }		

    
	/**
	 * Holds a cell's root view and finds each child on first request, caching it in a field; later
	 * calls return the cached view.
	 */
	class ViewWrapper	{
		LinearLayout lyFila=null;
		ImageView imgReceta=null;
		TextView txtUsuario=null;
		View base;
		
		ViewWrapper(View base) {
			this.base=base;
		}
		
			
		LinearLayout getLyFila() {
			if (lyFila==null) {lyFila=(LinearLayout)base.findViewById(R.id.lyPrincipalFila);				
			}
			return(lyFila);
		}
		
		ImageView getImageReceta() {
			if (imgReceta==null) {imgReceta=(ImageView)base.findViewById(R.id.image);				
			}
			return(imgReceta);
		}
		
		TextView getUsuario() {
			if (txtUsuario==null) {txtUsuario=(TextView)base.findViewById(R.id.title);				
			}
			return(txtUsuario);
		}
			
	}
	
	/**
	 * Scroll notifications from the base class are ignored here; images load whatever the scroll
	 * state.
	 */
	@Override
	public void setScrollStatus(boolean b) {
		
	}

	@Override
	public void scrollIdle(AbsListView view) {
		
	}
}
