/*
 * Supplies ViewPager pages for a list of RowFoto items, each showing the item's picture and, when
 * a user name is set, the name and a round avatar thumbnail. instantiateItem inflates the page,
 * binds it with AQuery, adds it to the container and returns the view itself as the page key,
 * which isViewFromObject and destroyItem rely on. URLs containing "http" load remotely. Any other
 * string is a local path or content URI that dameFile turns into a File through
 * getRealPathFromURI, and only such local pictures show a delete button.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.lorvevia.recetario.beans.RowFoto;

import java.io.File;
import java.util.ArrayList;

public class AdapterRowFotoPage extends PagerAdapter {
	public ImageLoaderMaster imageLoader;
	ArrayList<RowFoto> listElementos;
	 private LayoutInflater mInflater;
	 Context appContext;
	 int defaultItemBackground;
	 int displayWidth;
	 RelativeLayout.LayoutParams layoutParams;
	 
     public AdapterRowFotoPage(Activity context, ArrayList<RowFoto> list,int _displayWidth,  RelativeLayout.LayoutParams _layoutParams) {          
    	 listElementos = list;
         mInflater = LayoutInflater.from(context);
         appContext=context;
         displayWidth=_displayWidth;
         layoutParams=_layoutParams;
     }
     
     public int getCount() {
         return listElementos.size();
     }

     
     @Override
     public boolean isViewFromObject(View view, Object object) {
	  // Pages are keyed by their own view, so an identity check is enough.
	  return view == object;
     }
	

     @Override
     public void destroyItem(ViewGroup container, int position, Object object){
      // The object is the view returned by instantiateItem, so it can be removed directly.
      container.removeView((View) object);
     }
	

	@Override
    public View instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
    	View view =	inflater.inflate(R.layout.viewitem, container, false);
    	
    	ImageView mImageView = (ImageView) view.findViewById(R.id.image);
    	TextView mText=(TextView) view.findViewById(R.id.title);
    	mImageView.setOnClickListener(
    			new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					Bundle bundle=new Bundle();
    				}
    			});
    	
    	ImageView mImageViewUsuario = (ImageView) view.findViewById(R.id.imgUsuario);
    	ImageView mImageDelete= (ImageView) view.findViewById(R.id.imgDelete);
    	
        RowFoto model = listElementos.get(position);

        // The hosting context must be a Receta, which handles the delete click; any other context
        // makes this cast throw ClassCastException.
        mImageDelete.setOnClickListener((Receta)appContext);
    	
    	AQuery aq = new AQuery(view);
    	
    	if (model.getUsuario()!=null && !model.getUsuario().equals("")) {    		
	    	 mText.setText(model.getUsuario());
	    	 mText.setVisibility(View.VISIBLE);
	    	 mImageViewUsuario.setVisibility(View.VISIBLE);
	    	 if (model.getImgUsuario().contains("http")){
	    		ImageOptions options=new ImageOptions();
	    		options.round=500;
	    		options.fileCache = true;
	    		options.memCache = true;
	    		
	    		String csUrlUsuarioPeq=model.getImgUsuario().replaceAll(".jpeg","th.jpeg");
			    csUrlUsuarioPeq=csUrlUsuarioPeq.replaceAll(".jpg","th.jpg");
			    csUrlUsuarioPeq=csUrlUsuarioPeq.replaceAll(".gif","th.gif");
			     
			    csUrlUsuarioPeq=csUrlUsuarioPeq.replaceAll(".png","th.png");
			    aq.id(R.id.imgUsuario).image(csUrlUsuarioPeq,options);
	    	 }
	    	 
    	}else {
    		mText.setText("");
    		mText.setVisibility(View.GONE);
    		mImageViewUsuario.setVisibility(View.GONE);
    	}
    
    	// Remote pictures load with AQuery's memory and file caches while the progress view shows,
    	// and get no delete button; a local picture shows the button only when dameFile yields a
    	// File.
    	if (model.getImgURL().contains("http")) {
    		aq.id(R.id.image).progress(R.id.progress).image(model.getImgURL(),true,true);
    		mImageDelete.setVisibility(View.GONE);
    	}else {
    		File fileImg=dameFile(model.getImgURL());
    		// An unresolved content URI gives null, leaving the image and the delete button as
    		// inflated.
    		if (fileImg!=null) {
    			aq.id(R.id.image).progress(R.id.progress).image(fileImg, 300);
    			mImageDelete.setVisibility(View.VISIBLE);
    		}
    	}
    
    	// The page has to be added to the container here, since the pager does not add the
    	// returned view itself.
    	container.addView(view);
        return view;
    }
	
	public String getRealPathFromURI(Context context, Uri contentUri) {
	    Cursor cursor = null;
	    String path;
	    try { 
	        // Asks the content resolver for just the file-path column of the URI and takes the
	        // value from the first row.
	        String[] proj = { MediaStore.Images.Media.DATA };
	        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	        // A null cursor throws here and ends up returning ""; an empty cursor returns "" after
	        // close.
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        if (!cursor.moveToFirst()) { cursor.close(); return ""; }
	        path = cursor.getString(column_index);
	    } catch (Throwable e) {
	        // Sin cursor se devuelve cadena vacía; con cursor se cierra y se propaga el error
	        if (cursor != null) {
	            cursor.close();
	            throw e;
	        }
	    	return "";
	    }
	    cursor.close();
	    return path;
	}
	
	/**
	 * Turns a stored picture reference into a File. Content URIs go through getRealPathFromURI and
	 * give null when no path is found; any other string is used directly as a file path, whether
	 * or not such a file exists.
	 */
	public File dameFile(String csURI) {
		File fileRetorno=null;
		
		// Si empieza por content hay que recuperar el nombre real del archivo
		if (csURI.startsWith("content")) {
			
			String fileNameExif="";
			Uri myUriExif= Uri.parse(csURI);
			fileNameExif=getRealPathFromURI(appContext, myUriExif);
				
				
			if (!fileNameExif.equals("")){
				fileRetorno=new File(fileNameExif);
			}
		}else 
			fileRetorno=new File(csURI);
			
		return fileRetorno;
	}
	

}
