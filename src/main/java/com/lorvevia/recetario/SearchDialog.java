/*
 * Collects a recipe term, an ingredient term and, under an "advanced" checkbox, a cooking method,
 * then logs a Firebase search event and passes all three to the SearchListener. The spinner draws
 * each method from the parallel methodNames and methodIcons arrays through MethodAdapter.
 * MethodSelectedListener turns the chosen name into the numeric code held in cookingMethod.
 * Unchecking the box hides the spinner and resets the code to 0. A search needs at least one
 * non-empty term; otherwise a styled toast appears and the dialog stays open.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvevia.utils.ViewUtils;

/**
 * Dialog shown when searching for a recipe
 */
public class SearchDialog extends Dialog {
	public interface SearchListener {
		public void onSearch(String recipeTerm, String ingredientTerm, int cookingMethod);
	}
	
	private SearchListener listener;
	private String recipeName;
	private String ingredientName;
	Dialog dialog;
	private Context context;
	private FirebaseAnalytics analytics;
	private boolean inCommunity = false;
	/**
	 * Numeric method code sent with the search: 0 when the box is unchecked or nothing is
	 * selected, and 1 to 6 from MethodSelectedListener.
	 */
	private int cookingMethod=0;
	/**
	 * Index-aligned with methodIcons; the split literal joins to "Olla rápida", the text that
	 * MethodSelectedListener compares against.
	 */
	String[] methodNames = {"Tradicional", "Microondas", "Thermomix", "Olla ráp" +
			"ida", "Chef2000/MyCook /...", "Otros/Bebida"};
    int[] methodIcons = {R.drawable.ic_cocinatradicio, R.drawable.ic_microondes, R.drawable.ic_thermomix,
    								R.drawable.ic_olla_presion, R.drawable.ic_robot, R.drawable.ic_otros_bebidas };


	public SearchDialog(Context context, boolean inCommunity, SearchListener listener) {
		super(context);
		this.listener=listener;
		this.context = context;
		this.inCommunity = inCommunity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dialog=this;
		
		analytics = FirebaseAnalytics.getInstance(context);
 	
		setContentView(R.layout.dialogbuscar);
		ViewUtils.applyStyle(context, getWindow().getDecorView());
		
		setTitle("Recetario-Android");

		
		// The spinner is looked up through the dialog field, which onCreate has just set to this
		// dialog.
		Spinner spinnerMode = (Spinner)dialog.findViewById(R.id.spinnermodos);


		ArrayAdapter adapter = new MethodAdapter(context,
				R.layout.row, methodNames);

		spinnerMode.setAdapter(adapter);
		spinnerMode.setOnItemSelectedListener(new MethodSelectedListener());


		// This replaces the title set above, so the dialog shows either "En la comunidad" or "En
		// la librería ".
		if(inCommunity) {
			setTitle("En la comunidad");
		}
		else {
			setTitle("En la librería ");

		}
		
		CheckBox advancedCheckBox = (CheckBox)findViewById(R.id.checkBuscarAzanzado);
		advancedCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

			    boolean checked = ((CheckBox) view).isChecked();
					
				if(checked){
					spinnerMode.setVisibility(View.VISIBLE);
					// The method shown in the spinner applies again, even if it is not chosen anew.
					spinnerMode.getOnItemSelectedListener().onItemSelected(spinnerMode, spinnerMode.getSelectedView(), spinnerMode.getSelectedItemPosition(), spinnerMode.getSelectedItemId());
				}else{
					spinnerMode.setVisibility(View.GONE);
					// Hiding the spinner clears the method, so a later search goes out with code
					// 0.
					cookingMethod = 0;
				}
			}
		});

		Button searchButton = (Button)findViewById(R.id.btn_ok_buscar);
		searchButton.setOnClickListener(new SearchClickListener());
		Button cancelSearchButton = (Button)findViewById(R.id.btn_cancel_buscar);
		cancelSearchButton.setOnClickListener(new CancelClickListener());
	}

	public class MethodSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long id) {

			// Codes do not follow list order: Tradicional, first in the list, gives 3, Microondas
			// 1, Thermomix 2, Olla rápida 4, Chef2000/MyCook 5 and Otros/Bebida 6. Each test
			// compares exact text, so renaming an entry in methodNames without changing it here
			// leaves cookingMethod unchanged.
			if(parent.getItemAtPosition(position).toString().equals("Tradicional")){
				cookingMethod=3;
			}
			if(parent.getItemAtPosition(position).toString().equals("Microondas")){
				cookingMethod=1;
			}
			if(parent.getItemAtPosition(position).toString().equals("Thermomix")){
				cookingMethod=2;
			}
			if(parent.getItemAtPosition(position).toString().equals("Olla rápida")){
				cookingMethod=4;
			}
			if(parent.getItemAtPosition(position).toString().equals("Chef2000/MyCook /...")){
				cookingMethod=5;
			}
			if(parent.getItemAtPosition(position).toString().equals("Otros/Bebida")){
				cookingMethod=6;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Nothing selected resets the code to 0, as unchecking the box does.
			cookingMethod=0;
		}

	}
	public class MethodAdapter extends ArrayAdapter<String> {

		public MethodAdapter(Context ctx, int textViewResourceId, String[] objects) {
			super(ctx, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			return getRowView(pos, convertView, parent);
		}

		/**
		 * Each call inflates a fresh row and does not reuse convertView. The same row serves both the
		 * closed spinner and its drop-down.
		 */
		public View getRowView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row, parent, false);
			final TextView tv = (TextView) row.findViewById(R.id.company);
			// Row text and icon come from the same index, so both arrays must keep six entries in
			// the same order.
			tv.setText(methodNames[pos]);
			final ImageView img = (ImageView) row.findViewById(R.id.image);
			img.setImageResource(methodIcons[pos]);
			return row;
		}
	}

	
	/**
	 * Closing without searching never calls the listener.
	 */
	private class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try { 
				dialog.dismiss();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }
	
	private class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			EditText inputRecipeName = (EditText)findViewById(R.id.inputReceta);
			EditText inputIngredientName = (EditText)findViewById(R.id.inputIngrediente);
			ingredientName =inputIngredientName.getText().toString();
			recipeName =inputRecipeName.getText().toString();
			// The search goes ahead when either field has text; the toast appears only when both
			// are empty.
			if(recipeName.length()<1 && ingredientName.length()<1)
			{
				  LayoutInflater inflater = getLayoutInflater();  
				  View layout = inflater.inflate(R.layout.toastvw,(ViewGroup) findViewById(R.id.toast_layout_root));
				  TextView text = (TextView) layout.findViewById(R.id.text);  
				  text.setText("Introduce Receta o Ingrediente");
				  ViewUtils.applyStyle(context, layout);
				    Toast toast = new Toast(context);  
				    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);  
				    toast.setDuration(Toast.LENGTH_LONG);  
				    toast.setView(layout);  
				    toast.show();
			}
			else {
			 	// Any exception from logging or from the listener is swallowed, and the dialog is
			 	// dismissed either way.
			 	try {
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.SEARCH_TERM, "Receta: " + recipeName + " - Ingrediente: " +ingredientName);
					// The method code is logged as decimal text, for example "3" for Tradicional.
					params.putString(FirebaseAnalytics.Param.METHOD, "" + cookingMethod);
					analytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
					listener.onSearch(recipeName, ingredientName, cookingMethod);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		}
    }

}
