/*
 * Collects a recipe search: recipe text, ingredient text and, in advanced mode, a cooking-mode
 * code picked from a spinner of labels with icons. The spinner's listener and the advanced
 * checkbox both write grupoModoAvanzado, and unchecking the box resets it to 0. OK hands the three
 * values to the ReadyListener given to the constructor and then dismisses. The title shows whether
 * the search targets the community or the local library.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevia.utils.ViewUtils;

public class DialogBuscar extends Dialog {
	//Parte para que los setListener funcionen 
	// the callback received when the user "sets" the Dialog in the button
    public interface ReadyListener {
    	/**
    	 * Receives the recipe and ingredient text, either of which may be empty but not both, and
    	 * the mode code, which is 0 after unchecking or when nothing is selected.
    	 */
    	void ready(String receta, String ingrediente, int modosTradicionales);
	}
    
    Dialog appGlobal;
    
    private boolean bModoComunitario=false;
    
    private Context contextAppp;
    
    private ReadyListener readyListener;
   
    private String receta;
    private String ingrediente;
    /**
     * Mode code sent with the search, written by MyOnItemSelectedListener and by the checkbox
     * handler.
     */
    private int grupoModoAvanzado = 0;
    
    public DialogBuscar(Context context, boolean modoComunitario, ReadyListener readyListener) {
         super(context);
         this.readyListener = readyListener;
         contextAppp=context;
         bModoComunitario=modoComunitario;
    }
    
    /**
     * Labels and icons are parallel arrays: spinner position i shows strings[i] with
     * arr_images[i], so both must keep the same length and order.
     */
    String[] strings={"Tradicional","Microondas","Thermomix", "Olla rápida", "Chef2000/MyCook /...","Otros/Bebida"};
	int[] arr_images={R.drawable.ic_cocinatradicio,R.drawable.ic_microondes,R.drawable.ic_thermomix,R.drawable.ic_olla_presion,R.drawable.ic_robot,R.drawable.ic_otros_bebidas};
    
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appGlobal=this;
		
		setContentView(R.layout.dialogbuscar);
		ViewUtils.applyStyle(contextAppp, getWindow().getDecorView());
		
		setTitle("Recetario-Android");

		
		final Spinner mySpinner = (Spinner) findViewById(R.id.spinnermodos);
		
		MyAdapter myAdapter = new MyAdapter(contextAppp,R.layout.row,strings);
		mySpinner.setAdapter(myAdapter);
		
		mySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener() );
		
		// This title replaces the one set a few lines above, since the later setTitle call wins.
		if (bModoComunitario)
			setTitle("En la comunidad");
		else 
			setTitle("En la librería ");
		
		final CheckBox chkAvanzado = (CheckBox) findViewById(R.id.checkBuscarAzanzado);
		chkAvanzado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();

                // Checking reveals the spinner and takes the mode code of its shown selection
                // again, as the spinner reports it.
                if (checked) {
                	mySpinner.setVisibility(View.VISIBLE);
                	mySpinner.getOnItemSelectedListener().onItemSelected(mySpinner, mySpinner.getSelectedView(), mySpinner.getSelectedItemPosition(), mySpinner.getSelectedItemId());
                } else {
                	mySpinner.setVisibility(View.GONE);
                	// Unchecking drops any chosen mode, so the search is sent with 0.
                	grupoModoAvanzado=0;
                }
                    
            }
        });
		
        Button buttonOK = (Button) findViewById(R.id.btn_ok_buscar);
        buttonOK.setOnClickListener(new OKListener());

        Button buttonCancel = (Button) findViewById(R.id.btn_cancel_buscar);
        buttonCancel.setOnClickListener(new CancelListener());
	}
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    /**
	     * Maps the selected label, not its position, to a mode code, so the codes follow the
	     * labels even if the array is reordered. Example: position 0, "Tradicional", gives 3;
	     * position 2, "Thermomix", gives 2. A label that matches none of the six leaves the
	     * previous code.
	     */
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    	if( parent.getItemAtPosition(pos).toString().equals("Tradicional"))
	    		grupoModoAvanzado=3;
	    	if( parent.getItemAtPosition(pos).toString().equals("Microondas"))
	    		grupoModoAvanzado=1;
	    	if( parent.getItemAtPosition(pos).toString().equals("Thermomix"))
	    		grupoModoAvanzado=2;
	    	if( parent.getItemAtPosition(pos).toString().equals("Olla rápida"))
	    		grupoModoAvanzado=4;
	    	if( parent.getItemAtPosition(pos).toString().equals("Chef2000/MyCook /..."))
	    		grupoModoAvanzado=5;
	    	if( parent.getItemAtPosition(pos).toString().equals("Otros/Bebida"))
	    		grupoModoAvanzado=6;
	    }

	    @Override
		public void onNothingSelected(AdapterView parent) {
	    	grupoModoAvanzado=0;
		}
	}
	public class MyAdapter extends ArrayAdapter<String>{

	    public MyAdapter(Context context, int textViewResourceId,String[] objects) {
	        super(context, textViewResourceId, objects);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView,ViewGroup parent) {
	          return getCustomView(position, convertView, parent);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      return getCustomView(position, convertView, parent);
	    }

	    /**
	     * Builds every spinner row, closed or dropped down, by inflating R.layout.row anew and
	     * filling its text and icon from the arrays at the same position.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {

	        LayoutInflater inflater=getLayoutInflater();
	        View row=inflater.inflate(R.layout.row, parent, false);
	        TextView label=(TextView)row.findViewById(R.id.company);
	        label.setText(strings[position]);

	        ImageView icon=(ImageView)row.findViewById(R.id.image);
	        icon.setImageResource(arr_images[position]);

	        return row;
	      }
	}
	
	private class CancelListener implements View.OnClickListener {
        public void onClick(View v) {
        	try {
				dismiss();
			} catch (Throwable e) {
				
				e.printStackTrace();
			}     
        }
    }

    private class OKListener implements View.OnClickListener {
        public void onClick(View v) {
        	EditText editReceta = (EditText)findViewById(R.id.inputReceta);
        	EditText editIngrediente = (EditText)findViewById(R.id.inputIngrediente);
        	
        	ingrediente=editIngrediente.getText().toString();
			receta=editReceta.getText().toString();
    	
    	
    	// Only both fields empty is refused, with a centered toast; for example, an empty recipe
    	// with ingredient "ajo" passes and is sent.
    	if (receta.length()<1 && ingrediente.length()<1) {
    		Toast toast = Toast.makeText(contextAppp, "Introduce Receta o Ingrediente", Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		// The default toast view is cast to LinearLayout so the app icon can be added at index
    		// 0, ahead of the message.
    		LinearLayout toastView = (LinearLayout) toast.getView();
    		ImageView imageCodeProject = new ImageView(contextAppp);
    		imageCodeProject.setImageResource(R.drawable.icon);
    		toastView.addView(imageCodeProject, 0);
    		toast.show();
    	}else {
    		// The listener gets the text exactly as typed, without trimming, before the dialog is
    		// dismissed.
    		readyListener.ready(receta, ingrediente, grupoModoAvanzado);
    		// dismiss the dialog
    		dismiss();
    	}
    		
        }
    }	
	
	
}
