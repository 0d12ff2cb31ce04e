/*
 * Keeps a recipe SQLite database and runs every query and update the app makes on it. The database
 * file is built by joining four bundled asset chunks into one file. It is placed on external
 * storage when that storage is mounted, and in the app's internal databases folder otherwise.
 * createDataBase has to run first: it sets dbExist and dbExistSD, and openDataBase reads dbExistSD
 * to pick the path it opens. Each data method checks myDataBase.isOpen() and reopens it when
 * closed, so those checks assume myDataBase was already assigned by an earlier openDataBase call.
 * Recipes live in recetas, joined to tipococina, grupo and origen for display; fotosreceta keeps a
 * per-recipe history of picture names, and the main picture is mirrored in recetas.origenfoto.
 */
package com.lorvevia.recetario;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lorvevia.recetario.beans.RowFoto;
import com.lorvevia.recetario.beans.RowRecetaDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All queries and updates in the class go through myDataBase, which openDataBase opens by file
 * path. The superclass only receives the name and version, and none of its database getters are
 * called here.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Folder under the external storage root. It is joined as root + DB_PATH_SD + "/" + DB_NAME,
	 * so the leading slash is needed to separate it from the root path.
	 */
	private static String DB_PATH_SD = "/RecetarioBD";
	/**
	 * Absolute internal path tied to the package name. It ends in a slash, so DB_PATH + DB_NAME
	 * concatenates straight into the full file path.
	 */
	private static String DB_PATH = "/data/data/com.lorvevia.recetario/databases/";
	/**
	 * The same file name is used for the internal copy, the external copy and the superclass
	 * constructor.
	 */
	private static String DB_NAME = "XdrAndAb33BcD";

	/**
	 * Single shared connection used by every data method. It stays null until openDataBase runs,
	 * and close() closes it without clearing the reference.
	 */
	private SQLiteDatabase myDataBase; 

	/**
	 * Used only to open the bundled asset chunks in copyDataBase and copyDataBaseSD.
	 */
	private final Context myContext;
	
	/**
	 * True when the internal copy is known to exist. createDataBase sets and updates it, but
	 * openDataBase does not read it.
	 */
	public boolean dbExist;
	/**
	 * Decides which file openDataBase opens: the external copy when true, the internal one when
	 * false. It is set by createDataBase and set to true after a copy to external storage
	 * finishes.
	 */
	public boolean dbExistSD;
	
	//CONSTANTES TABLA TIPOCOCINA
	public static final String KEY_TODAS = "_id";
	/**
	 * Used as both a column name and, in getAllTipoCocina, the table name. SQLite identifiers
	 * ignore case, so it refers to the same table and column that other queries spell tipococina.
	 */
	public static final String TIPOCOCINA_CAMPO_TIPOCOCINA = "Tipococina";

	//CONSTANTES TABLA GRUPO
	public static final String GRUPO_CAMPO_GRUPO = "Grupo";



	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DataBaseHelper(Context context) {

		// Passes a null cursor factory and version 1. Because onCreate and onUpgrade are empty,
		// the superclass would never build or migrate the schema itself.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}	

	/**
	 * Returns every tipococina row as (_id, name), in whatever order SQLite yields since no ORDER
	 * BY is given. The caller owns the cursor and must close it.
	 */
	public Cursor getAllTipoCocina() {
		Cursor c = null;
		try {
      // openDataBase throws SQLException when the file cannot be opened. Here that exception, like
      // any other, falls into the catch, and the method returns null.
      if (!myDataBase.isOpen())
      	openDataBase();
      
      c = myDataBase.query("Tipococina",
         new String[] {
            KEY_TODAS,
            TIPOCOCINA_CAMPO_TIPOCOCINA
         },
         null,
         null,
         null,
         null,
         null);
   } catch (Exception e) {
   }
   // Null means the query or the reopen failed, so callers have to test for it before moving the
   // cursor.
   return c;
	}
	
	/**
	 * Counts all rows in recetas. The user row that ponUsuarioApp writes with _id 1 is part of
	 * that table and is counted too.
	 */
	public int getContRecetas() {
		int valor = 0;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      String comprueba="select count(*) from recetas";
      Cursor c1 = myDataBase.rawQuery(comprueba, null);
      	// count(*) always yields exactly one row, so moveToFirst succeeds whenever the query
      	// itself ran.
      	c1.moveToFirst();
     	valor = c1.getInt(0);
    	c1.close();
   	
   } catch (Exception e) {
   	// An error and an empty table both give 0, so the caller cannot tell the two apart.
   	valor = 0;
   }
   return valor;
	}
	
	/**
	 * Lists the groups that have at least one recipe of the given cuisine type, as (grupo,
	 * idgrupo) sorted by group name. DISTINCT collapses the many recipes in one group into a
	 * single row.
	 */
	public Cursor getAllTipoCocinaGrupo(int idtipococina) {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      // The int is spliced into the SQL text. For example, idtipococina 3 gives "where
      // idtipococina = 3 and r.idgrupo = g._id order by 1", and order by 1 sorts on the grupo
      // column.
      c = myDataBase.rawQuery("select distinct(grupo),idgrupo from recetas r,grupo g where idtipococina = " + idtipococina + " and r.idgrupo = g._id order by 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Returns a one-row cursor whose column 0 is the number of recipes with that group and cuisine
	 * type. The caller reads it and closes it.
	 */
	public Cursor getCountRecetasGrupo(int idgrupo, int tipo) {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      c = myDataBase.rawQuery("select count(*) from recetas r where r.idgrupo = " + idgrupo + " and r.idtipococina = " + tipo,null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Reads the recetas row with _id 1, which ponUsuarioApp fills with the user name in
	 * nombrereceta (and a null in notas). The cursor is empty until that row exists.
	 */
	public Cursor getUsuarioApp() {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      c = myDataBase.rawQuery("select nombrereceta,notas from recetas r where _id = 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Reads the version column of the recetas row whose _id is 17244. The cursor is empty when no
	 * such row exists, and null on error.
	 */
	public Cursor dimeSiMuestroMensaje() {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      c = myDataBase.rawQuery("select version from recetas r where _id = 17244",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * existe must say whether row 1 is already there: false inserts it with an explicit _id of 1,
	 * and true updates it. The caller can decide this from whether getUsuarioApp returned a row.
	 * The pass argument is not written to the database.
	 */
	public void ponUsuarioApp(String usuario,String pass,boolean existe) {
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      if (!existe) {
      	strSQL = "insert into recetas (_id,nombrereceta,notas) values (1,?,?)";
      } else {
      	strSQL = "update recetas set nombrereceta = ?,notas = ? where _id = 1";
      }
      // The password is not kept: the database usually lies on the shared external storage
      myDataBase.execSQL(strSQL, new Object[] {usuario, null});
   } catch (Exception e) {
   }
	}
	
	
	/**
	 * Turns every single and double quote into a space and returns null unchanged. For example,
	 * "Pan 'casero'" becomes "Pan  casero ". Neither character is special in a regex, so
	 * replaceAll matches them literally.
	 */
	public String reconvierteCadena(String cadena) {
		if (cadena == null) return null;
		cadena = cadena.replaceAll("'"," ");
		cadena = cadena.replaceAll("\"", " ");
		return cadena;
	}
	
	/**
	 * Searches by ingredient when filtroingrediente is non-empty, and by recipe name otherwise.
	 * Both filters must be non-null, because length() and endsWith() are called on them before the
	 * try. A non-zero id_grupo restricts r.idtipococina. Results sort by cuisine type descending,
	 * then by recipe name.
	 */
	public Cursor getFiltroRecetas(String filtroingrediente,String filtroreceta, int id_grupo) {
		Cursor c = null;
		String strSQL = "";
		String patron = "";
		if (filtroingrediente.length() > 0) {
			// Only one trailing space is trimmed. Any others turn into % below, which still
			// matches.
			if (filtroingrediente.endsWith(" "))
				filtroingrediente = filtroingrediente.substring(0, filtroingrediente.length() - 1);
			// Separators become % wildcards, so the words must appear in the same order with
			// anything between them. For example, "huevo, leche" becomes "huevo%%leche", and the
			// pattern "%huevo%%leche%" matches any ingredient text holding huevo and, later on,
			// leche.
			filtroingrediente = filtroingrediente.replaceAll(";", "%");
			filtroingrediente = filtroingrediente.replaceAll("\"","%");
			filtroingrediente = filtroingrediente.replaceAll(",","%");
			filtroingrediente = filtroingrediente.replaceAll(" ","%");
			// Accented letters and ñ become % as well. So "limón" turns into "lim%n", which
			// matches both "limón" and "limon" in the stored text.
			filtroingrediente = filtroingrediente.replaceAll("ñ","%");
			filtroingrediente = filtroingrediente.replaceAll("Ñ","%");
			filtroingrediente = filtroingrediente.replaceAll("á","%");
			filtroingrediente = filtroingrediente.replaceAll("é","%");
			filtroingrediente = filtroingrediente.replaceAll("í","%");
			filtroingrediente = filtroingrediente.replaceAll("ó","%");
			filtroingrediente = filtroingrediente.replaceAll("ú","%");
			// Apostrophes are dropped rather than replaced, so "d'aceite" searches as "daceite".
			filtroingrediente = filtroingrediente.replaceAll("'", "");
			patron = "%" + filtroingrediente + "%";
			// id_grupo 0 means no cuisine-type restriction. Both branches return the same nine
			// columns in the same order as the other list queries, so one display routine can read
			// any of them.
			if (id_grupo == 0)
				strSQL = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(ingredientes) like upper(?) and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
			else 
				strSQL = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(ingredientes) like upper(?) and r.idtipococina = " + id_grupo + "  and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
		}
		else {
			// Same normalization for the name filter, with apostrophes dropped before the accents
			// are replaced. The order makes no difference to the result, since each replacement
			// targets different characters.
			if (filtroreceta.endsWith(" "))
				filtroreceta = filtroreceta.substring(0, filtroreceta.length() - 1);
			filtroreceta = filtroreceta.replaceAll(";", "%");
			filtroreceta = filtroreceta.replaceAll("\"","%");
			filtroreceta = filtroreceta.replaceAll(",","%");
			filtroreceta = filtroreceta.replaceAll(" ","%");
			filtroreceta = filtroreceta.replaceAll("'", "");
			filtroreceta = filtroreceta.replaceAll("ñ","%");
			filtroreceta = filtroreceta.replaceAll("Ñ","%");
			filtroreceta = filtroreceta.replaceAll("á","%");
			filtroreceta = filtroreceta.replaceAll("é","%");
			filtroreceta = filtroreceta.replaceAll("í","%");
			filtroreceta = filtroreceta.replaceAll("ó","%");
			filtroreceta = filtroreceta.replaceAll("ú","%");
			// The pattern is wrapped in %, so the text can appear anywhere in the name. An empty
			// filter gives "%%", which matches every non-null name.
			patron = "%" + filtroreceta + "%";
			if (id_grupo == 0)
				strSQL = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(nombrereceta) like upper(?) and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
			else
				strSQL = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(nombrereceta) like upper(?) and r.idtipococina = " + id_grupo + " and r.idtipococina = t._id  and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
		}
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // patron is bound as a parameter, so the only wildcards in it are the % signs added above,
      // plus any % or _ the user typed.
      c = myDataBase.rawQuery(strSQL, new String[] {patron});
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Lists the recipes of one cuisine type and one group, sorted by name, with the same nine
	 * columns as getFiltroRecetas.
	 */
	public Cursor getAllTipoCocinaGrupoRecetas(int idtipococina,int idgrupo) {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      c = myDataBase.rawQuery("select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita, origen,idorigen from recetas r,tipococina t,grupo g,origen o where idtipococina = " + idtipococina + " and idgrupo = " + idgrupo + " and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	public Cursor getRecetasConFoto() {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // Keeps recipes whose origenfoto is set and does not start with http. SQLite's LIKE ignores
      // ASCII case by default, so names starting with HTTP are left out too.
      c = myDataBase.rawQuery("select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita, origen,idorigen from recetas r,tipococina t,grupo g,origen o where origenfoto is not null and origenfoto not like 'http%' and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	public Cursor getRecetasFavoritas() {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // Only rows with favorita exactly 1 are listed. setFavorito writes whatever integer it is
      // given, so other non-zero values do not count here.
      c = myDataBase.rawQuery("select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where favorita = 1 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	public Cursor getRecetasDescargadas() {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // idorigen 69 is the value that setReceta stores when bDescarga is 1. order by 2 desc sorts
      // on r._id, so the highest ids come first.
      c = myDataBase.rawQuery("select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where idorigen = 69 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 2 desc",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * When subida is 1, returns raw recipe fields, including group and type ids, for rows with
	 * MisRecetas exactly 1, and without joins. Any other value returns the usual nine display
	 * columns for every row with MisRecetas above 0, which includes rows that acualizaSubida set
	 * to 2.
	 */
	public Cursor getMisRecetas(short subida) {
		Cursor c = null;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      if (subida == 1)
      	c = myDataBase.rawQuery("select nombrereceta,Ingredientes,preparacion,origenfoto,idorigen,notas, _id,IDGrupo,IDTipoCocina from recetas where MisRecetas = 1 order by 1",null);
      else
      	c = myDataBase.rawQuery("select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen  from recetas r,tipococina t,grupo g,origen o  where MisRecetas > 0 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1",null);
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Returns one joined row, or none when the id or its origen row is missing. Column 10 is
	 * comensales, with NULL turned into 0 by IFNULL so the caller can read it as an int.
	 */
	public Cursor getReceta(int idreceta) {
		Cursor c = null;
		String strSQL = "";
		strSQL = "select nombrereceta,Ingredientes,preparacion,favorita,origen,origenfoto,r.idorigen,notas,idgrupo,idtipococina,IFNULL(comensales,0) from recetas r,origen o where r._id = "+ idreceta + " and r.idorigen = o._id";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      c = myDataBase.rawQuery(strSQL,null);
   } catch (Exception e) {
   }
   return c;
	}
	
	public Cursor getFotoAsociada(String urlFoto,int idreceta) {
		Cursor c = null;
		String strSQL = "";
		// fecha is stored by DATETIME('NOW') as UTC text. strftime with 'localtime' converts it to
		// the device's zone and formats it as day/month/year hours:minutes:seconds.
		strSQL = "select t1key,nombrefich,subida,strftime('%d/%m/%Y %H:%M:%S',fecha,'localtime') from fotosreceta where idreceta = " + idreceta + " and nombrefich = ?";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      c = myDataBase.rawQuery(strSQL, new String[] {urlFoto});
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Looks up recipe ids whose name contains the title within one group and one cuisine type.
	 * Unlike getFiltroRecetas, spaces stay as they are, so for example "Flan de coco " becomes the
	 * pattern "%Flan de coco%". titulo must not be null.
	 */
	public Cursor getRecetaPorTitulo(String titulo, int idGrupoFoto,int idTipoFoto) {
		Cursor c = null;
		String strSQL = "";
		if (titulo.endsWith(" "))
			titulo = titulo.substring(0, titulo.length() - 1);
		titulo = titulo.replaceAll(";", "%");
		titulo = titulo.replaceAll("\"","%");
		titulo = titulo.replaceAll(",","%");
		titulo = titulo.replaceAll("'", "");
		titulo = titulo.replaceAll("ñ","%");
		titulo = titulo.replaceAll("Ñ","%");
		titulo = titulo.replaceAll("á","%");
		titulo = titulo.replaceAll("é","%");
		titulo = titulo.replaceAll("í","%");
		titulo = titulo.replaceAll("ó","%");
		titulo = titulo.replaceAll("ú","%");
		strSQL = "select _id from recetas r where upper(r.nombrereceta) like upper(?) and r.idgrupo = " + idGrupoFoto + " and r.idtipococina = " + idTipoFoto;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      c = myDataBase.rawQuery(strSQL, new String[] {"%" + titulo + "%"});
   } catch (Exception e) {
   }
   return c;
	}
	
	/**
	 * Stores the number of history pictures for the recipe in otrovalor[0], so the array needs at
	 * least one slot. On error the slot keeps whatever value the caller put there.
	 */
	public void getFotoAsociaReceta(int idreceta,int otrovalor[]) {
		String comprueba;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      comprueba = "select count(*) from fotosreceta where idreceta = " + idreceta;
   		Cursor c1 = myDataBase.rawQuery(comprueba,null);
   		if (c1.moveToFirst()){
   			otrovalor[0] = c1.getInt(0);
   		}
   		c1.close();
   } catch (Exception e) {
   }
	}
	
	/**
	 * Writes the recipe's main picture name into fotoOrig[0], then returns its history newest
	 * first. Here subida is the last column, whereas getFotoAsociada returns it third. Any failure
	 * returns null and leaves fotoOrig[0] as it was, or as already set.
	 */
	public Cursor getFotosReceta(int idreceta,String fotoOrig[]) {
		Cursor c = null;
		String strSQL = "";
		String comprueba;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      comprueba = "select origenfoto from recetas where _id = " + idreceta;
   		c = myDataBase.rawQuery(comprueba,null);
   		if (c.moveToFirst()){
   			fotoOrig[0] = c.getString(0);
   		}
   		// The first cursor is closed before c is reused, so only the history cursor reaches the
   		// caller.
   		c.close();
   		strSQL = "select t1key,nombrefich,strftime('%d/%m/%Y %H:%M:%S',fecha,'localtime'),subida from fotosreceta where idreceta = " + idreceta + " order by fecha desc";
      	c = myDataBase.rawQuery(strSQL,null);
   } catch (Exception e) {
   	c = null;
   }
   return c;
	}
	
	public void setFavorito(int idreceta,int idfavorito) {
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // idfavorito is stored as given; getRecetasFavoritas later lists only the rows that hold 1.
      strSQL = "update recetas set favorita = " + idfavorito + " where _id = " + idreceta;
      myDataBase.execSQL(strSQL);
   } catch (Exception e) {
   }
	}
	
	public void acualizaSubida(int idreceta) {
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // Setting MisRecetas to 2 drops the recipe from getMisRecetas(1), which selects MisRecetas =
      // 1, while getMisRecetas with any other value still lists it.
      strSQL = "update recetas set idorigen = 29, MisRecetas = 2 where _id = " + idreceta;
      myDataBase.execSQL(strSQL);
   } catch (Exception e) {
   }
	}
	
	/**
	 * Returns the id of the recipe with exactly this name, group and cuisine type, or 0 when there
	 * is none. receta.titulo is overwritten with its quote-free form. There is no try here, so
	 * open or query errors reach the caller.
	 */
	public int getIdRecetaporNombre(RowRecetaDesc receta) {
		Cursor c1 = null;
		
		receta.titulo = reconvierteCadena(receta.titulo);
		int id_recetaDesc = 0; 
		
			if (!myDataBase.isOpen())
				openDataBase();
			String strSQL = "select _id from recetas where nombrereceta = ? and idgrupo =" + receta.idGrupo + " and idtipococina = " + receta.idTipo;
			c1 = myDataBase.rawQuery(strSQL, new String[] {receta.titulo});
			if (c1.moveToFirst()){
				id_recetaDesc = c1.getInt(0);
			} 
			c1.close();
		return id_recetaDesc;
	}
	
	/**
	 * Returns the new row id after an insert, receta._id after an edit, -1 when bDescarga is 1 and
	 * a recipe with the same name, group and type already exists, and 0 on any error. The receta
	 * text fields are rewritten in place by reconvierteCadena.
	 */
	public int setReceta(RowRecetaDesc receta,boolean b_Editar, short bDescarga) {
		String strSQL = "";
		Object[] args = new Object[0];
		int id_recetaDesc = 0;
		
		// Quotes are replaced before anything is compared or stored. The duplicate check at
		// bDescarga 1 therefore compares against names saved in the same form.
		receta.titulo = reconvierteCadena(receta.titulo);
		receta.ingredientes = reconvierteCadena(receta.ingredientes);
		receta.preparacion = reconvierteCadena(receta.preparacion);
		receta.imagenURL = reconvierteCadena(receta.imagenURL);
		receta.notasReceta = reconvierteCadena(receta.notasReceta);
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      strSQL = "";
      if (b_Editar == false) {
      	// Every insert in this method gives eighteen values without a column list, so the recetas
      	// table must have exactly eighteen columns in this order. The seventh value is the group,
      	// the eighth the cuisine type and the ninth the origin (32 here).
      	if (bDescarga == 0) { //Mis recetas
	      	//INSERT
	      	args = new Object[] {reconvierteCadena(receta.titulo), reconvierteCadena(receta.ingredientes), reconvierteCadena(receta.preparacion)};
	      	if (receta.imagenURL != null && !receta.imagenURL.equals(""))
	      		strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",32,0,null,null,1,1,1,null,null,null)";
	      	else
	      		strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",32,0,null,null,1,1,1,null,null,null)";
      	} else if (bDescarga == 1) { //Descargadas
      		// A recipe with the same name, group and type makes the method return -1 at once,
      		// without inserting anything.
      		Cursor c1 = myDataBase.rawQuery("select _id from recetas where nombrereceta = ? and idgrupo =" + receta.idGrupo + " and idtipococina = " + receta.idTipo, new String[] {receta.titulo});
	      	if (c1.moveToFirst()) {
      			c1.close();
      			return -1;
      		} else {
      			c1.close();
      			if (receta.imagenURL != null && !receta.imagenURL.equals("")) {
      				// The picture URL is bound to the last of the eighteen values. The version
      				// below fills that slot with null when there is no URL.
      				strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",69,0,null,null,0,1,0,null,null,?)";
      				args = new Object[] {receta.titulo, receta.ingredientes, receta.preparacion, receta.imagenURL};
      			} else {
      				strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",69,0,null,null,0,1,0,null,null,null)";
      				args = new Object[] {receta.titulo, receta.ingredientes, receta.preparacion};
      			}
      		}
      	} else if (bDescarga == 2) { //Desde BD Server	      		
	      	//INSERT
	      	args = new Object[] {reconvierteCadena(receta.titulo), reconvierteCadena(receta.ingredientes), reconvierteCadena(receta.preparacion)};
	      	// Same layout as the bDescarga 0 insert, with 29 as origin. 29 is also the origin that
	      	// acualizaSubida assigns.
	      	if (receta.imagenURL != null && !receta.imagenURL.equals(""))
	      		strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",29,0,null,null,1,1,1,null,null,null)";
	      	else
	      		strSQL = "insert into recetas values (null,?,null,?,?,null," + receta.idGrupo + "," + receta.idTipo + ",29,0,null,null,1,1,1,null,null,null)";
      	}
      	
      } else {
      	//UPDATE
      	if (receta.imagenURL != null && !receta.imagenURL.equals("")) {
      		// The picture is replaced only when a non-empty URL is given. An empty or null
      		// imagenURL keeps the stored origenfoto.
      		strSQL = "update recetas set nombrereceta = ?, ingredientes = ?, preparacion = ?, idgrupo = " + receta.idGrupo + ", idtipococina = " + receta.idTipo + ", origenfoto = ? where _id = " + receta._id;
      		args = new Object[] {receta.titulo, receta.ingredientes, receta.preparacion, receta.imagenURL};
      	} else {
      		strSQL = "update recetas set nombrereceta = ?, ingredientes = ?, preparacion = ?, idgrupo = " + receta.idGrupo + ", idtipococina = " + receta.idTipo + " where _id = " + receta._id;
      		args = new Object[] {receta.titulo, receta.ingredientes, receta.preparacion};
      	}
      }
      myDataBase.execSQL(strSQL, args);
      // For an edit, the result is simply the id that was passed in. No check is made that the
      // update matched a row.
      id_recetaDesc = receta._id;
      if (b_Editar == false) {
	   		// last_insert_rowid() is tracked per connection. It has to run right after the insert
	   		// on the same myDataBase, before any other insert, to return this row's id.
	   		Cursor c1 = myDataBase.rawQuery("select last_insert_rowid()",null);
	   		c1.moveToFirst();
	  		id_recetaDesc = c1.getInt(0);
	  		c1.close();
	  	}
   } catch (Exception e) {
   	// 0 signals failure to the caller; a successful insert never yields rowid 0 here, because
   	// rowids assigned by SQLite start at 1.
   	id_recetaDesc = 0;
   }
   return id_recetaDesc;
	}
	
	/**
	 * Adds a history row with subida 0, asocia 1 and the current UTC time. The null first value
	 * lets the INTEGER PRIMARY KEY t1key take the next rowid. It does not check for an existing
	 * entry and has no try, so errors reach the caller.
	 */
	public void setFotoOriginal(int idreceta,String url) {
		String strSQL = "";
		
		if (!myDataBase.isOpen())
			openDataBase();
		strSQL = "insert into fotosreceta values (null,"+ idreceta + ",?,0,1, DATETIME('NOW'))";
		myDataBase.execSQL(strSQL, new Object[] {url});
	}
	
	/**
	 * Makes url the recipe's main picture and returns the t1key of the history row added for it,
	 * or -1 on error. A null url fails at the replaceAll below, before anything is written.
	 */
	public int setURLReceta(int idreceta,String url) {
		String strSQL = "";
		int id_foto = -1;
		
		url = reconvierteCadena(url);
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      url = url.replaceAll("'","");
      String comprueba = "select origenfoto from recetas where _id = " + idreceta;
      String ficheroOrigen = "";
   		
      Cursor c1 = myDataBase.rawQuery(comprueba,null);
   		
   		if (c1.moveToFirst()){
   			// If reading the column fails, ficheroOrigen stays empty, and the step that keeps the
   			// old picture is skipped.
   			try {
   				ficheroOrigen = c1.getString(0);
   			} catch (Exception exc){
   				
   			}
   			
   		}
   		c1.close();
   		// The previous main picture is added to the history only if it is not listed already, so
   		// it stays selectable after being replaced.
   		if (ficheroOrigen!=null && !ficheroOrigen.equals("")) {
   			comprueba = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + idreceta;
   			c1 = myDataBase.rawQuery(comprueba, new String[] {ficheroOrigen});
   			int filas = 0;
   			if (c1.moveToFirst())
   				filas = c1.getInt(0);
   			c1.close();
   			if (filas == 0) {
   				strSQL = "insert into fotosreceta values (null,"+ idreceta + ",?,0,1, DATETIME('NOW'))";
		   		myDataBase.execSQL(strSQL, new Object[] {ficheroOrigen});
	   		}
	   	}
	   	//UPDATE
	   	strSQL = "update recetas set origenfoto = ? where _id = " + idreceta;
	   	// The main picture is updated before the new history row is inserted. Keeping the insert
	   	// last keeps last_insert_rowid() pointing at the row for url.
	   	myDataBase.execSQL(strSQL, new Object[] {url});
	   	strSQL = "insert into fotosreceta values (null,"+ idreceta + ",?,0,1, DATETIME('NOW'))";
	   	myDataBase.execSQL(strSQL, new Object[] {url});
	   	Cursor c2 = myDataBase.rawQuery("select last_insert_rowid()",null);
   		c2.moveToFirst();
   		id_foto = c2.getInt(0);
   		c2.close();
   } catch (Exception e) {
   	id_foto = -1;
   }
   return id_foto;
	}
	
	public void setNotasReceta(int idreceta,String notas) {
		String strSQL = "";
		// A null notas comes back null here, and the replaceAll below then ends in the catch, so
		// nothing is written.
		notas = reconvierteCadena(notas);
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      notas = notas.replaceAll("'","");
      //UPDATE
      strSQL = "update recetas set notas = ? where _id = " + idreceta;
      myDataBase.execSQL(strSQL, new Object[] {notas});
   } catch (Exception e) {
   }
	}
	
	/**
	 * Probes fotosreceta with a select and creates the table only when that probe throws. The six
	 * columns it creates are the ones every fotosreceta insert fills in order. If the probe fails
	 * while the table does exist, the create also fails, and its trace is only printed.
	 */
	public void creaTablaFoto() {
		Cursor c1=null;
		String strSQL = "create table fotosreceta (t1key INTEGER PRIMARY KEY,idreceta INTEGER,nombrefich TEXT,subida INTEGER,asocia INTEGER,fecha DATE)";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      String comprueba = "select idreceta from fotosreceta where idreceta = 1";
      c1=myDataBase.rawQuery(comprueba,null);
   		c1.moveToFirst();
   		c1.close();
   } catch (Exception e) {
   	try {
	      myDataBase.execSQL(strSQL);
	   	}catch (Exception e1) {
	   		e1.printStackTrace();
	   	} 
   }
	}
	
	public void actualizaFotoReceta(RowFoto obj,int idReceta) {
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // A positive id marks that existing history row as uploaded. Otherwise a new row is inserted
      // already marked uploaded (subida 1) but with asocia 0.
      if (obj.getIdFoto() > 0) {
      	strSQL = "update fotosreceta set subida = 1 where t1key = " + obj.getIdFoto();
      } else
      {
      	// The URL is spliced into single quotes, so a URL containing an apostrophe makes the
      	// statement fail, and the catch leaves nothing inserted.
      	strSQL = "insert into fotosreceta values (null,"+ obj.getIdReceta() + ",'"+ obj.getImgURL() + "',1,0, DATETIME('NOW'))";
      }
      myDataBase.execSQL(strSQL);
   } catch (Exception e) {
   }
	}
	
	public void actualizaFotoRecetaSubida(int idFoto) {
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      // Marks one history row as uploaded. An id with no row matches nothing and changes nothing.
      strSQL = "update fotosreceta set subida = 1 where t1key = " + idFoto;
      myDataBase.execSQL(strSQL);
   } catch (Exception e) {
   }
	}
	
	/**
	 * Seeds default data. It first makes sure some tipococina row is named 'Otros', renaming row 6
	 * if none is. It then inserts the bundled recipes unless the marker recipe '--FLAN DE LECHE
	 * CONDENSADA--' is already there, which keeps repeated calls from adding duplicates.
	 */
	public void cargaRecetas() {
		String comprueba = "";
		Cursor c1=null;
		String strSQL = "";
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      //Mirar si existe...
      comprueba = "select _id from tipococina where tipococina = 'Otros'";
      //Recorrer el cursor...
      c1=myDataBase.rawQuery(comprueba,null);
   		
   		// Only the name is checked: if no row is called 'Otros', row 6 is renamed, whatever it
   		// held before.
   		if (!c1.moveToFirst()) {
   			c1.close(); 
   			//Hacer el update...
   			strSQL = "update tipococina set tipococina = 'Otros' where _id = 6";
   			myDataBase.execSQL(strSQL);
   		} else c1.close();
   		
   		//Mirar si existe...
      comprueba = "select _id from recetas where nombrereceta = '--FLAN DE LECHE CONDENSADA--'";
      //Recorrer el cursor...
      c1=myDataBase.rawQuery(comprueba,null);
   		
   		// The marker's presence alone decides the seeding. A database that has it gets none of the
   		// recipes below.
   		if (c1.moveToFirst()) {
   			c1.close(); 
   		}else {
   			c1.close();
   			// The marker is inserted first. If a later insert fails, the catch skips the rest, and
   			// because the marker is then present, later calls do not retry them. Each row follows
   			// setReceta's layout: group in the seventh slot, type 1, origin 3, and a picture URL
   			// or null last.
   			strSQL = "insert into recetas values (null,'--FLAN DE LECHE CONDENSADA--',null,'- 4 huevos\n- 1 limón\n- 1 bote pequeño de leche condensada\n- Azucar para caramelizar el molde o caramelo liquido.\n','" +
   					"Poner en un recipiente hondo la leche condensada con medio litro de agua y la corteza de limón. Mezclarlo bien y cocerlo al micro al 100% de potencia durante 3 minutos.\n" + 
   					"Batir los huevos, añadir la leche caliente poco a poco sin dejar de remover y pasarlo por un colador.Caramelizar con azucar una flanera para el micro durante 3 minutos al 100% de potencia.Verter en la flanera y cocerlo tapado durante 14 minutos al 50% de potencia.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i42.tinypic.com/25q7xq8.jpg')";
   			myDataBase.execSQL(strSQL);
   			
   			// Text values are written as SQL literals in single quotes, so any new seed text must
   			// not contain an apostrophe unless it is doubled. The Java \n escapes store real line
   			// breaks in the ingredient and method text.
   			strSQL = "insert into recetas values (null,'MERLUZA CON PIMIENTOS',null,'- 600gr de merluza ( yo la pongo congelada) descongelada previamente.\n" +
   					"- 150 gr de pimiento morrón ( yo le pongo una latita)\n" +
   					"- 1 cebolla pequeña\n" +
   					"- 1 ajo\n- 2 cucharadas tomate frito\n- 3 cucharadas de aceite de oliva\n- 2 cucharadas de vino blanco.','" +
   					"Poner en una fuente de vidrio el aceite, el ajo y la cebolla picaditos y freir durante 4 minutos al 100% de potencia.Se incorporael tomate frito, el pimiento en tiritas, el vino y la merluza taparlo con papel film y hacerlo 6 minutos al 100% de potencia. Darle un meneito a mitad de cocción.',null,7,1,3,0,null,null,0,1,0,null,null,'http://i40.tinypic.com/209seg0.jpg')";
   			myDataBase.execSQL(strSQL);
   			
   			// Seventh value 11 puts this recipe in group 11, the same group as the other rice
   			// recipes seeded below.
   			strSQL = "insert into recetas values (null,'Arroz con alcachofas',null,'300 gr de arroz\n3 alcachofas\n50 gr. de mantequilla\n1/2 cebolla\n1/2 vaso de vino blanco seco\n3/4 de caldo\nperejil 1/2 cucharadita\nparmesano rallado 3 cucharadas\nsal, pimienta','En un recipiente de pires poner 40 gr demantequilla, cebolla picadita y las alcachofas,cortadas en láminaas finas, micro 2 minutos removiendo dos veces.Añadir el arroz,mover ,añadir la sal, pimienta y vino,cocer 2 minutos removiendo,añadir el caldo cocciendo poco a poco,cocer durante 10 minutos a maxima potencia mover 3-4 veces, incorporar la mantequilla restante ,queso y perejil ,reposo 4 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'GAMBON AL AJILLO',null,'300 gr gambones \n" +
            		"sal (en mi caso sal en escamas mezclada con hongo seco clavo y pimienta blanca molidas) \n" +
            		"chispa de aceite de oliva al ajo \nchispa de ajo seco','ponemos los gambones bien repartidos en un plato de microondas espolvoreamos por encima ajo, sal pizca de aceite y perejil fresco tapamos con tapadera especial de microondas, o film de microondas con agujeritos. Microondas a tope 3 min. ',null,8,1,3,0,null,null,0,1,0,null,null,'http://photos.example/recetas/gambon-al-ajillo.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Dalkys chocolate en microondas',null,'3 huevos.\n80 gr de caoflor.\n50 gr de azúcar.\n20 gr maizena.\n500 ml de leche y 250 ml. para el final.Una pizca de sal','" +
            		"Se introduce todo en un bol de cristal apto para microhondas,Se mezclan todos los ingredientes y se pone durante 5 minutos en el microondas a máxima potencia." +
            		"Se saca, se le añaden 250 ml de leche, se mezcla de nuevo y se vuelve a introducir al microondas durane tres minutos más a máxima potencia." +
            		"Se sirven en copas y cuando esté frio, se le añade la nata montada que puede ser en espray.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,'http://i39.tinypic.com/2hr0nja.jpg')";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Brownie light',null,'60 gr de chocolate dolca\n" +
            		"60 gr de margarina ligera\n2 cd de leche desnatada\n1 cd de edulcorante liquido\n" +
            		"80 gr de harina\n3 huevos pequeños\n25 gr de nuez\n1/2 sobre de levadura','" + 
            		"Fundir el chocolate con la margarina al micro y mezclar bien ,reservar. Batir los 3 huevos con el edulcorante ,echar las 3 cucharadas de leche y medio sobre levadura.Echar el chocolate con la margarina que no este muy caliente y la harina. Remover para que se incorpore todo .Mezclar con las nueces. Echar al molde ( de silicona) que no sea muy grande al micro 5 minutos a maxima potencia,y lo mas importante dejar reposar 5 minutos dentro del micro. Listo para pecar.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i44.tinypic.com/1zvr5ok.jpg')";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Pudin de pan',null,'1/2 barra de pan del dia anterior\n1 taza grande de agua caliente\n2 cucharadas de mantequilla\n2 cucharadas de coñac\n6 cucharadas de leche condensada\n2 huevos\n1 taza de azúcar(yo le pongo un poco menos)','" +
            		"En el vaso de la batidora se mezclan bien todos los ingredientes hasta conseguir una masa homogénea,que se verterá sobre un molde untado de mantequilla.Se introduce en el horno microondas durante 20 min al 100% de potencia,se sabrá si está cuajado,si al pincharlo con un palillo este sale limpio. Caramelizar por arriba.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,'http://fotos.example/recetas/pudin-de-pan.jpg')";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Arroz al curri',null,'Para 2 personas\n350 gr. de arroz\n" +
            		"6 dl de caldo\n1 trocito de cevolla\n1 manzana reineta\n100 gr, de gambas peladas" +
            		"\n1 cucharada de curri\n2 cucharadas de aceite','" + 
            		"Picar finamente la cebolla y ralle la manzana,luego poner en un recipiente de pirex con aceite,tapar,cocer al maximo 2 minutos. Incorporar el arroz el curry y el caldo,dejar cocer 12 minutos, remover a mitad de coccion. Acabada la coccion incorporar las gambas, dejarlo reposar 2 minutos y servir.',null,11,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Arroz con col',null,'Para 2 personas\n300 gr. de arroz\n" +
            		"1 col pequeña\n70 gr. de mantequilla (yo algunas veces pongo aceite)" +
            		"\n2 cucharadas de salsa de tomate\n50 gr. de parmesano rallado\n3/4 de caldo" +
            		"\nsal ,pimienta','" + 
            "Cortar la col a tiras, escaldar 2 minutos en agua salada. Rehogar la col en 50 gr. de mantequilla durante 30 segundos en el microondas. Añadir la salsa de tomate y dos cucharadas de caldo, dejarlo cocer 20 segundos. Añadir el arroz el caldo hirviendo en un recipiente tapado, dejar cocer 12 minutos tapado remover 2 veces, condimentarlo con el resto de la mantequilla y el queso. Salpimentar remover bien y dejarlo tapado en el micro 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Arroz con calabaza',null,'Para 2 personas\n100 gr. de arroz\n" +
            		"250 de calabaza\n3 dl de caldo\n1 trozo de cebolla\n30 gr. de mantequilla" +
            		"\n20 gr. de parmesano\nsal,pimienta','" + 
            		"Rallar la calabaza con un rallador de agujeros grandes. Poner en un pires la cebolla con la mantequilla,cubrirlo y cocer amaxima potencia 3 minutos,mezclar bien a mitad de coccion. Salpimentar ligeramente. Añadirle el caldo cociendo y añadir el arro,mezclar bien y ponerlo 12 minutos darle vuelta a mitad de cocción, sacar ,añañdir el queso y dejar reposar 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
   			
            strSQL = "insert into recetas values (null,'Arroz al negro de sepia',null,'Para 4 personas\n350 gr. de arroz\n" +
            		"500 gr de sepia\n1 trozo de cebolla\n2 cuchar. de aceite\n1 dl de vino bblanco" +
            		"\n6 dl de caldo','" + 
            		"Limpiar las sepias y guardar las tintas,cortarlas en tiritas de 2 cm. Picar la cebolla. En un recipiente de pires, poner el aceite y la cebolla agregar la sepia y el vino, tapar y poner a cocer a maxima potencia durante 6 minutos,removiendo a mitad de cocción. Añadir el arroz , el caldo y las tintas, cocerlo 12 minutos, removiendo a mitad de cocción, dejar reposar 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Quiche de cangrejo y atún',null,'- 6 palitos de surimi \n- 3 huevos\n- 2 latas de atún\n- Tomate frito\n- 1 brick de nata pequeño ( 250 ml )\n- Sal fina\n- Nuéz moscada\n- Pimienta blanca\n- Queso rallado\n- Aceite de oliva','" +
            		"- Batimos en un bol los 3 huevos , luego cortamos las barritas de surimi en trocitos , añadimos el atún escurrido , un chorrito de tomate frito , la nata líquida, el queso rallado ( al gusto ), nuéz moscada, pimienta blanca y una pizca de sal fina. Mezclamos muy bien todo\n" +
            		"- En un molde para microondas , le ponemos un poco de aceite , restregando bien por las paredes. Ponemos la mezcla , y lo llevamos al microondas,... máxima potencia , unos 9- 10 minutos , dependiendo del tipo de microondas,.. mirar a mitad de tiempo.'," +
            		"null,15,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Flan de coco',null,'1/2 litro de leche \n100 gr. de azúcar \n75 gr. de azúcar para el caramelo \n100 gr. de coco \n5 huevos" +
            		" \n1 cucharada de harina de maíz (Maizena por ejemplo) \nCáscara de limón \nCanela en rama','" +
            		"Separar un poco de leche para diluir la maizena, y el resto se vierte en un bol junto con la canela, el azúcar y la cáscara de limón. Introducirlo en el microondas de 10 a 15 minutos hasta que esté bien caliente, pero sin hervir. Retirar la cáscara del limón y añadir la leche que teníamos reservada con la maizena diluida, mezclarlo y meter de nuevo en el microondas 1 minutos Se saca y se bate. Añadir el coco y los huevos batidos, batirlo todo bien, verterlo en el molde e introducirlo en el microondas de 5 a 7 minutos más. Se deja enfriar ligeramente y se desmolda cuando está tibio.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Flan de huevo',null,'-1/2 litro de leche\n-100 grs de azúcar\n-Ralladura de 1 limón\n-5 huevos\n-Caramelo líquido','" +
            		"En un recipiente disuela el azúcar con la leche,...agregue la ralladura de limón e incorpore los huevos batidos.Bañe el interior de un molde apto para microondas con caramelo líquido y vierta la mezcla de la leche y demás ingredientes. Introducir en el micro,..a 75% de potencia durante 14 minutos. Retírelo y déjelo reposar y enfriar. Desmoldar después.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Patatas rellenas',null,'*patatas medianas\n* lonchas de jamón serrano.\n* un trozo de queso que funda\n* un chorro de nata , yo le he puesto leche." +
            		"\n* queso rallado\n* sal','" +
            		"Limpiar bien las patatas y hacerles un par de pequeños cortes con un cuchillo para evitar que exploten en el microondas. Ponerlas en un plato o recipiente apto para microondas y mojarlas con un poco de agua y un chorrito de aceite. Yo las he cocido 5 minutos a potencia máxima, pero dependerá del tamaño de las patatas. Una vez cocidas, las partimos por la mitad, las vaciamos un poco y mezclamos en un plato aparte la patata que vamos retirando con el jamón cortado a dados y el queso también cortado en trozos no muy grandes. Salamos, añadimos un chorrito de leche o nata, mezclamos toda la mezcla y rellenamos las patatas . Espolvorear queso rallado por encima, gratinarlas o cocerlas hasta que se funda.'," +
            		"null,15,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            // Stored with the literal ingredient text 'Sin ingredientes' rather than null, so an
            // ingredient search by getFiltroRecetas can still match it.
            strSQL = "insert into recetas values (null,'Confitura de tomate en el microondas',null,'Sin ingredientes','" +
            		"La forma más sencilla y limpia de hacer nuestra propia confitura de tomate es usando el microondas. Para ello debes volcar en un recipiente hondo ½ kilo de tomates maduros, pelados y troceados. Ahora tapa el recipiente con film transparente y cocina, a potencia máxima, durante 8 minutos. El siguiente paso consistirá en triturar el tomate con la batidora. Añade 350 gr. de azúcar, remueve y cuece (ahora sin tapar). Programa primero 5 minutos, y ve añadiendo minutos hasta que la confitura adquiera la textura deseada. Hay que tener en cuenta que, una vez fría, la consistencia del tomate se hará más espesa.'," +
            		"null,24,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'BIZCOCHO DE MANZANA',null,'- 3 huevos\n- 3 manzanas tipo golden\n- 3 cucharadas de leche\n- 125 gr. de azúcar\n- 100 gr. de harina\n- medio sobre de levadura\n- 125 gr. de mantequilla\n- caramelo líquido , yo lo he hecho en el micro','" +
            		"- Echamos los tres huevos en un bol.\n- El azúcar.\n- El medio sobre de levadura y la leche\n- Lo batimos bien!! añadimos la mantequilla derretida en el micro 1 minuto,\n- ponemos tambien la harina, mejor tamizada!\n-bañamos el molde con el caramelo y ponemos una capita de manzanas cortadas finas,\nluego un poco de la mezcla, otra capa de manzanas, otra de mezcla...\n-Ponemos el molde a calentar unos 13 minutos en el microondas, hay que fijarse que sea apto para el micro, como los de silicona.\n-Lo dejamos reposar 5 minutos dentro del microondas y cuando este casi frío lo desmoldamos,\nse puede hacer con otras frutas y adornar si se quiere con azucar glass'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'SALCHICHAS CON PATATAS CON SABOR A BRASA',null,'* Salchichas tipo Munich;\n* Patatas cortadas a cascos;\n* 1 sobre de especias para patatas al horno de popurri Carmencita;\n* Salsa ketchup;\n* Mostaza;\n* Azúcar moreno de caña;\n* Unas gotas de Aceite de Oliva Virgen Extra','" +
            		"Cortamos en rodajas las salchichas y las mezclamos con las patatas cortadas en cascos, pulverizamos el conjunto con el aceite, espolvoreamos con el sobre de especias Carmencita, salpicamos abundantemente con salsa Ketchup, encima salpicamos con un buen chorro de mostaza y por último espolvoreamos todo con azúcar moreno. Introducimos en el horno microondas dentro de una bolsa de asar adecuada para hornos y dejamos durante seis minutos a 700w. Cuando pasen los seis minutos, dejar dentro del horno reposar durante tres minutos sin abrir la bolsa.'," +
            		"null,8,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Patatas rellenas milhojas',null,'2 patatas \n2 lonchas de jamon dulce\n30g queso rayado','" +
            		"Lavar las patatas y cortarlas en rodajas. Poner una base de patata y condimentarla con saly pimienta encima el queso y jamon dulce, por ultimo otra rodaja de patata, como si fuera un milhojas... meter en el micro unos 10 minutos a potencia maxima!!'," +
            		"null,8,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Albóndigas en Microondas',null,'1/2 Kg de carne troceada (una bandeja de albondigas del mercadona) \n1/2 Cebolla \n1/2 Kg de patatas (las que te apetezcan o sin ellas) \n1/2 Kg de tomates (tomate triturado de bote a tu gusto)\n Guisantes \nZanahorias \n1 pimiento (yo no lo puse en las albóndigas) " +
            		"\nAceite \nSal \nAzafrán (colorante alimentario de Carmencita) \nLaurel \nVino blanco \n1 diente de ajo ','" +
            		"Poner aceite en la olla, seguidamente las albóndigas, picar la cebolla, el diente de ajo, los tomates, el pimiento e incorporar a la olla, añadir sal, el laurel los guisantes, y las zanahorias, poner la olla cerrada durante 4 minutos a máxima potencia con el pomo abierto, sacar la olla y añadir el vino y un pelín de agua, junto con el colorante y las patatas (si las vas a poner) mezclar bien, cerrar la olla y a máxima potencia durante 7 minutos. " +
            		"Por la noche dejé picada en mi estupenda picadora del Lidl, 250 gr de cadera de ternera y 250 gr de solomillo de cerdo, y mezclé con miga de pan, cilantro+perejil, 1 huevo, pizca de leche, pimienta blanca recien molida, 1 ajo bien machacado y sal. Lo metí en una bolsa zip a que se mezclaran bien los sabores'," +
            		"null,6,1,3,0,null,null,0,1,0,null,null,'http://photos.example/recetas/albondigas-microondas.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Rollitos de pavo con espinacas a la catalana',null,'filetes de pechuga de pavo\n1 paquete de espinacas frescas (de mercadona) o bien espinacas congeladas\npasas\npiñones (yo no tenia)\nsal, pimienta y aceite.','" +
            		"Cocer las espinacas en el microondas en una olla de pirex o en el estuche de vapor lekue durante 5 minutos a máxima potencia (aquí podeis ver como COMO COCER ESPINACAS Y ACELGAS), sacarlas, escurrirlas y saltear un poco las espinacas en una sartén con las pasas, los piñones, un poco de sal y pimienta. En cada filete poner un poco del salteado de espinacas, enrollar y atar con hilo de bridar o poner unos palillos. Colocar en el estuche de vapor con la bandeja. Cocer 4 minutos al 80% de potencia (720W) mi microondas es de 900W. Dejar reposar. Si vemos que por la parte que esta en contacto con la bandeja no está bien cocido dar la vuelta a los rollitos y cocer un poco más.'," +
            		"null,28,1,3,0,null,null,0,1,0,null,null,'http://i49.tinypic.com/28m0c50.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Platillo de pescado con verduras al limón',null,'1 filete de pescado blanco (unos 100 g)\n1/2 taza de guisantes congelados\n1/2 calabacín\n1 cucharada de mantequilla\n1/2 limón\nSal\nPimienta','" +
            		"1 Coloca en el estuche de vapor mini el pescado cortado en tiras y salpimiéntalo.\n2 Agrega los guisantes y el calabacín lavado y cortado en dados, rocía con el limón y agrega la mantequilla troceada. Cierra el estuche de vapor mini.\n " +
            		"3 Cocina en el microondas a potencia máxima 650-800W durante 2 minutos. Remueve un poco y sirve directamente.'," +
            		"null,7,1,3,0,null,null,0,1,0,null,null,'http://i46.tinypic.com/okv3eq.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Perca con hierbas Provenzales',null,'1 filete de perca, 1 cebolla, 1 zanahoria, 1 puerro, 1 diente de ajo, 2 cucharadas de aceite de oliva, 1 cucharadita de hierbas de provenza, unas tiras de pimiento rojo asado, una ramita de perejil, sal, pimienta','" +
            		"Introduce en el estuche la cebolla cortada en daditos, la zanahoria y el puerro cortados en juliana (tiras finas) y el ajo cortado en láminas. Salpimienta, espolvorea con las hierbas y rocía con el aceite. Añade el filete de perca, una pizca de más de sal y el perejil picado y cuece en el microondas a media potencia durante 8 minutos. Sirve rápidamente.'," +
            		"null,7,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Huevos rotos con patatas',null,'Huevos al gusto\nPatatas\nPimentón\nSal ( Se puede añadir si se quiere jamón...)','" +
            		"Corto las patatas en rodajitas y las hago en la bolsa de asar , unos 10 minutos lo pongo yo , según la cantidad antes las pinto con pimentón y un chorrito de aceite (con el spray ), añadimos un poco de sal,luego hago los huevos a la plancha y en el mismo plato lo corto , revuelvo todo y chapó !!'," +
            		"null,15,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Pastel de alcachofas',null,'1 bote de corazones de alcochofas\n1/2 cebolla cortada en juliana\n2 huevos\naceite\nsal \npimienta','" +
            		"cortas los corazones de alcachofa en juliana, como la debolla. en un recipiente apto para micro, pones unas gotas de aceite, la cebolla y las alcachofas. lo metes en el micro durante 2 minutos a máxima potencia. cuando acabe, añades los dos huevos batidos, sal, y pimienta al gusto, y remueves. lo metes otra vez en el micro, dorante 2 min. y a comer!!!'," +
            		"null,4,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'BROCHETAS DE MERLUZA, SALMÓN, TOMATE Y PATATAS',null,'-Patatitas nuevas pequeñitas, lavadas y con piel\n-Tomates cherry\n-Filetes de merluza gorditos (de éstos de Pescanova o Findus, que se llaman centros o corazones de merluza),\n-Salmón ahumado o marinado, en daditos\n-Sal, hierbas provenzales (o un molinillo de sal con hierbas)\n-Aceite de oliva.','" +
            		"Se van poniendo todos los ingredientes en la brocheta, por el orden que se quiera. Lo pintamos todo con unas gotitas de aceite de oliva, y lo sazonamos con sal gorda y hierbas provenzales, o con sal de la que viene en un molinillo con las hierbas incorporadas. Y al microondas, unos 6 minutos, a 800 w. '," +
            		"null,7,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'PESCADO CON VERDURAS A LA MOSTAZA',null,'1/2 kilo, (o algo más) de pescado. (en filetes o rodajas pequeñas).\n\u00951 puerro.\n\u00951 zanahoria.\n\u00952 o 3 patatas.(cubrir el fondo de la fuente).\n\u0095Unas rodajas de tomate.\n\u0095Mostaza.\n\u0095Sal.\n\u0095Aceite.\n\u0095Pimienta\ny el zumo de 1 limón.','" +
            		"Cubrir el fondo de una fuente con el puerro, cortado en rodajas finas. Poner encima las patatas y la zanahoria. Salar al gusto y echar un chorrito de aceite.Meter en el microondas a potencia máxima durante 10 minutos.Mientras tanto, vamos preparando el pescado de la siguiente manera: Salar las rodajas y untar una de las partes con la mostaza. Si son filetes (yo esta vez lo hice con filetes de merluza), se untará un trozo y se le pone otro trozo, (sin untar) encima; quedará como un \u0093bocadillo\u0094 .Cuando termine el tiempo del micro con las patatas, se pone encima de ellas el pescado y. mezclamos el zumo del limón con el aceite y la pimienta y lo regamos todo con ello. se vuelve a meter en el micro otros 8 minutos. (si son rodajas gruesas, serán 10 minutos). Acabado el tiempo, se sirve el pescado acompañado de las verduras y las patatas. NOTA: se puede gratinar al final. Yo lo hice otra vez ayer y gratinado está mas rico. Espero que os guste.os pongo unas fotos con el paso a paso para que lo veais mejor. Las patatas con el puerro y la zanahoria.(yo,despues de lavar las patatas no las escurrí casi nada para que no se sequen) se meterá en el micro, tapado o cubierto con film transparente.'," +
            		"null,7,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Berenjena con jamón',null,'1 Berenjena\n2 lonchas de jamón serrano \nqueso edam en lonchas\npimienta\nsal \naceite','" +
            		"Se parte la berenjena longitudinalmente, se le hacen cortes por encima y se le echa un chorrito de aceite, se espolvorea la sal y la pimienta, se pone en un recipiente apto para el microondas yse pone 6 minutos a 700W, cuando termine se vuelve a poner otros 6 minutos, cuando termine se le pone encima el jamón y el queso y se pone 2 minutos más y ya esta listo para servir.'," +
            		"null,4,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Merengues rellenos al micro',null,'clara de huevo 1 unidad, azúcar glass 300 gramos, fresa 200 gramos, nata montada 1 taza','" +
            		"Batir la clara a punto de nieve con el azúcar. Cuando haya adquirido una consistencia de masa, trabajarla con las manos par formar bolitas. Colocar las bolitas por tandas, de 4 en 4, en el plato giratorio. Meter en el microondas y conectar la máxima potencia durante 1 minuto y 15 segundos, por cada tanda de merengues. Poner la nata en una manga pastelera. Abrir cada merengue(no por completo) y colocar pequeñas cantidades de nata. Agregar una porción de fesas, previamente lavadas y picadas y cerrar el merengue. Ir rellenando las piezas obtenidas. Colocar los merengues en una fuente y servir.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,'http://www.zona-recetas.com/images/recetas/3351.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'Pastel de beicon y pechuga',null,'- ½ Kgr. de beicon ahumado \n- ½ Kgr. de pechuga de pollo\n - caramelo líquido de Royal ','" +
            		"*- Picar el beicon y la pechuga o pedir en la carnicería que nos lo hagan.\n" +
            		"*- Con el caramelo royal se cubre bien el fondo y los laterales de un molde apto para microondas. Yo he utilizado el molde de plum cake de pirex. La carne se mezcla bien y sin más se pone en el molde, presionado para que quede compacta, se cubre con film de cocina y se pincha un poco para que respire.\n" +
            		"*- Poner en el microondas a máxima potencia durante unos 12 minutos.\n" +
            		"*- Parte de la grasa que queda fundida, se retira con cuidado y se prensa poniendo algo de peso encima. (Yo le he puesto un brick de leche y encima unas latas).\n" +
            		"*- Cuando está frío, se desmolda y se trincha en lonchas finas. Si se quiere, se le puede añadir un hilito de caramelo líquido.'," +
            		"null,15,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'FLAN DE CHOCOLATE',null,'Huevos, 3\nLeche, ½ litro\nAzucar, 2 cucharadas\nCacao en polvo, 80 g (utilicé nesquik)','" +
            		"- Calentar la leche dentro del microondas durante 2 o 3 minutos en un recipiente para el microondas. Incorporar el cacao en polvo y disolver bien.\n" +
            		"- Batir los huevos en un recipiente hondo. Añadir el azucar y mezclar bien. Incorporar a esta mezcla el cacao con leche.\n" +
            		"-Verter en una flanera, dejar cocer en el microondas a punto de descongelación (50%), durante 12 o 13 minutos.\n" +
            		"-Retirar y dejar enfriar. Conservar en el refrigerador. Desmoldar sobre una fuente. Servir.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,'http://i42.tinypic.com/2m6wiep.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'TARTA DE GALLETAS Y MANZANA',null,'2 huevos\n1 vaso de leche (medida de un vaso de agua)\n1 vaso de azúcar (medida de un vaso de agua)\n8 galletas, tipo María dorada\n1 manzana amarilla, tipo Golden\nCaramelo líquido\nCanela molida (no estaba en la receta original)','" +
            		"Caramelizar un molde de microondas. Batir los huevos y añadir la leche, el azúcar, las galletas troceadas, la manzana pelada y troceada y la canela molida.Triturar todo muy bien. Toda esta mezcla bien batida colocarla en el molde. Cocerlo durante 8 minutos en el microondas, potencia máxima (el microondas de mi hermana es de 850W). Comprobar con un palillo que está cuajado. Desmoldar en frío.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'BIZCOCHO DE CHOCOLATE CON NUECES',null,'-4 Huevos\n-Un sobre de levadura Royal\n-22 galletas maría hechas polvo (yo lo meto todo junto)\n-1 yogur griego\n-1 medida de yogur de aceite\n-1 medida de yogur de azúcar\n-1 medida de yogur de chocolate a la taza en polvo \n-Un puñado de nueces picadas','" +
            		"Lo mezclamos todo bien y lo metemos en el microondas durante 7 minutos a máxima potencia.\nPonedlo en un molde más bien alto porque sube muchísimo.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,'http://blog.example/recetas/bizcocho-chocolate-microondas.jpg')";
            myDataBase.execSQL(strSQL);
            
            strSQL = "insert into recetas values (null,'CREMA PASTELERA AL MICROONDAS',null,'1/2 LITRO DE LECHE\n100GR DE AZÚCAR\n4 YEMAS\nESENCIA DE LIMÓN\n40GR DE MAIZENA','" +
            		"SE MEZCLA TODO BIEN Y AL MICRO 2 MINUTOS SE SACA SE VUELVE A BATIR Y 1 MINUTO MAS SE DEJA REPOSAR Y CUANDO ESTE TEMPLADA SE VUELVE A BATIR,SALE BUENISIMA.'," +
            		"null,3,1,3,0,null,null,0,1,0,null,null,null)";
            myDataBase.execSQL(strSQL);
   		}
      
   } catch (Exception e) {
   	
   }
	}
	
	/**
	 * Deletes one recipe by id. fotosreceta rows for that recipe are not removed here. The reopen
	 * sits outside the try, so an open failure reaches the caller as SQLException.
	 */
	public void eliminaReceta(int idreceta) {
		if (!myDataBase.isOpen())
			openDataBase();
		try {
   		
   		myDataBase.execSQL("delete from recetas where _id = " + idreceta);
   	} catch (Exception e) {
   	}
	}
	
	/**
	 * Removes picture fich from a recipe's history and keeps origenfoto pointing at a picture that
	 * still exists. The reopen sits outside the try, so an open failure reaches the caller; any
	 * later error ends in the catch.
	 */
	public void eliminaFotoReceta(String fich,int idReceta) {
		if (!myDataBase.isOpen())
			openDataBase();
		try {
			/*Distinguir si es la foto original o no*/
			String comprueba1 = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + idReceta;
      Cursor c1 = myDataBase.rawQuery(comprueba1, new String[] {fich});
  		
  		int filas = 0;
  		if (c1.moveToFirst())
  			filas = c1.getInt(0);
  		c1.close();
  		// When fich is listed, every history row with that name for the recipe is deleted,
  		// duplicates included.
  		if (filas>0) {
   			myDataBase.execSQL("delete from fotosreceta where nombrefich = ? and idreceta = " + idReceta, new Object[] {fich});
        comprueba1 = "select origenfoto from recetas where _id = " + idReceta;
      	String fotoOrig="";
         c1 = myDataBase.rawQuery(comprueba1,null);
     		
     		if (c1.moveToFirst()){
     			fotoOrig = c1.getString(0);
     		}
     		c1.close();
     		// A new main picture is chosen only if the deleted name was the main one. For example,
     		// deleting "b.jpg" while origenfoto is "a.jpg" leaves "a.jpg" in place.
     		if (fotoOrig!=null && !fotoOrig.equals("") && fotoOrig.equals(fich)) {
     			//elegir otra foto de la receta y ponerla como principal
     			comprueba1 = "select nombrefich from fotosreceta where idreceta = " + idReceta;
            c1 = myDataBase.rawQuery(comprueba1, null);
     			// With no ORDER BY, the query does not fix which remaining picture comes first.
     			// When none remain, origenfoto is set to null.
     			if (c1.moveToFirst()){
     				String fotoAleatoria = c1.getString(0);
      			myDataBase.execSQL("update recetas set origenfoto = ? where _id =" + idReceta, new Object[] {fotoAleatoria});
      		} else
      			myDataBase.execSQL("update recetas set origenfoto = null where _id =" + idReceta);
      		c1.close();
     		}	
   		} else {
   			//elegir otra foto de la receta y ponerla como principal
 				comprueba1 = "select nombrefich from fotosreceta where idreceta = " + idReceta;
        // When fich was not in the history, origenfoto is still reset to the first remaining
        // history picture, or to null. This happens whether or not fich was the main picture.
        c1 = myDataBase.rawQuery(comprueba1, null);
 			if (c1.moveToFirst()){
 					String fotoAleatoria = c1.getString(0);
  			myDataBase.execSQL("update recetas set origenfoto = ? where _id =" + idReceta, new Object[] {fotoAleatoria});
  		} else
  			myDataBase.execSQL("update recetas set origenfoto = null where _id =" + idReceta);
  		c1.close();
   		}
   		
   		
   	} catch (Exception e) {
   		
   	}
	}
	
	/**
	 * Makes obj's URL the main picture and makes sure both the old main picture and the new one
	 * appear once in the history. The return value is 0 in every case, whether or not the change
	 * succeeded.
	 */
	public int asociaFotoReceta(RowFoto obj) {
		int id_foto = 0;
			
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
			// The current origenfoto is read before the update below, so the old name is still
			// known and can be added to the history.
			String comprueba1 = "select origenfoto from recetas where _id = " + obj.getIdReceta();
	   	String ficheroOrigen="";
     		
	   	Cursor c1 = myDataBase.rawQuery(comprueba1,null);
			
			if (c1.moveToFirst()){
				ficheroOrigen = c1.getString(0);
			}
			c1.close();
			myDataBase.execSQL("update recetas set origenfoto = ? where _id = " + obj.getIdReceta(), new Object[] {obj.getImgURL()});
			if (ficheroOrigen!=null && !ficheroOrigen.equals("")) {
				comprueba1 = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + obj.getIdReceta();
			
				c1 = myDataBase.rawQuery(comprueba1, new String[] {ficheroOrigen});
				int filas = 0;
				if (c1.moveToFirst())
					filas = c1.getInt(0);
				c1.close();
				if (filas == 0)
					myDataBase.execSQL("insert into fotosreceta values (null,"+ obj.getIdReceta() + ",?,0,1, DATETIME('NOW'))", new Object[] {ficheroOrigen});
			}
			
			// An empty or null URL still replaces origenfoto above, but it is not added to the
			// history.
			if (obj.getImgURL()!=null && !obj.getImgURL().equals("")) { 
				comprueba1 = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + obj.getIdReceta();
				c1 = myDataBase.rawQuery(comprueba1, new String[] {obj.getImgURL()});
				int filas = 0;
				if (c1.moveToFirst())
					filas = c1.getInt(0);
				c1.close();
				if (filas == 0)
					myDataBase.execSQL("insert into fotosreceta values (null,"+ obj.getIdReceta() + ",?,0,1, DATETIME('NOW'))", new Object[] {obj.getImgURL()});
			}
   } catch (Exception e) {
   	
   }
   return id_foto;
	}
	
	/**
	 * Returns true when obj's URL is already in this recipe's history; nothing is changed in that
	 * case. Otherwise it runs the same steps as asociaFotoReceta and returns false. An error also
	 * returns false, even if it struck part-way through.
	 */
	public boolean asociaFotoRecetaDesdeFoto(RowFoto obj) {
		boolean no_asociar = true;
		try {
      if (!myDataBase.isOpen())
      	openDataBase();
      
      String comprueba1 = "select nombrefich from fotosreceta where nombrefich = ?" + " and idreceta = " + obj.getIdReceta();
      
      Cursor c1 = myDataBase.rawQuery(comprueba1, new String[] {obj.getImgURL()});
      // An existing entry is taken to mean the picture is already associated, so origenfoto is not
      // changed either.
      if (c1.moveToFirst()){
				//Si ya está, no lo hago nada.
				c1.close();
			} else {
				c1.close();
				//Si no está, reviso si existe alguna asociada...
				comprueba1 = "select origenfoto from recetas where _id = " + obj.getIdReceta();
		   	String ficheroOrigen="";
	     		
		   	c1 = myDataBase.rawQuery(comprueba1,null);
				
				if (c1.moveToFirst()){
					ficheroOrigen = c1.getString(0);
				}
				c1.close();
				//UPDATE
				myDataBase.execSQL("update recetas set origenfoto = ? where _id = " + obj.getIdReceta(), new Object[] {obj.getImgURL()});
				//INSERT
				if (ficheroOrigen!=null && !ficheroOrigen.equals("")) {
					comprueba1 = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + obj.getIdReceta();
					
					c1 = myDataBase.rawQuery(comprueba1, new String[] {ficheroOrigen});
					int filas = 0;
					if (c1.moveToFirst())
						filas = c1.getInt(0);
					c1.close();
					if (filas == 0)
						myDataBase.execSQL("insert into fotosreceta values (null,"+ obj.getIdReceta() + ",?,0,1, DATETIME('NOW'))", new Object[] {ficheroOrigen});
				}
				
				if (obj.getImgURL()!=null && !obj.getImgURL().equals("")) { 
					comprueba1 = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + obj.getIdReceta();
					c1 = myDataBase.rawQuery(comprueba1, new String[] {obj.getImgURL()});
					int filas = 0;
					if (c1.moveToFirst())
						filas = c1.getInt(0);
					c1.close();
					if (filas == 0) {
						myDataBase.execSQL("insert into fotosreceta values (null,"+ obj.getIdReceta() + ",?,0,1, DATETIME('NOW'))", new Object[] {obj.getImgURL()});
					}
				}
				// Reached only after all the updates and inserts in this branch have run without
				// throwing.
				no_asociar = false;
				}
   		
   } catch (Exception e) {
   	no_asociar = false; 
   }
   return no_asociar;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts. Storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY and is
	 * treated as unavailable.
	 */
	private boolean isExternalStorageAvail() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Creates the database on the system or on external storage and fills it with the bundled database.
	 * A system database met when the external storage has none yet is copied there instead.
	 * */
	public void createDataBase() throws IOException
	{
		// For example, with no internal copy and no mounted storage, the assets are copied
		// internally. With an internal copy, mounted storage and no external copy, the internal
		// file is copied out and then deleted. With both copies present, the internal one is
		// deleted.
		boolean bSDOn = isExternalStorageAvail();
		dbExist = checkDataBase();
		dbExistSD = checkDataBaseSDCard();
		if(!dbExist && !bSDOn)
		{
			// This copy does not sit in a try, so its IOException leaves createDataBase and
			// reaches the caller.
			this.copyDataBase();
			dbExist = true;
		}
		//The system copy may hold the user's recipes: if the external storage has no copy yet, it goes there
		if (dbExist && bSDOn && !dbExistSD)
		{
			try {
				// On success this sets dbExistSD to true, so the step that copies the assets to
				// external storage is skipped.
				this.copyDataBaseInternaSD();
			} catch (IOException e) {
				//If the copy fails the system copy is kept
				new File(Environment.getExternalStorageDirectory() + DB_PATH_SD + "/" + DB_NAME).delete();
				// Clearing bSDOn skips the deletion of the internal file and the asset copy below,
				// so the database stays internal.
				bSDOn = false;
			}
		}
		if (dbExist && bSDOn)
		{
			// eliminarBD throws IllegalArgumentException when it cannot delete the file.
			// createDataBase does not catch that, so it reaches the caller along with the
			// IOExceptions.
			eliminarBD();
			dbExist = false;
		}
		// Reached with bSDOn still true only when no copy existed in either place, or when an
		// internal copy existed and the external one already did.
		if(!dbExistSD && bSDOn)
		{
			try {
				this.copyDataBaseSD();
			} catch (IOException e) {
				// Falling back to an internal copy and clearing dbExistSD makes openDataBase use
				// the internal path.
				this.copyDataBase();
				dbExist = true;
				dbExistSD = false;
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		// A file counts as present only if SQLite can open it read-only. Any exception, such as a
		// missing file, makes the result false.
		SQLiteDatabase  checkDB = null;
		try{
			 // Only DB_PATH + DB_NAME is probed; the external location is tested separately by
			 // checkDataBaseSDCard.
			 checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}catch(Exception e){}
		if(checkDB != null){
			checkDB.close();}
		return checkDB != null ? true : false;
	}
	
	private boolean checkDataBaseSDCard(){
		
		SQLiteDatabase  checkDB = null;
		try{
			 checkDB = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + DB_PATH_SD + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){}
		if(checkDB != null){
			checkDB.close();}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the external storage,
	 * from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
        private void copyDataBaseSD() throws IOException 
	{
		// The four chunks are appended in the order .001 to .004 to form one database file, so
		// that order has to be kept.
		InputStream myInput = myContext.getAssets().open("recetas.001");
		InputStream myInput2 = myContext.getAssets().open("recetas.002");
		InputStream myInput3 = myContext.getAssets().open("recetas.003");
		InputStream myInput4 = myContext.getAssets().open("recetas.004");

		
		// Path of the db relative to the external storage directory
		String outFileName = DB_PATH_SD + "/" + DB_NAME;
		
		// The folder has to exist before FileOutputStream opens the file. Otherwise the open
		// throws FileNotFoundException, and createDataBase falls back to the internal copy.
		File exportDir = new File(Environment.getExternalStorageDirectory(), DB_PATH_SD);
		if (!exportDir.exists()) {
		exportDir.mkdirs();
		}

		OutputStream myOutput = null;
		try {
		//Open the db file as the output stream
		myOutput = new FileOutputStream(Environment.getExternalStorageDirectory() + outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of each chunk, which ends its loop and moves on to the next
		// chunk. Each pass writes at most the 1024 bytes just read.
		while ((length = myInput.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput2.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput3.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput4.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		
		//Close the streams
		myOutput.flush();
		} finally {
		// The finally block closes all five streams even when a read or write throws, and the
		// exception still reaches createDataBase.
		if (myOutput != null) myOutput.close();
		myInput.close();
		myInput2.close();
		myInput3.close();
		myInput4.close();
		}
		
		// Set only after every chunk has been written, so an interrupted copy never marks the
		// external file as usable.
		dbExistSD = true;
	}

	/**
	 * Copies the database of the system folder, which may hold the user's recipes, to the external storage.
	 * */
	private void copyDataBaseInternaSD() throws IOException
	{
		File exportDir = new File(Environment.getExternalStorageDirectory(), DB_PATH_SD);
		if (!exportDir.exists()) {
		exportDir.mkdirs();
		}

		// Opened before the try, so a missing internal file throws before any output file is
		// created. createDataBase calls this only when dbExist is true.
		InputStream myInput = new FileInputStream(DB_PATH + DB_NAME);
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(Environment.getExternalStorageDirectory() + DB_PATH_SD + "/" + DB_NAME);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);}
			myOutput.flush();
		} finally {
			if (myOutput != null) myOutput.close();
			myInput.close();
		}

		// From here on openDataBase uses the external copy, which holds the same data the internal
		// file had.
		dbExistSD = true;
	}
	
	
	
	
	/**
	 * Copies your database from your local assets-folder to the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
        private void copyDataBase() throws IOException 
	{
		// Builds the internal copy from the same four chunks, in the same order as copyDataBaseSD.
		InputStream myInput = myContext.getAssets().open("recetas.001");
		InputStream myInput2 = myContext.getAssets().open("recetas.002");
		InputStream myInput3 = myContext.getAssets().open("recetas.003");
		InputStream myInput4 = myContext.getAssets().open("recetas.004");

		
		// Path of the db
		String outFileName = DB_PATH + DB_NAME;

		//Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput2.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput3.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		while ((length = myInput4.read(buffer))>0){
		myOutput.write(buffer, 0, length);}
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		myInput2.close();
		myInput3.close();
		myInput4.close();

	}

	/**
	 * Opens the file read-write, because NO_LOCALIZED_COLLATORS adds no read-only flag, and leaves
	 * out the locale collator setup. Without CREATE_IF_NECESSARY, a missing file throws instead of
	 * creating an empty database. The new connection replaces the reference in myDataBase.
	 */
	public void openDataBase() throws SQLException
	{	String myPath;
		//Open the database
		if (dbExistSD) {
			// Rebuilt from the storage root on every call, so it follows the root path the system
			// reports at that moment.
			myPath = Environment.getExternalStorageDirectory() + DB_PATH_SD + "/" + DB_NAME;
		} else {
			myPath = DB_PATH + DB_NAME;
		}
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}
	
	/**
	 * Deletes only the internal copy. Each check throws IllegalArgumentException with the reason,
	 * so a failure never passes silently.
	 */
	public void eliminarBD() {
		String fileName = DB_PATH + DB_NAME;
		File f = new File(fileName);
		if (!f.exists()) {
			throw new IllegalArgumentException(
					"Delete: no such file or directory: " + fileName);
		}

		if (!f.canWrite()) {
			throw new IllegalArgumentException("Delete: write protected: "
					+ fileName);
		}

		// The path is built from a file name, so this branch runs only if something has created a
		// directory under that name.
		if (f.isDirectory()) {
			String[] files = f.list();
			if (files.length > 0) {
				throw new IllegalArgumentException(
						"Delete: directory not empty: " + fileName);
			}
		}
		boolean success = f.delete();
		if (!success) {
			throw new IllegalArgumentException("Delete: deletion failed");
		}
	}

	/**
	 * Closes the shared connection and then the superclass. myDataBase stays assigned but closed,
	 * so the next data method sees isOpen() return false and reopens it through openDataBase.
	 */
	@Override
	public synchronized void close() 
	{
		if(myDataBase != null)
			myDataBase.close();
		super.close();
	}

	/**
	 * Left empty because the schema comes with the bundled file. fotosreceta is added by
	 * creaTablaFoto rather than here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}
	/**
	 * Version 1 is fixed in the constructor, so the superclass has no version change that would
	 * call this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
