/*
 * Pairs a cuisine type id with its name, and toString returns that name unchanged.
 */
package com.lorvevia.recetario.beans;

public class RowTipoCocina {
	public int _id;
	public String label;

	public RowTipoCocina(int id_tipoCocina, String tipoCocina) {
		_id=id_tipoCocina;
		label=tipoCocina;
	}

	
	public String toString() {
        return label;
	}
}
