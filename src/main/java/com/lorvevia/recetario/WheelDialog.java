/*
 * Picks an alarm length with two cyclic wheels, minutes 0 to 240 and seconds 0 to 59, both
 * starting at 0. OK reports the two current wheel items to the WheelListener, while Cancel and the
 * back key report -1, -1 before dismissing. Clicking an item moves its wheel there. The scroll
 * listener tracks in the scrolling flag whether a wheel is being dragged, and the change listener
 * reads that flag.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lorvevia.recetario.wheel.WheelView;
import com.lorvevia.utils.ViewUtils;

/** Alarm time picker dialog */
public class WheelDialog extends Dialog {
	public interface WheelListener {
		public void onTimeSelected(int mins, int secs);
	}
		
	/**
	 * True between onScrollingStarted and onScrollingFinished for either wheel.
	 */
	private boolean scrolling = false;
	private WheelListener listener;
	WheelView minutesWheel, secondsWheel;
	private boolean changing;
		
	Dialog dialog;
	private Context context;
	
	public WheelDialog(Context context, WheelListener listener, int time) {
		super(context);
		this.listener=listener;
		this.context = context;
	}
	
	private void attachListener(WheelView wv, final String str) {
		wv.addChangingListener(new com.lorvevia.recetario.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dialog=this;
		setContentView(R.layout.dialowheel);
		ViewUtils.applyStyle(getContext(), getWindow().getDecorView());
		
		setTitle("Recetario - Alarma");
		
		Button stopButton = (Button)findViewById(R.id.btn_ok_buscar);
		stopButton.setOnClickListener(new WheelOkListener());
		Button cancelStopButton = (Button)findViewById(R.id.btn_cancel_buscar);
		cancelStopButton.setOnClickListener(new WheelCancelListener());

		minutesWheel = (WheelView) findViewById(R.id.mins);
		// Items index from 0, so getCurrentItem equals the value: item 7 shows "007" and reports 7
		// minutes.
		minutesWheel.setViewAdapter(new com.lorvevia.recetario.wheel.adapters.NumericWheelAdapter(context, 0, 240, "%03d"));
		// Cyclic wheels wrap, so scrolling past 240 minutes lands back on 000, and scrolling past
		// 59 seconds lands on 00.
		minutesWheel.setCyclic(true);
		secondsWheel = (WheelView) findViewById(R.id.segs);
		secondsWheel.setViewAdapter(new com.lorvevia.recetario.wheel.adapters.NumericWheelAdapter(context, 0, 59, "%02d"));
		secondsWheel.setCyclic(true);
		
		minutesWheel.setCurrentItem(0);
		secondsWheel.setCurrentItem(0);
		
		// add listeners
		attachListener(minutesWheel, "min");
		attachListener(secondsWheel, "hour");
		
		com.lorvevia.recetario.wheel.OnWheelChangedListener changedListener = new com.lorvevia.recetario.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes that arrive while a wheel is being dragged skip this block; the
				// scroll-finished handler runs the same steps once the drag ends.
				if (!scrolling) {
					changing = true;
					changing = false;
				}
			}
		};
		
		secondsWheel.addChangingListener(changedListener);
		minutesWheel.addChangingListener(changedListener);

		com.lorvevia.recetario.wheel.OnWheelClickedListener scrolledListener = new com.lorvevia.recetario.wheel.OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int value) {
				// Moves the clicked wheel to the tapped item, so a tap selects a value without
				// dragging.
				wheel.setCurrentItem(value, true);
			}
		};
		
		secondsWheel.addClickingListener(scrolledListener);
		minutesWheel.addClickingListener(scrolledListener);
		
		com.lorvevia.recetario.wheel.OnWheelScrollListener scrolledListener2 = new com.lorvevia.recetario.wheel.OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				changing = true;
				changing = false;
			}
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
		};
		
		secondsWheel.addScrollingListener(scrolledListener2);
		minutesWheel.addScrollingListener(scrolledListener2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{
		// The back key reports -1, -1 as Cancel does, so both give the listener the same pair;
		// super still handles the key afterwards.
		listener.onTimeSelected(-1, -1);					
		this.dismiss();
	}
	return super.onKeyDown(keyCode, event);
	}

	
	private class WheelCancelListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try { 
				listener.onTimeSelected(-1, -1);
				WheelDialog.this.dismiss();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }
	
	private class WheelOkListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The wheel items are reported as minutes and seconds, so items 12 and 30 give
			// onTimeSelected(12, 30).
			listener.onTimeSelected(minutesWheel.getCurrentItem(), secondsWheel.getCurrentItem());
			WheelDialog.this.dismiss();
		}
    }
	
}
