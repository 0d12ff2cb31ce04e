/*
 * Describes one recipe in a list, with ids, display label, cuisine type, author, rating and
 * counters held in public fields.
 */
package com.lorvevia.recetario.beans;

public class RowReceta {
	public int _id;
	public String label;

	public int descargada;
	public String fecha;
    
    public int notas;
	public int starred;
	public int idgrupo;
	public int idtipo;
	public String tipo_cocina;
	public String tituloReal;
	
	public int idUsuario;
	public String usuario;
	public String perfilURL;
	public int numEstrellas;
	public String imagenURL;
	public int visitas;
	public int descargas;
	
	public int codigoAviso;
	public int notificacionPendiente;
	public int idNotificacion;
	
	/**
	 * Capitalizes only the first character of r and lowercases the rest, so "pAELLA" becomes
	 * "Paella". r must hold at least one character, or substring(0, 1) throws. The constructor
	 * leaves fecha, usuario, imagenURL, visitas and descargas unset, so they stay null or 0.
	 */
	public RowReceta(String r, int id_receta, String tipo) {
		this._id = id_receta;
		String res1=r.substring(0, 1);
		res1=res1.toUpperCase();
		String res2=r.substring(1, r.length());
		res2=res2.toLowerCase();		
		this.label = res1+res2;
		notas=0;
		starred=0;
		idgrupo=0;
		idtipo=0;
		descargada=0;
		tipo_cocina=tipo;
		numEstrellas=0;
		idUsuario=0;
		perfilURL="";
		codigoAviso=0;
		tituloReal="";
		notificacionPendiente=0;
		idNotificacion=0;
	}
	
	/**
	 * Changes only the returned text and never the stored label.
	 */
	public String toString() {
        // Reemplaza las comillas codificadas a cadena original del contenido
        return this.label.replaceAll("&quot;", "\"");
	}
}
