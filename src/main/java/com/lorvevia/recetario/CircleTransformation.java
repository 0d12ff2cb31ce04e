/*
 * Crops a Picasso bitmap to its centred square, then paints that square through a clamped shader
 * as a circle on a new square bitmap. The key "circle" names the result for Picasso's cache, so
 * every image transformed here shares that suffix.
 */
package com.lorvevia.recetario;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Transformation that crops an image to a circle */
public class CircleTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());

		// Offsets centre the square: a 300×200 source gives size 200, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		if (squaredBitmap != source) {
			source.recycle();
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squaredBitmap,
		        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader); 
		paint.setAntiAlias(true);

		float r = size/2f;
		canvas.drawCircle(r, r, r, paint);

		squaredBitmap.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		return "circle";
	}

}
