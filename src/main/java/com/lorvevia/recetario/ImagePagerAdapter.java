/*
 * Pager adapter that builds one page per RowFoto from the viewitem layout, showing the photo with
 * a progress bar, an optional user name with a round avatar, and a delete icon. Photo addresses
 * containing "http" load from the network through Picasso and hide the delete icon. Any other
 * address becomes a File through toFile, where "content" addresses are resolved to a path by
 * getFilePath, and these local photos show the delete icon. The delete icon's listener is the
 * context cast to Receta, so the adapter must be created with a Receta activity or instantiateItem
 * throws ClassCastException. Each page view is added to the container and also returned as its
 * key, and destroyItem and isViewFromObject rely on that.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.lorvevia.recetario.beans.RowFoto;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter{

	ArrayList<RowFoto> photos;
	Context context; 
	
	public ImagePagerAdapter(Activity activity, ArrayList<RowFoto> items, int i, RelativeLayout.LayoutParams layoutParamsImg) {
		this.photos=items;
		context=activity;
	}

	 @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	        // The object is the page view that instantiateItem returned as its key, so it can be
	        // removed directly.
	        container.removeView((View) object);
	 }
	 
	@Override
	public int getCount() {
		// photos must be non-null; it is used as passed in, not copied.
		return photos.size();
	}
	 /**
	  * Returns null only when a "content" address resolves to a null or empty path. Any other
	  * string, such as "/storage/a.jpg", becomes a File without a check that it exists. mediaPath
	  * must be non-null.
	  */
	 public File toFile(String mediaPath) {
		 File fc;
		 if (mediaPath.startsWith( "content" )) {
			 Uri mediaUri= Uri.parse(mediaPath);
			 String filePathImagen=getFilePath(context, mediaUri);
			 // Null comes from a row whose _data value is null. "" comes from getFilePath when no
			 // cursor or no row was found.
			 if (filePathImagen == null || filePathImagen.equals("")) {
				 return null;
			 } 
			 fc = new File(filePathImagen);			 
		 } else {
			 fc= new File(mediaPath);
		 }
		return fc;
	 }

	/**
	 * Reads the _data column of the given Uri. Returns an empty string when no cursor
	 * could be obtained.
	 *
	 * @param context
	 *            The context.
	 * @param uri
	 *            The Uri to query.
	 */
	public String getFilePath(final Context context, final Uri uri) {

		 String[] projection = { MediaStore.Images.Media.DATA };
		 Cursor cursor = null;
		 // A failed query, or one that yields no cursor, returns "". Errors after a cursor exists
		 // are rethrown. The finally block closes the cursor either way.
		 // A cursor without rows, as for a deleted image, returns "" as well.
		 try {
		     cursor = context.getContentResolver().query(uri, projection, null, null, null);
		     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		     if (!cursor.moveToFirst()) return "";
		     return cursor.getString (column_index);
		 } catch (Throwable e) {
		     if (cursor == null) {
		         return "";
		     }
		     // The rethrow of a Throwable compiles without a throws clause because the try body
		     // throws only unchecked exceptions, so e stays unchecked here.
		     throw e;
		 } finally {
		     if (cursor != null) {
		         cursor.close();
		     }
		 }
	}
	/**
	 * Builds, fills and attaches one page. The ViewPager later passes the returned view back as
	 * the page key.
	 */
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View itemView;
		ImageView imgView;
		ProgressBar progressBar;
		TextView userTitle;

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false so that the page is added only once, by the addView
			// call at the end.
			itemView = inflater.inflate(R.layout.viewitem, container, false);

			imgView = (ImageView) itemView.findViewById(R.id.image);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
			userTitle = (TextView) itemView.findViewById(R.id.title);
			imgView.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
				});

        
		ImageView imgView2 = (ImageView) itemView.findViewById(R.id.imgUsuario);
		ImageView delete= (ImageView) itemView.findViewById(R.id.imgDelete);

    	RowFoto item= photos.get(position);
        
        String nombreUser= item.getUsuario();
        delete.setOnClickListener( (Receta) context);
        
        // A non-empty user name shows the name and avatar. The avatar is only loaded when the
        // user's image address contains "http".
        if ( (nombreUser!= null) && (!nombreUser.equals("")) ) {
    		userTitle.setText( item.getUsuario());	
    		userTitle.setVisibility(View.VISIBLE);
    		imgView2.setVisibility(View.VISIBLE);
            String urlImagenOriginal2= item.getImgUsuario();	
            String urlImagen2="";

            // urlImagenOriginal2 must be non-null. Each replaceAll takes a regex, so the leading
            // dot matches any character, and each step runs on the output of the one before:
            // "pic.jpg" becomes "picth.jpg", while "pic.jpeg" becomes "picth.jpeg" and the ".jpg"
            // step then leaves it alone.
            if (urlImagenOriginal2.contains("http")) {
                urlImagen2=urlImagenOriginal2.replaceAll(".jpeg", "th.jpeg");
                urlImagen2=urlImagen2.replaceAll(".jpg", "th.jpg");
                urlImagen2=urlImagen2.replaceAll(".gif", "th.gif");
                urlImagen2=urlImagen2.replaceAll(".png", "th.png");

                // The avatar is scaled to fill its view, center-cropped and made round, and the
                // app icon shows until it loads.
                RequestCreator rc2= Picasso.with(context).load(urlImagen2);
                rc2.fit();
                rc2.centerCrop();
                rc2.transform(new CircleTransformation());
                rc2.placeholder(R.drawable.icon);
                rc2.into(imgView2);        		
            	
            }
        } else {
    		userTitle.setText("");
    		userTitle.setVisibility(View.GONE);
    		imgView2.setVisibility(View.GONE);        	
        }
        
        // getImgURL must be non-null. Remote photos show the progress bar until Picasso reports
        // success or error, and never show the delete icon.
        if (item.getImgURL().contains("http")) {
        	progressBar.setVisibility(View.VISIBLE); 
        	Picasso.with(context).load( item.getImgURL())
        			.into(imgView, new Callback() {
			            @Override
			            public void onSuccess() {
			                if (progressBar != null) {
			                    progressBar.setVisibility(View.GONE);
			                }
			            }

			            @Override
			            public void onError() {
			                if (progressBar != null) {
			                    progressBar.setVisibility(View.GONE);
			                }
			            }
			        });
        	delete.setVisibility(View.GONE);
        } else {
        	// This path does not make the progress bar visible, so it keeps its layout visibility
        	// until a callback hides it. When toFile returns null, nothing is loaded and the
        	// delete icon also keeps its layout visibility.
        	File f = toFile(item.getImgURL()) ;
        	if ( f != null ) {
	        	Picasso.with(context).load(f)
	        	.into(imgView, new Callback() {
		            @Override
		            public void onSuccess() {
		                if (progressBar != null) {
		                    progressBar.setVisibility(View.GONE);
		                }
		            }
		
		            @Override
		            public void onError() {
		                if (progressBar != null) {
		                    progressBar.setVisibility(View.GONE);
		                }
		            }
		        });
	        	delete.setVisibility(View.VISIBLE);
        	}
        }
        
        

		container.addView(itemView);

		return itemView;
	}
	
	@Override
	
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key object.
		return view == object;
	}




}
