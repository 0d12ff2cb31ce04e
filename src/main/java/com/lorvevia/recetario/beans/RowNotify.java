/*
 * Holds one notification entry: its text, a code, an identifier and a recipe-owner user id. All
 * fields are private and start as "" or 0, and there is no logic beyond the getters and setters.
 */
package com.lorvevia.recetario.beans;

public class RowNotify {
	
	private String strNotify="";
	private int idCodigo=0;
	private int idIdentificador=0;
	private int idUsuarioReceta=0;
	
	public String getStrNotify() {
		return strNotify;
	}
	public void setStrNotify(String strNotify) {
		this.strNotify = strNotify;
	}
	public int getIdCodigo() {
		return idCodigo;
	}
	public void setIdCodigo(int idCodigo) {
		this.idCodigo = idCodigo;
	}
	public int getIdIdentificador() {
		return idIdentificador;
	}
	public void setIdIdentificador(int idIdentificador) {
		this.idIdentificador = idIdentificador;
	}
	public int getIdUsuarioReceta() {
		return idUsuarioReceta;
	}
	public void setIdUsuarioReceta(int idUsuarioReceta) {
		this.idUsuarioReceta = idUsuarioReceta;
	}
	
		

}
