/*
 * Holds one photo record: the photo and recipe ids, a date string, a download flag kept as an int,
 * an image URL, and the posting user's id, name, score, server flag and avatar. Every field starts
 * with a non-null default, so a getter returns null only after a setter has stored null.
 */
package com.lorvevia.recetario.beans;

public class RowFoto {
	int idFoto=0;
	int idReceta=0;
	String csFecha="";
	int iDescargada=0;
	String imgURL="";
	
	int idUsuario=0;
	String usuario="";
	boolean esServidor=false;
	int puntuacion=0;
	/**
	 * Unlike the empty-string defaults, the avatar starts as the literal "NO_IMAGE", so readers
	 * can tell an unset avatar from an empty one.
	 */
	String imgUsuario="NO_IMAGE";
	public String getImgUsuario() {
		return imgUsuario;
	}
	public void setImgUsuario(String imgUsuario) {
		this.imgUsuario = imgUsuario;
	}
	public int getiDescargada() {
		return iDescargada;
	}
	public void setiDescargada(int iDescargada) {
		this.iDescargada = iDescargada;
	}
	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public int getPuntuacion() {
		return puntuacion;
	}
	public void setPuntuacion(int puntuacion) {
		this.puntuacion = puntuacion;
	}
	public boolean isEsServidor() {
		return esServidor;
	}
	public void setEsServidor(boolean esServidor) {
		this.esServidor = esServidor;
	}
	public int getIdFoto() {
		return idFoto;
	}
	public void setIdFoto(int idFoto) {
		this.idFoto = idFoto;
	}
	public int getIdReceta() {
		return idReceta;
	}
	public void setIdReceta(int idReceta) {
		this.idReceta = idReceta;
	}
	public String getCsFecha() {
		return csFecha;
	}
	public void setCsFecha(String csFecha) {
		this.csFecha = csFecha;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	/**
	 * A second accessor pair over the same iDescargada field as getiDescargada/setiDescargada, so
	 * a write through either pair is seen by both.
	 */
	public int getIDescargada() {
		return iDescargada;
	}
	public void setIDescargada(int descargada) {
		iDescargada = descargada;
	}
	
}
