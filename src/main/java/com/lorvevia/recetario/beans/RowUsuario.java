/*
 * Holds one user's profile: id, nick, contra, the first and last dates, a profile image URL, and
 * counters for recipes, photos, followers, following and notices. Every field starts as 0 or "".
 * The first five fields are public and also have accessors, so both ways of access touch the same
 * value.
 */
package com.lorvevia.recetario.beans;

public class RowUsuario {
	public int _id=0;
	public String nick="";
	public String contra="";
	public String fechaInicial="";
	public String fechaUltima="";
	/**
	 * The counters are kept as text, not numbers, so nothing here parses or checks them, and a
	 * caller that needs arithmetic must convert the string itself.
	 */
	private String contRecetas="";
	private String contFotos="";
	private String contSeguidores="";
	private String contSiguiendo="";
	private String contAvisos="";
	private String urlImagenPerfil="";
	
	

	
	public String getUrlImagenPerfil() {
		return urlImagenPerfil;
	}
	public void setUrlImagenPerfil(String urlImagenPerfil) {
		this.urlImagenPerfil = urlImagenPerfil;
	}
	public String getContRecetas() {
		return contRecetas;
	}
	public void setContRecetas(String contRecetas) {
		this.contRecetas = contRecetas;
	}
	public String getContFotos() {
		return contFotos;
	}
	public void setContFotos(String contFotos) {
		this.contFotos = contFotos;
	}
	public String getContSeguidores() {
		return contSeguidores;
	}
	public void setContSeguidores(String contSeguidores) {
		this.contSeguidores = contSeguidores;
	}
	public String getContSiguiendo() {
		return contSiguiendo;
	}
	public void setContSiguiendo(String contSiguiendo) {
		this.contSiguiendo = contSiguiendo;
	}
	public String getContAvisos() {
		return contAvisos;
	}
	public void setContAvisos(String contAvisos) {
		this.contAvisos = contAvisos;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContra() {
		return contra;
	}
	public void setContra(String contra) {
		this.contra = contra;
	}
	public String getFechaInicial() {
		return fechaInicial;
	}
	public void setFechaInicial(String fechaInicial) {
		this.fechaInicial = fechaInicial;
	}
	public String getFechaUltima() {
		return fechaUltima;
	}
	public void setFechaUltima(String fechaUltima) {
		this.fechaUltima = fechaUltima;
	}


	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	


}
