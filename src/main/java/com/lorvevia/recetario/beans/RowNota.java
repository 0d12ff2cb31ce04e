/*
 * Holds one note attached to a recipe: note id, recipe id, text, author id and name, and a date
 * string. The fields are public and also have accessors, so a direct field write and a setter have
 * the same effect.
 */
package com.lorvevia.recetario.beans;

public class RowNota {
	public int idNota=0;
	
	/**
	 * Spelled with a lower-case r, so its accessors are getIdreceta/setIdreceta rather than
	 * getIdReceta.
	 */
	public int idreceta=0;
	public String csNota="";
	public int idUsuario=0;
	public String csUsuario="";
	public String csFecha="";
	
	
	public int getIdNota() {
		return idNota;
	}
	public void setIdNota(int idNota) {
		this.idNota = idNota;
	}
	public String getCsNota() {
		return csNota;
	}
	public void setCsNota(String csNota) {
		this.csNota = csNota;
	}
	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getCsUsuario() {
		return csUsuario;
	}
	public void setCsUsuario(String csUsuario) {
		this.csUsuario = csUsuario;
	}
	public String getCsFecha() {
		return csFecha;
	}
	public void setCsFecha(String csFecha) {
		this.csFecha = csFecha;
	}
	public int getIdreceta() {
		return idreceta;
	}
	public void setIdreceta(int idreceta) {
		this.idreceta = idreceta;
	}

}
