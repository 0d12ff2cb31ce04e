/*
 * Keeps one SQLite recipe database for an Android app and runs all reads and writes against it.
 * createDataBase picks where the file lives, preferring a directory on mounted external storage
 * and otherwise the app's database directory. It builds the file from four asset parts when no
 * copy exists and moves an existing internal copy to the card, and openDatabase then opens
 * whichever location baseExterneAccessible selects. The other methods reopen the shared myDataBase
 * handle when it is closed and query or change the tables recetas, tipococina, grupo, origen and
 * fotosreceta, keeping recetas.origenfoto in step with the photo rows. Because they call
 * myDataBase.isOpen(), openDatabase must have run once before any of them, and most of them
 * swallow exceptions and return null, 0, -1 or nothing.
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
 * Extends SQLiteOpenHelper mainly for its name handling and close(); the schema is never built
 * here, because it arrives with the copied database file.
 */
public class RecipeDbHelper extends SQLiteOpenHelper {

	/**
	 * Starting value only: the constructor replaces it with the parent directory of the real
	 * database path plus a trailing slash, and the internal-copy methods build their file path as
	 * DB_PATH + DB_NAME.
	 */
	private static String DB_PATH = "/data/data/com.lorvevia.recetario/databases/";
	/**
	 * Directory under the external storage root that holds the card copy; wherever that file is
	 * opened, written or deleted, its path is built as root + NEW_PATH + "/" + DB_NAME.
	 */
	private static String NEW_PATH = "/RecetarioBD";
	/**
	 * Used both as the helper's database name and as the file name in both locations, so the
	 * internal copy and the card copy share one name.
	 */
	private static String DB_NAME = "XdrAndAb33BcD";

	/**
	 * Only openDatabase assigns this handle, so it stays null until then; close() checks for that
	 * case.
	 */
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	
	/**
	 * Set by createDataBase; true means the file in the app's own database directory exists and is
	 * the one in use.
	 */
	public boolean baseInterneAccessible;
	/**
	 * Decides which file openDatabase opens: the card copy when true, the internal one when false.
	 * createDataBase and the two card-copy methods set it.
	 */
	public boolean baseExterneAccessible;

	/**
	 * Version 1 is passed to the parent helper; with onCreate and onUpgrade empty, the helper
	 * itself never builds or migrates any tables.
	 */
	public RecipeDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// DB_PATH is static, so each new instance rewrites it for every other instance as well.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	

	/**
	 * Tests that the internal file exists and opens as a database by opening it read-only. Any
	 * exception, such as a missing file, leaves checkDB null and yields false, and a handle that
	 * did open is closed at once so nothing stays held.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount or an absent card is treated the same as
	 * having no card.
	 */
	private boolean externalStorageAccessible() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the same probe as checkDataBase on the card copy, but only SQLiteException is caught
	 * here, so any other runtime exception from opening reaches createDataBase.
	 */
	private boolean checkExternalDataBase() {
		SQLiteDatabase checkDB = null;
		String myPath = null;
		try {

			myPath = Environment.getExternalStorageDirectory() + NEW_PATH + "/" +DB_NAME;
			
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {}

		if(checkDB != null){
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Rebuilds the internal database from assets. The file is the byte-for-byte concatenation of
	 * recetas.001 to recetas.004, so the parts must be read in exactly this order.
	 * FileOutputStream truncates any existing file first.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput;
		
		// All four asset streams are opened before any writing starts, so a missing part throws
		// IOException before the output file is created or truncated.
		myInput = myContext.getAssets().open("recetas.001");
		InputStream myInput1 = myContext.getAssets().open("recetas.002");
		InputStream myInput2 = myContext.getAssets().open("recetas.003");
		InputStream myInput3 = myContext.getAssets().open("recetas.004");

		

		// Path to the db file
		String outFileName = DB_PATH + DB_NAME;

		//Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, and the > 0 test then ends this loop and moves on to
		// the next part. The same 1024-byte buffer is reused and only the bytes actually read are
		// written, so a 2500-byte part goes out as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput1.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput2.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput3.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		
		//Close the streams
		myOutput.flush();
		// The output is closed before the inputs, and these closes run only when every copy loop
		// finished without an exception.
		myOutput.close();
		myInput.close();
		myInput1.close();
		myInput2.close();
		myInput3.close();

	}
	
	/**
	 * Builds the same four-part file as copyDataBase but writes it to NEW_PATH on external
	 * storage. It creates that directory first and closes every stream in finally, even when a
	 * write fails.
	 */
	private void copyDataBaseExterne() throws IOException {
		InputStream myInput;
			
		myInput = myContext.getAssets().open("recetas.001");
		InputStream myInput1 = myContext.getAssets().open("recetas.002");
		InputStream myInput2 = myContext.getAssets().open("recetas.003");
		InputStream myInput3 = myContext.getAssets().open("recetas.004");
		
		

		// Path to the db file
		String outFileName = NEW_PATH + "/" + DB_NAME;

		// Parent directories must exist before FileOutputStream can create the file, so mkdirs
		// builds NEW_PATH and any missing parents.
		File dirBase = new File(Environment.getExternalStorageDirectory(),NEW_PATH);
		if (!dirBase.exists()) {
			dirBase.mkdirs();
		}
		
		OutputStream myOutput = null;
		try {
		//Open the db file as the output stream
		myOutput = new FileOutputStream(Environment.getExternalStorageDirectory() + outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// The four parts are appended in the same order as in copyDataBase, so both locations end
		// up with identical bytes.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput1.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput2.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		while ((length = myInput3.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		
		//Close the streams
		myOutput.flush();
		} finally {
		if (myOutput != null) myOutput.close();
		myInput.close();
		myInput1.close();
		myInput2.close();
		myInput3.close();
		}
		
		// Reached only after the copy and the closes have succeeded, so on an IOException the flag
		// keeps its earlier value and createDataBase can fall back to internal storage.
		baseExterneAccessible = true;

	}
	
	/**
	 * Copies the existing internal database file to the card unchanged, so recipes the user
	 * already added internally are kept rather than replaced by a fresh asset copy.
	 */
	private void copyInternalDataBaseExterne() throws IOException {
		File dirBase = new File(Environment.getExternalStorageDirectory(),NEW_PATH);
		if (!dirBase.exists()) {
			dirBase.mkdirs();
		}

		// Opened before the try, so a missing internal file throws FileNotFoundException before
		// any card file is created.
		InputStream myInput = new FileInputStream(DB_PATH + DB_NAME);
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(Environment.getExternalStorageDirectory() + NEW_PATH + "/" + DB_NAME);

			byte[] buffer = new byte[1024];
			int length;
			// A single-stream version of the copy loop; the card file ends up byte-identical to
			// the internal one.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			if (myOutput != null) myOutput.close();
			myInput.close();
		}

		// The card copy is marked usable only after a full copy, and createDataBase relies on this
		// to skip building a card copy from assets.
		baseExterneAccessible = true;
	}

	/**
	 * Copia la BBDD de assets a memoria externa si hay tarjeta, o a memoria interna si no la hay.
	 * Si ya hay BBDD interna y la tarjeta aún no tiene copia, se lleva la interna a la tarjeta.
	 * @throws IOException
	 */
	public void createDataBase() throws IOException {
		// Outcomes by starting state. With no internal file and no card, the assets are copied
		// internally. With an internal file and a card but no card copy, the internal file is
		// moved to the card and then deleted. With no internal file and a card, the card copy is
		// built from assets. With both files and a card, the internal file is deleted. An internal
		// file with no card is left as it is. The final flags then tell openDatabase which file to
		// use.
		boolean externeAccessible = externalStorageAccessible();
		
		// Checked before any copying, so the first branch knows whether an internal file already
		// exists.
		baseInterneAccessible = checkDataBase();
		
		// Both probes run up front, and the branches below read and update these flags in
		// sequence, so reordering the branches changes which copy survives.
		baseExterneAccessible = checkExternalDataBase();
		
		//Si no exite la Bd en interno guardamos en local ...
		if(!baseInterneAccessible && !externeAccessible) {
			// Without a card the assets go to internal storage, and every later branch needs
			// externeAccessible, so this is the final state.
			copyDataBase();
			baseInterneAccessible = true;
		}
		
		// La BBDD interna puede tener recetas del usuario: si la tarjeta no tiene copia, se lleva allí
		if(baseInterneAccessible && externeAccessible && !baseExterneAccessible) {
			try {
				// If this throws, the partial card file is deleted and externeAccessible is
				// cleared, which skips both the internal deletion and the asset copy below.
				// baseExterneAccessible stays false, because copyInternalDataBaseExterne sets it
				// only on success, so openDatabase keeps using the internal file.
				copyInternalDataBaseExterne();
			} catch (IOException e) {
				// Si falla la copia se sigue con la BBDD interna
				new File(Environment.getExternalStorageDirectory() + NEW_PATH + "/" + DB_NAME).delete();
				externeAccessible = false;
			}
		}

		// Solo dejamos BBDD en interno si no hay tarjeta externa
		if(baseInterneAccessible && externeAccessible) {
			// Runs only when the card holds a copy, either one that already existed or one that
			// was just moved there. deleteInternalDb throws IllegalArgumentException when the file
			// is missing, write-protected or not deletable, and that exception is not caught here.
			deleteInternalDb();
			baseInterneAccessible = false;
		}
		
		if(!baseExterneAccessible && externeAccessible) {
			try {
				// Reached when the card is usable but has no database, for example on a first run
				// with a card and no internal file. If building the card copy fails, the assets
				// are copied internally instead and the flags switch to the internal file; a
				// second failure propagates as IOException.
				copyDataBaseExterne();
			} catch (IOException e) {
				// Si falla la copia externa se vuelve a la BBDD interna
				copyDataBase();
				baseInterneAccessible = true;
				baseExterneAccessible = false;
			}
		}
	}

	/**
	 * Closes the handle opened by openDatabase as well as any database the parent helper opened on
	 * its own.
	 */
	@Override
	public synchronized void close() {

		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the tables come from the copied file; SQLiteOpenHelper would only call it
	 * for a fresh file that it created itself.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Opening with only NO_LOCALIZED_COLLATORS gives a read-write handle without the locale
	 * collator and without CREATE_IF_NECESSARY, so a missing file throws SQLiteException, a
	 * subclass of SQLException. createDataBase must have set the flags first.
	 */
	public void openDatabase() throws SQLException {
		
		// Reads the flag left by createDataBase; if the card copy failed and the flag was cleared,
		// this falls through to the internal path.
		if(baseExterneAccessible) {
			String myPath = Environment.getExternalStorageDirectory() + NEW_PATH + "/" + DB_NAME;
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} else {
			String myPath = DB_PATH + DB_NAME;
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	/**
	 * Stores 102 in the version column of the row with _id 17244. It reopens the handle when
	 * closed and ignores every exception; a missing row just means nothing is updated.
	 */
	public void ponSiMuestroMensaje() {
		try {
			if (!myDataBase.isOpen())
				openDatabase();
			myDataBase.execSQL("update recetas set version = 102 where _id = 17244 ");
		} catch (Exception e) {
		}
	}

	/**
	 * Sets idorigen to 29 and MisRecetas to 2 for one recipe. With MisRecetas at 2 the row still
	 * matches queryMisRecetas when subida is not 1 (MisRecetas > 0), but no longer when subida is
	 * 1, which needs exactly 1. An unknown id updates nothing.
	 */
	public void moveRecipeToOther(int id) {
		try {
			if(!myDataBase.isOpen()) openDatabase();	
		
			myDataBase.execSQL("update recetas set idorigen = 29, MisRecetas = 2 where _id = " + id);
		} catch (Exception e) {}
	}
	
	/**
	 * Seeds the recipes table at most once per database. The name of the first sample acts as a
	 * sentinel: if a recipe with that exact name already exists, the method returns before
	 * inserting anything, so repeated calls add no duplicates.
	 */
	public void insertSampleRecipes() {
		try {
			if(!myDataBase.isOpen()) openDatabase();	

			// Makes sure a cuisine type named 'Otros' exists. When none does, the row with _id 6
			// is renamed to it; if row 6 is absent too, the update changes nothing.
			Cursor tipoCocina = myDataBase.rawQuery("select _id from tipococina where tipococina = 'Otros'", null);
			
			if(!tipoCocina.moveToFirst()) {
				tipoCocina.close();
			
				myDataBase.execSQL("update tipococina set tipococina = 'Otros' where _id = 6");
			} else tipoCocina.close();
			
			Cursor receta1 = myDataBase.rawQuery("select _id from recetas where nombrereceta = '--FLAN DE LECHE CONDENSADA--'", null);
			
			// The cursor is closed on both paths, before returning early or before carrying on
			// with the inserts.
			if(receta1.moveToFirst()) {
				receta1.close();
				return;
			}
			receta1.close();
						
			// Each insert gives 18 positional values with no column list, so the recetas table
			// must have exactly 18 columns in this order. Each statement runs on its own, so an
			// exception stops the later inserts and is swallowed. Rows already inserted, including
			// the sentinel, stay in place and make later calls return early.
			myDataBase.execSQL("insert into recetas values (null,'--FLAN DE LECHE CONDENSADA--',null,'- 4 huevos\n- 1 limón\n- 1 bote pequeño de leche condensada\n- Azucar para caramelizar el molde o caramelo liquido.\n','Poner en un recipiente hondo la leche condensada con medio litro de agua y la corteza de limón. Mezclarlo bien y cocerlo al micro al 100% de potencia durante 3 minutos.\nBatir los huevos, añadir la leche caliente poco a poco sin dejar de remover y pasarlo por un colador.Caramelizar con azucar una flanera para el micro durante 3 minutos al 100% de potencia.Verter en la flanera y cocerlo tapado durante 14 minutos al 50% de potencia.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i42.tinypic.com/25q7xq8.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'MERLUZA CON PIMIENTOS',null,'- 600gr de merluza ( yo la pongo congelada) descongelada previamente.\n- 150 gr de pimiento morrón ( yo le pongo una latita)\n- 1 cebolla pequeña\n- 1 ajo\n- 2 cucharadas tomate frito\n- 3 cucharadas de aceite de oliva\n- 2 cucharadas de vino blanco.','Poner en una fuente de vidrio el aceite, el ajo y la cebolla picaditos y freir durante 4 minutos al 100% de potencia.Se incorporael tomate frito, el pimiento en tiritas, el vino y la merluza taparlo con papel film y hacerlo 6 minutos al 100% de potencia. Darle un meneito a mitad de cocción.',null,7,1,3,0,null,null,0,1,0,null,null,'http://i40.tinypic.com/209seg0.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Arroz con alcachofas',null,'300 gr de arroz\n3 alcachofas\n50 gr. de mantequilla\n1/2 cebolla\n1/2 vaso de vino blanco seco\n3/4 de caldo\nperejil 1/2 cucharadita\nparmesano rallado 3 cucharadas\nsal, pimienta','En un recipiente de pires poner 40 gr demantequilla, cebolla picadita y las alcachofas,cortadas en láminaas finas, micro 2 minutos removiendo dos veces.Añadir el arroz,mover ,añadir la sal, pimienta y vino,cocer 2 minutos removiendo,añadir el caldo cociendo poco a poco,cocer durante 10 minutos a maxima potencia mover 3-4 veces, incorporar la mantequilla restante ,queso y perejil ,reposo 4 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'GAMBON AL AJILLO',null,'300 gr gambones \nsal (en mi caso sal en escamas mezclada con hongo seco clavo y pimienta blanca molidas) \nchispa de aceite de oliva al ajo \nchispa de ajo seco','ponemos los gambones bien repartidos en un plato de microondas espolvoreamos por encima ajo, sal pizca de aceite y perejil fresco tapamos con tapadera especial de microondas, o film de microondas con agujeritos. Microondas a tope 3 min. ',null,8,1,3,0,null,null,0,1,0,null,null,'http://photos-c.ak.fbcdn.net/hphotos-ak-snc3/hs139.snc3/18668_104124539610040_100000374827237')");
			
			myDataBase.execSQL("insert into recetas values (null,'Dalkys chocolate en microondas',null,'3 huevos.\n80 gr de caoflor.\n50 gr de azúcar.\n20 gr maizena.\n500 ml de leche y 250 ml. para el final.Una pizca de sal','Se introduce todo en un bol de cristal apto para microhondas,Se mezclan todos los ingredientes y se pone durante 5 minutos en el microondas a máxima potencia.Se saca, se le añaden 250 ml de leche, se mezcla de nuevo y se vuelve a introducir al microondas durane tres minutos más a máxima potencia.Se sirven en copas y cuando esté frio, se le añade la nata montada que puede ser en espray.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i39.tinypic.com/2hr0nja.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Brownie light',null,'60 gr de chocolate dolca\n60 gr de margarina ligera\n2 cd de leche desnatada\n1 cd de edulcorante liquido\n80 gr de harina\n3 huevos pequeños\n25 gr de nuez\n1/2 sobre de levadura','Fundir el chocolate con la margarina al micro y mezclar bien ,reservar. Batir los 3 huevos con el edulcorante ,echar las 3 cucharadas de leche y medio sobre levadura.Echar el chocolate con la margarina que no este muy caliente y la harina. Remover para que se incorpore todo .Mezclar con las nueces. Echar al molde ( de silicona) que no sea muy grande al micro 5 minutos a maxima potencia,y lo mas importante dejar reposar 5 minutos dentro del micro. Listo para pecar.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i44.tinypic.com/1zvr5ok.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Pudin de pan',null,'1/2 barra de pan del dia anterior\n1 taza grande de agua caliente\n2 cucharadas de mantequilla\n2 cucharadas de coñac\n6 cucharadas de leche condensada\n2 huevos\n1 taza de azúcar(yo le pongo un poco menos)','En el vaso de la batidora se mezclan bien todos los ingredientes hasta conseguir una masa homogénea,que se verterá sobre un molde untado de mantequilla.Se introduce en el horno microondas durante 20 min al 100% de potencia,se sabrá si está cuajado,si al pincharlo con un palillo este sale limpio. Caramelizar por arriba.',null,3,1,3,0,null,null,0,1,0,null,null,'http://fotos.mundorecetas.net/albums/userpics/13463/IMAG0196.JPG')");
			
			myDataBase.execSQL("insert into recetas values (null,'Arroz al curri',null,'Para 2 personas\n350 gr. de arroz\n6 dl de caldo\n1 trocito de cevolla\n1 manzana reineta\n100 gr, de gambas peladas\n1 cucharada de curri\n2 cucharadas de aceite','Picar finamente la cebolla y ralle la manzana,luego poner en un recipiente de pirex con aceite,tapar,cocer al maximo 2 minutos. Incorporar el arroz el curry y el caldo,dejar cocer 12 minutos, remover a mitad de coccion. Acabada la coccion incorporar las gambas, dejarlo reposar 2 minutos y servir.',null,11,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Arroz con col',null,'Para 2 personas\n300 gr. de arroz\n1 col pequeña\n70 gr. de mantequilla (yo algunas veces pongo aceite)\n2 cucharadas de salsa de tomate\n50 gr. de parmesano rallado\n3/4 de caldo\nsal ,pimienta','Cortar la col a tiras, escaldar 2 minutos en agua salada. Rehogar la col en 50 gr. de mantequilla durante 30 segundos en el microondas. Añadir la salsa de tomate y dos cucharadas de caldo, dejarlo cocer 20 segundos. Añadir el arroz el caldo hirviendo en un recipiente tapado, dejar cocer 12 minutos tapado remover 2 veces, condimentarlo con el resto de la mantequilla y el queso. Salpimentar remover bien y dejarlo tapado en el micro 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Arroz con calabaza',null,'Para 2 personas\n100 gr. de arroz\n250 de calabaza\n3 dl de caldo\n1 trozo de cebolla\n30 gr. de mantequilla\n20 gr. de parmesano\nsal,pimienta','Rallar la calabaza con un rallador de agujeros grandes. Poner en un pires la cebolla con la mantequilla,cubrirlo y cocer amaxima potencia 3 minutos,mezclar bien a mitad de coccion. Salpimentar ligeramente. Añadirle el caldo cociendo y añadir el arro,mezclar bien y ponerlo 12 minutos darle vuelta a mitad de cocción, sacar ,añañdir el queso y dejar reposar 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Arroz al negro de sepia',null,'Para 4 personas\n350 gr. de arroz\n500 gr de sepia\n1 trozo de cebolla\n2 cuchar. de aceite\n1 dl de vino bblanco\n6 dl de caldo','Limpiar las sepias y guardar las tintas,cortarlas en tiritas de 2 cm. Picar la cebolla. En un recipiente de pires, poner el aceite y la cebolla agregar la sepia y el vino, tapar y poner a cocer a maxima potencia durante 6 minutos,removiendo a mitad de cocción. Añadir el arroz , el caldo y las tintas, cocerlo 12 minutos, removiendo a mitad de cocción, dejar reposar 2 minutos',null,11,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Quiche de cangrejo y atún',null,'- 6 palitos de surimi \n- 3 huevos\n- 2 latas de atún\n- Tomate frito\n- 1 brick de nata pequeño ( 250 ml )\n- Sal fina\n- Nuéz moscada\n- Pimienta blanca\n- Queso rallado\n- Aceite de oliva','- Batimos en un bol los 3 huevos , luego cortamos las barritas de surimi en trocitos , añadimos el atún escurrido , un chorrito de tomate frito , la nata líquida, el queso rallado ( al gusto ), nuéz moscada, pimienta blanca y una pizca de sal fina. Mezclamos muy bien todo\n- En un molde para microondas , le ponemos un poco de aceite , restregando bien por las paredes. Ponemos la mezcla , y lo llevamos al microondas,... máxima potencia , unos 9- 10 minutos , dependiendo del tipo de microondas,.. mirar a mitad de tiempo.',null,15,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Flan de coco',null,'1/2 litro de leche \n100 gr. de azúcar \n75 gr. de azúcar para el caramelo \n100 gr. de coco \n5 huevos \n1 cucharada de harina de maíz (Maizena por ejemplo) \nCáscara de limón \nCanela en rama','Separar un poco de leche para diluir la maizena, y el resto se vierte en un bol junto con la canela, el azúcar y la cáscara de limón. Introducirlo en el microondas de 10 a 15 minutos hasta que esté bien caliente, pero sin hervir. Retirar la cáscara del limón y añadir la leche que teníamos reservada con la maizena diluida, mezclarlo y meter de nuevo en el microondas 1 minutos Se saca y se bate. Añadir el coco y los huevos batidos, batirlo todo bien, verterlo en el molde e introducirlo en el microondas de 5 a 7 minutos más. Se deja enfriar ligeramente y se desmolda cuando está tibio.',null,3,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Flan de huevo',null,'-1/2 litro de leche\n-100 grs de azúcar\n-Ralladura de 1 limón\n-5 huevos\n-Caramelo líquido','En un recipiente disuela el azúcar con la leche,...agregue la ralladura de limón e incorpore los huevos batidos.Bañe el interior de un molde apto para microondas con caramelo líquido y vierta la mezcla de la leche y demás ingredientes. Introducir en el micro,..a 75% de potencia durante 14 minutos. Retírelo y déjelo reposar y enfriar. Desmoldar después.',null,3,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Patatas rellenas',null,'*patatas medianas\n* lonchas de jamón serrano.\n* un trozo de queso que funda\n* un chorro de nata , yo le he puesto leche.\n* queso rallado\n* sal','Limpiar bien las patatas y hacerles un par de pequeños cortes con un cuchillo para evitar que exploten en el microondas. Ponerlas en un plato o recipiente apto para microondas y mojarlas con un poco de agua y un chorrito de aceite. Yo las he cocido 5 minutos a potencia máxima, pero dependerá del tamaño de las patatas. Una vez cocidas, las partimos por la mitad, las vaciamos un poco y mezclamos en un plato aparte la patata que vamos retirando con el jamón cortado a dados y el queso también cortado en trozos no muy grandes. Salamos, añadimos un chorrito de leche o nata, mezclamos toda la mezcla y rellenamos las patatas . Espolvorear queso rallado por encima, gratinarlas o cocerlas hasta que se funda.',null,15,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Confitura de tomate en el microondas',null,'Sin ingredientes','La forma más sencilla y limpia de hacer nuestra propia confitura de tomate es usando el microondas. Para ello debes volcar en un recipiente hondo ½ kilo de tomates maduros, pelados y troceados. Ahora tapa el recipiente con film transparente y cocina, a potencia máxima, durante 8 minutos. El siguiente paso consistirá en triturar el tomate con la batidora. Añade 350 gr. de azúcar, remueve y cuece (ahora sin tapar). Programa primero 5 minutos, y ve añadiendo minutos hasta que la confitura adquiera la textura deseada. Hay que tener en cuenta que, una vez fría, la consistencia del tomate se hará más espesa.',null,24,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'BIZCOCHO DE MANZANA',null,'- 3 huevos\n- 3 manzanas tipo golden\n- 3 cucharadas de leche\n- 125 gr. de azúcar\n- 100 gr. de harina\n- medio sobre de levadura\n- 125 gr. de mantequilla\n- caramelo líquido , yo lo he hecho en el micro','- Echamos los tres huevos en un bol.\n- El azúcar.\n- El medio sobre de levadura y la leche\n- Lo batimos bien!! añadimos la mantequilla derretida en el micro 1 minuto,\n- ponemos tambien la harina, mejor tamizada!\n-bañamos el molde con el caramelo y ponemos una capita de manzanas cortadas finas,\nluego un poco de la mezcla, otra capa de manzanas, otra de mezcla...\n-Ponemos el molde a calentar unos 13 minutos en el microondas, hay que fijarse que sea apto para el micro, como los de silicona.\n-Lo dejamos reposar 5 minutos dentro del microondas y cuando este casi frío lo desmoldamos,\nse puede hacer con otras frutas y adornar si se quiere con azucar glass',null,3,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'SALCHICHAS CON PATATAS CON SABOR A BRASA',null,'* Salchichas tipo Munich;\n* Patatas cortadas a cascos;\n* 1 sobre de especias para patatas al horno de popurri Carmencita;\n* Salsa ketchup;\n* Mostaza;\n* Azúcar moreno de caña;\n* Unas gotas de Aceite de Oliva Virgen Extra','Cortamos en rodajas las salchichas y las mezclamos con las patatas cortadas en cascos, pulverizamos el conjunto con el aceite, espolvoreamos con el sobre de especias Carmencita, salpicamos abundantemente con salsa Ketchup, encima salpicamos con un buen chorro de mostaza y por último espolvoreamos todo con azúcar moreno. Introducimos en el horno microondas dentro de una bolsa de asar adecuada para hornos y dejamos durante seis minutos a 700w. Cuando pasen los seis minutos, dejar dentro del horno reposar durante tres minutos sin abrir la bolsa.',null,8,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Patatas rellenas milhojas',null,'2 patatas \n2 lonchas de jamon dulce\n30g queso rayado','Lavar las patatas y cortarlas en rodajas. Poner una base de patata y condimentarla con saly pimienta encima el queso y jamon dulce, por ultimo otra rodaja de patata, como si fuera un milhojas... meter en el micro unos 10 minutos a potencia maxima!!',null,8,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Albóndigas en Microondas',null,'1/2 Kg de carne troceada (una bandeja de albondigas del mercadona) \n1/2 Cebolla \n1/2 Kg de patatas (las que te apetezcan o sin ellas) \n1/2 Kg de tomates (tomate triturado de bote a tu gusto)\n Guisantes \nZanahorias \n1 pimiento (yo no lo puse en las albóndigas) \nAceite \nSal \nAzafrán (colorante alimentario de Carmencita) \nLaurel \nVino blanco \n1 diente de ajo ','Poner aceite en la olla, seguidamente las albóndigas, picar la cebolla, el diente de ajo, los tomates, el pimiento e incorporar a la olla, añadir sal, el laurel los guisantes, y las zanahorias, poner la olla cerrada durante 4 minutos a máxima potencia con el pomo abierto, sacar la olla y añadir el vino y un pelín de agua, junto con el colorante y las patatas (si las vas a poner) mezclar bien, cerrar la olla y a máxima potencia durante 7 minutos. Por la noche dejé picada en mi estupenda picadora del Lidl, 250 gr de cadera de ternera y 250 gr de solomillo de cerdo, y mezclé con miga de pan, cilantro+perejil, 1 huevo, pizca de leche, pimienta blanca recien molida, 1 ajo bien machacado y sal. Lo metí en una bolsa zip a que se mezclaran bien los sabores',null,6,1,3,0,null,null,0,1,0,null,null,'http://photos-f.ak.fbcdn.net/hphotos-ak-snc3/hs159.snc3/18668_104085689613925_100000374827237_96934_5897370_n.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Rollitos de pavo con espinacas a la catalana',null,'filetes de pechuga de pavo\n1 paquete de espinacas frescas (de mercadona) o bien espinacas congeladas\npasas\npiñones (yo no tenia)\nsal, pimienta y aceite.','Cocer las espinacas en el microondas en una olla de pirex o en el estuche de vapor lekue durante 5 minutos a máxima potencia (aquí podeis ver como COMO COCER ESPINACAS Y ACELGAS), sacarlas, escurrirlas y saltear un poco las espinacas en una sartén con las pasas, los piñones, un poco de sal y pimienta. En cada filete poner un poco del salteado de espinacas, enrollar y atar con hilo de bridar o poner unos palillos. Colocar en el estuche de vapor con la bandeja. Cocer 4 minutos al 80% de potencia (720W) mi microondas es de 900W. Dejar reposar. Si vemos que por la parte que esta en contacto con la bandeja no está bien cocido dar la vuelta a los rollitos y cocer un poco más.',null,28,1,3,0,null,null,0,1,0,null,null,'http://i49.tinypic.com/28m0c50.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Platillo de pescado con verduras al limón',null,'1 filete de pescado blanco (unos 100 g)\n1/2 taza de guisantes congelados\n1/2 calabacín\n1 cucharada de mantequilla\n1/2 limón\nSal\nPimienta','1 Coloca en el estuche de vapor mini el pescado cortado en tiras y salpiméntalo.\n2 Agrega los guisantes y el calabacín lavado y cortado en dados, rocía con el limón y agrega la mantequilla troceada. Cierra el estuche de vapor mini.\n 3 Cocina en el microondas a potencia máxima 650-800W durante 2 minutos. Remueve un poco y sirve directamente.',null,7,1,3,0,null,null,0,1,0,null,null,'http://i46.tinypic.com/okv3eq.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Perca con hierbas Provenzales',null,'1 filete de perca, 1 cebolla, 1 zanahoria, 1 puerro, 1 diente de ajo, 2 cucharadas de aceite de oliva, 1 cucharadita de hierbas de provenza, unas tiras de pimiento rojo asado, una ramita de perejil, sal, pimienta','Introduce en el estuche la cebolla cortada en daditos, la zanahoria y el puerro cortados en juliana (tiras finas) y el ajo cortado en láminas. Salpimienta, espolvorea con las hierbas y rocía con el aceite. Añade el filete de perca, una pizca de más de sal y el perejil picado y cuece en el microondas a media potencia durante 8 minutos. Sirve rápidamente.',null,7,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Huevos rotos con patatas',null,'Huevos al gusto\nPatatas\nPimentón\nSal ( Se puede añadir si se quiere jamón...)','Corto las patatas en rodajitas y las hago en la bolsa de asar , unos 10 minutos lo pongo yo , según la cantidad antes las pinto con pimentón y un chorrito de aceite (con el spray ), añadimos un poco de sal,luego hago los huevos a la plancha y en el mismo plato lo corto , revuelvo todo y chapó !!',null,15,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Pastel de alcachofas',null,'1 bote de corazones de alcochofas\n1/2 cebolla cortada en juliana\n2 huevos\naceite\nsal \npimienta','cortas los corazones de alcachofa en juliana, como la debolla. en un recipiente apto para micro, pones unas gotas de aceite, la cebolla y las alcachofas. lo metes en el micro durante 2 minutos a máxima potencia. cuando acabe, añades los dos huevos batidos, sal, y pimienta al gusto, y remueves. lo metes otra vez en el micro, dorante 2 min. y a comer!!!',null,4,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'BROCHETAS DE MERLUZA, SALMÓN, TOMATE Y PATATAS',null,'-Patatitas nuevas pequeñitas, lavadas y con piel\n-Tomates cherry\n-Filetes de merluza gorditos (de éstos de Pescanova o Findus, que se llaman centros o corazones de merluza),\n-Salmón ahumado o marinado, en daditos\n-Sal, hierbas provenzales (o un molinillo de sal con hierbas)\n-Aceite de oliva.','Se van poniendo todos los ingredientes en la brocheta, por el orden que se quiera. Lo pintamos todo con unas gotitas de aceite de oliva, y lo sazonamos con sal gorda y hierbas provenzales, o con sal de la que viene en un molinillo con las hierbas incorporadas. Y al microondas, unos 6 minutos, a 800 w. ',null,7,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'PESCADO CON VERDURAS A LA MOSTAZA',null,'1/2 kilo, (o algo más) de pescado. (en filetes o rodajas pequeñas).\n\u00951 puerro.\n\u00951 zanahoria.\n\u00952 o 3 patatas.(cubrir el fondo de la fuente).\n\u0095Unas rodajas de tomate.\n\u0095Mostaza.\n\u0095Sal.\n\u0095Aceite.\n\u0095Pimienta\ny el zumo de 1 limón.','Cubrir el fondo de una fuente con el puerro, cortado en rodajas finas. Poner encima las patatas y la zanahoria. Salar al gusto y echar un chorrito de aceite.Meter en el microondas a potencia máxima durante 10 minutos.Mientras tanto, vamos preparando el pescado de la siguiente manera: Salar las rodajas y untar una de las partes con la mostaza. Si son filetes (yo esta vez lo hice con filetes de merluza), se untará un trozo y se le pone otro trozo, (sin untar) encima; quedará como un \u0093bocadillo\u0094 .Cuando termine el tiempo del micro con las patatas, se pone encima de ellas el pescado y. mezclamos el zumo del limón con el aceite y la pimienta y lo regamos todo con ello. se vuelve a meter en el micro otros 8 minutos. (si son rodajas gruesas, serán 10 minutos). Acabado el tiempo, se sirve el pescado acompañado de las verduras y las patatas. NOTA: se puede gratinar al final. Yo lo hice otra vez ayer y gratinado está mas rico. Espero que os guste.os pongo unas fotos con el paso a paso para que lo veais mejor. Las patatas con el puerro y la zanahoria.(yo,despues de lavar las patatas no las escurrí casi nada para que no se sequen) se meterá en el micro, tapado o cubierto con film transparente.',null,7,1,3,0,null,null,0,1,0,null,null,null)");
						
			myDataBase.execSQL("insert into recetas values (null,'Berenjena con jamón',null,'1 Berenjena\n2 lonchas de jamón serrano \nqueso edam en lonchas\npimienta\nsal \naceite','Se parte la berenjena longitudinalmente, se le hacen cortes por encima y se le echa un chorrito de aceite, se espolvorea la sal y la pimienta, se pone en un recipiente apto para el microondas yse pone 6 minutos a 700W, cuando termine se vuelve a poner otros 6 minutos, cuando termine se le pone encima el jamón y el queso y se pone 2 minutos más y ya esta listo para servir.',null,4,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'Merengues rellenos al micro',null,'clara de huevo 1 unidad, azúcar glass 300 gramos, fresa 200 gramos, nata montada 1 taza','Batir la clara a punto de nieve con el azúcar. Cuando haya adquirido una consistencia de masa, trabajarla con las manos par formar bolitas. Colocar las bolitas por tandas, de 4 en 4, en el plato giratorio. Meter en el microondas y conectar la máxima potencia durante 1 minuto y 15 segundos, por cada tanda de merengues. Poner la nata en una manga pastelera. Abrir cada merengue(no por completo) y colocar pequeñas cantidades de nata. Agregar una porción de fesas, previamente lavadas y picadas y cerrar el merengue. Ir rellenando las piezas obtenidas. Colocar los merengues en una fuente y servir.',null,3,1,3,0,null,null,0,1,0,null,null,'http://www.zona-recetas.com/images/recetas/3351.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'Pastel de beicon y pechuga',null,'- ½ Kgr. de beicon ahumado \n- ½ Kgr. de pechuga de pollo\n - caramelo líquido de Royal ','*- Picar el beicon y la pechuga o pedir en la carnicería que nos lo hagan.\n*- Con el caramelo royal se cubre bien el fondo y los laterales de un molde apto para microondas. Yo he utilizado el molde de plum cake de pirex. La carne se mezcla bien y sin más se pone en el molde, presionado para que quede compacta, se cubre con film de cocina y se pincha un poco para que respire.\n*- Poner en el microondas a máxima potencia durante unos 12 minutos.\n*- Parte de la grasa que queda fundida, se retira con cuidado y se prensa poniendo algo de peso encima. (Yo le he puesto un brick de leche y encima unas latas).\n*- Cuando está frío, se desmolda y se trincha en lonchas finas. Si se quiere, se le puede añadir un hilito de caramelo líquido.',null,15,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'FLAN DE CHOCOLATE',null,'Huevos, 3\nLeche, ½ litro\nAzucar, 2 cucharadas\nCacao en polvo, 80 g (utilicé nesquik)','- Calentar la leche dentro del microondas durante 2 o 3 minutos en un recipiente para el microondas. Incorporar el cacao en polvo y disolver bien.\n- Batir los huevos en un recipiente hondo. Añadir el azucar y mezclar bien. Incorporar a esta mezcla el cacao con leche.\n-Verter en una flanera, dejar cocer en el microondas a punto de descongelación (50%), durante 12 o 13 minutos.\n-Retirar y dejar enfriar. Conservar en el refrigerador. Desmoldar sobre una fuente. Servir.',null,3,1,3,0,null,null,0,1,0,null,null,'http://i42.tinypic.com/2m6wiep.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'TARTA DE GALLETAS Y MANZANA',null,'2 huevos\n1 vaso de leche (medida de un vaso de agua)\n1 vaso de azúcar (medida de un vaso de agua)\n8 galletas, tipo María dorada\n1 manzana amarilla, tipo Golden\nCaramelo líquido\nCanela molida (no estaba en la receta original)','Caramelizar un molde de microondas. Batir los huevos y añadir la leche, el azúcar, las galletas troceadas, la manzana pelada y troceada y la canela molida.Triturar todo muy bien. Toda esta mezcla bien batida colocarla en el molde. Cocerlo durante 8 minutos en el microondas, potencia máxima (el microondas de mi hermana es de 850W). Comprobar con un palillo que está cuajado. Desmoldar en frío.',null,3,1,3,0,null,null,0,1,0,null,null,null)");
			
			myDataBase.execSQL("insert into recetas values (null,'BIZCOCHO DE CHOCOLATE CON NUECES',null,'-4 Huevos\n-Un sobre de levadura Royal\n-22 galletas maría hechas polvo (yo lo meto todo junto)\n-1 yogur griego\n-1 medida de yogur de aceite\n-1 medida de yogur de azúcar\n-1 medida de yogur de chocolate a la taza en polvo \n-Un puñado de nueces picadas','Lo mezclamos todo bien y lo metemos en el microondas durante 7 minutos a máxima potencia.\nPonedlo en un molde más bien alto porque sube muchísimo.',null,3,1,3,0,null,null,0,1,0,null,null,'http://4.bp.blogspot.com/_JDkGDr09bYc/SyaChAVz-QI/AAAAAAAAAmw/kTiYQWyaS4Q/s320/bizcocho+de+chocolate+microondas+003.jpg')");
			
			myDataBase.execSQL("insert into recetas values (null,'CREMA PASTELERA AL MICROONDAS',null,'1/2 LITRO DE LECHE\n100GR DE AZÚCAR\n4 YEMAS\nESENCIA DE LIMÓN\n40GR DE MAIZENA','SE MEZCLA TODO BIEN Y AL MICRO 2 MINUTOS SE SACA SE VUELVE A BATIR Y 1 MINUTO MAS SE DEJA REPOSAR Y CUANDO ESTE TEMPLADA SE VUELVE A BATIR,SALE BUENISIMA.',null,3,1,3,0,null,null,0,1,0,null,null,null)");
		
		} catch (Exception e) {}
	}
	
	/**
	 * Row _id 1 is a scratch slot for a draft title and notes, shared by queryTempRecipe,
	 * saveTempRecipe and deleteTempRecipe. Returns an open cursor that the caller must close, or
	 * null if the query failed.
	 */
	public Cursor queryTempRecipe() {
		Cursor receta = null;

		try {
			if(!myDataBase.isOpen()) openDatabase();

			String texto = "select nombrereceta,notas from recetas r where _id = 1";
			receta = myDataBase.rawQuery(texto, null);

		} catch (Exception e) {}

		return receta;
	}

	/**
	 * The caller's exists flag chooses between insert and update, and updating while row 1 is
	 * absent changes nothing, so the flag should come from what queryTempRecipe found. Title and
	 * notes are bound as arguments, so quotes in them need no escaping.
	 */
	public void saveTempRecipe(String title,String notes, boolean exists) {
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			String texto;

			if(!exists) texto = "insert into recetas (_id,nombrereceta,notas) values (1,?,?)";
			else texto = "update recetas set nombrereceta = ?,notas = ? where _id = 1";
						
			myDataBase.execSQL(texto, new Object[] {title, notes});
		} catch (Exception e) {}	
	}

	public void deleteTempRecipe() {
		// Opening happens outside the try, so an SQLException from openDatabase reaches the
		// caller; only the delete itself is guarded.
		if(!myDataBase.isOpen()) openDatabase();

		try {
			myDataBase.execSQL("delete from recetas where _id = 1");
		} catch (Exception e) {}
	}
	
	/**
	 * Makes sure the fotosreceta table exists by probing it; the probe's result is ignored. Any
	 * exception from the probe leads to creating the table with columns t1key, idreceta,
	 * nombrefich, subida, asocia and fecha. If creation also fails, the error is only printed.
	 */
	public void ensurePhotosTable() {
		try {
			if (!myDataBase.isOpen()) openDatabase();	

			Cursor cur = myDataBase.rawQuery("select idreceta from fotosreceta where idreceta = 1", null);
			
			cur.moveToFirst();
			cur.close();
		} catch (Exception e) {
			try {				
				myDataBase.execSQL("create table fotosreceta (t1key INTEGER PRIMARY KEY,idreceta INTEGER,nombrefich TEXT,subida INTEGER,asocia INTEGER,fecha DATE)");
			} catch (Exception f) {
				f.printStackTrace();
			} 
		}
	}

	
	/**
	 * With subida 1 it returns raw recipe columns, including group and type ids, for rows whose
	 * MisRecetas is exactly 1, using no lookup tables. Any other value joins tipococina, grupo and
	 * origen for rows with MisRecetas above 0, so a recipe whose type, group or origin id has no
	 * lookup row is left out. Both sort by recipe name and return null on failure.
	 */
	public Cursor queryMisRecetas(short subida) {

		Cursor misrecetas = null;

		try {
			if(!myDataBase.isOpen()) openDatabase();

			String texto;

			if(subida == 1) {
				texto = "select nombrereceta,Ingredientes,preparacion,origenfoto,idorigen,notas, _id,IDGrupo,IDTipoCocina from recetas where MisRecetas = 1 order by 1";
			} else {
				texto = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen  from recetas r,tipococina t,grupo g,origen o  where MisRecetas > 0 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1";
			}
			
			misrecetas = myDataBase.rawQuery(texto, null);

		} catch (Exception e) {}
		
		return misrecetas;
	}
	
	/**
	 * Returns every row of Tipococina as _id and name, in whatever order SQLite gives them, or
	 * null on failure.
	 */
	public Cursor queryRecipeTypes() {
		Cursor tipos = null;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			tipos = myDataBase.query("Tipococina", new String[] {"_id","Tipococina"}, null, null, null, null, null);
		} catch (Exception e) {}
		
		return tipos;
	}
	
	/**
	 * Replaces every single and double quote with a space so the text can sit inside a
	 * single-quoted SQL literal; for example, d'oro becomes d oro. Null stays null, and applying
	 * it twice gives the same result as once.
	 */
	public String escapeQuotes(String inString) {
		if (inString == null) return null;
		return inString.replaceAll("'", " ").replaceAll("\"", " ");
	
	}
	
	/**
	 * Returns the distinct group names with their ids among recipes of one cuisine type, joined to
	 * grupo for the name and sorted by it, or null on failure.
	 */
	public Cursor queryGroupsByType(int tipo) {
		
		Cursor recetas = null;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();	

			// tipo is an int, so concatenating it puts a plain number into the SQL.
			String texto = "select distinct(grupo),idgrupo from recetas r,grupo g where idtipococina = " + tipo + " and r.idgrupo = g._id order by 1";
						
			recetas = myDataBase.rawQuery(texto, null);

		} catch (Exception e) {}	
		
		return recetas;
	}

	
	/**
	 * Recipes in one type and group, with the nine list columns shared by the other list queries
	 * (name, _id, type name, group name, photo, notes, favourite flag, origin name and origin id),
	 * sorted by name.
	 */
	public Cursor queryRecipesByCategory(int tipo, int grupo) {
		Cursor recetas = null;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();	

			String texto = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita, origen,idorigen from recetas r,tipococina t,grupo g,origen o where idtipococina = " + tipo + " and idgrupo = " + grupo + " and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1";
			
			recetas = myDataBase.rawQuery(texto, null);

		} catch (Exception e) {}	
		
		return recetas;
	}

	/**
	 * Lists recipes whose idorigen is 69, highest _id first. The inner joins drop rows whose type,
	 * group or origin has no lookup row.
	 */
	public Cursor queryRecipesByOrigin() {
		
		Cursor recetas = null;

		try {
			if(!myDataBase.isOpen()) openDatabase();	

			String texto = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where idorigen = 69 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 2 desc";
			
			recetas = myDataBase.rawQuery(texto, null);
	
		} catch (Exception e) {}	
		
		return recetas;

		
	}

	/**
	 * Turns the typed name into a LIKE pattern. One trailing space is trimmed, semicolons, double
	 * quotes and commas become %, single quotes are dropped, and ñ, Ñ and lowercase accented
	 * vowels become % so they match any run of characters, since SQLite's built-in upper() folds
	 * only ASCII letters. For example, "jamón;queso " becomes jam%n%queso and is matched as
	 * '%jam%n%queso%'. A null nombre throws NullPointerException before the try.
	 */
	public Cursor searchRecipesByName(String nombre, int grupo, int tipo) {
		String usar = nombre;
		if(nombre.endsWith(" ")) {
			usar = nombre.substring(0,nombre.length()-1);
		}

		// Spaces inside the name are kept here, unlike in searchRecipes, so words must appear next
		// to each other in the stored title.
		usar = usar.replaceAll(";", "%");
		usar = usar.replaceAll("\"", "%");
		usar = usar.replaceAll(",", "%");
		usar = usar.replaceAll("\'", "");
		usar = usar.replaceAll("ñ", "%");
		usar = usar.replaceAll("Ñ", "%");
		usar = usar.replaceAll("á", "%");
		usar = usar.replaceAll("é", "%");
		usar = usar.replaceAll("í", "%");
		usar = usar.replaceAll("ó", "%");
		usar = usar.replaceAll("ú", "%");

		Cursor recipes = null;

		String texto;

		try {
			if(!myDataBase.isOpen()) openDatabase();

			// Returns only _id, and the match is further limited to one group and one type.
			texto = "select _id from recetas r where upper(r.nombrereceta) like upper('%" + usar + "%') and r.idgrupo = " + grupo + " and r.idtipococina = " + tipo;

			recipes = myDataBase.rawQuery(texto, null);
		} catch (Exception e) {}	

		return recipes;
	}

	/**
	 * Ingredient text takes priority: when it is non-empty, the name is ignored. tipo 0 means all
	 * cuisine types, and any other value restricts the search to that type. Results sort by type
	 * name descending, then by recipe name. A null ingredientes, or a null nombre when
	 * ingredientes is empty, throws NullPointerException before the try.
	 */
	public Cursor searchRecipes(String ingredientes,String nombre, int tipo) {

		Cursor recipes = null;
		String texto;

		if(ingredientes.length() > 0) {
			String usar = ingredientes;
			if(ingredientes.endsWith(" ")) {
				usar = ingredientes.substring(0,ingredientes.length()-1);
			}
			usar = usar.replaceAll(";", "%");
			usar = usar.replaceAll("\"", "%");
			usar = usar.replaceAll(",", "%");
			// Spaces also become %, so words must appear in the given order with anything between
			// them. "huevos leche" becomes '%huevos%leche%', which matches "4 huevos y leche" but
			// not "leche y huevos".
			usar = usar.replaceAll(" ", "%");
			usar = usar.replaceAll("ñ", "%");		
			usar = usar.replaceAll("Ñ", "%");
			usar = usar.replaceAll("á", "%");
			usar = usar.replaceAll("é", "%");
			usar = usar.replaceAll("í", "%");
			usar = usar.replaceAll("ó", "%");
			usar = usar.replaceAll("ú", "%");
			usar = usar.replaceAll("\'", "");
			if(tipo == 0) {
				texto =  "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(ingredientes) like upper('%" + usar + "%') and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
			} else {
				texto =  "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(ingredientes) like upper('%" + usar + "%') and r.idtipococina = " + tipo + "  and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
			}
		} else {
			String usar = nombre;
			if(nombre.endsWith(" ")) {
				usar = nombre.substring(0,nombre.length()-1);
			}
			usar = usar.replaceAll(";", "%");
			usar = usar.replaceAll("\"", "%");
			usar = usar.replaceAll(",", "%");
			usar = usar.replaceAll(" ", "%");
			usar = usar.replaceAll("\'", "");
			usar = usar.replaceAll("ñ", "%");
			usar = usar.replaceAll("Ñ", "%");
			usar = usar.replaceAll("á", "%");
			usar = usar.replaceAll("é", "%");
			usar = usar.replaceAll("í", "%");
			usar = usar.replaceAll("ó", "%");
			usar = usar.replaceAll("ú", "%");
			String compara = "";
			// Short names match only at the start. After cleanup, "pan" gives 'pan%', which finds
			// "Pan de ajo" but not "Pudin de pan", while "pollo", being longer than 3 characters,
			// gives '%pollo%' and matches anywhere. An empty name gives '%', which matches every
			// recipe.
			if(usar.length() > 3) {
				compara = "%"+usar+"%";
			} else compara = usar + "%";

			if(tipo == 0) {
				texto =  "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(nombrereceta) like upper('" + compara + "') and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";
			} else
				texto =  "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where upper(nombrereceta) like upper('" + compara + "') and r.idtipococina = " + tipo + " and r.idtipococina = t._id  and r.idgrupo = g._id and r.idorigen = o._id order by 3 desc,1";

		}

		try {
			if(!myDataBase.isOpen()) openDatabase();

			// Stays null when the query fails; otherwise the caller owns and must close the
			// cursor.
			recipes = myDataBase.rawQuery(texto, null);
		} catch (Exception e) {}	

		return recipes;
	}
 
	/**
	 * Recipes whose favorita is exactly 1, with the common nine list columns, sorted by name.
	 */
	public Cursor queryFavorites() {
	Cursor recetas = null;
	try {
		if(!myDataBase.isOpen()) openDatabase();
		
		String texto = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita,origen,idorigen from recetas r,tipococina t,grupo g,origen o where favorita = 1 and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1";
		
		recetas = myDataBase.rawQuery(texto, null);
	} catch (Exception e) {}
	
	return recetas;
		
	}

	/**
	 * Stores whatever integer is passed in; only rows set to 1 show up in queryFavorites.
	 */
	public void setFavorite(int receta, int favorita) {
		try {
			if(!myDataBase.isOpen()) openDatabase();

			myDataBase.execSQL("update recetas set favorita = " + favorita + " where _id = " + receta);
		} catch (Exception e) {}
	}
	
	/**
	 * Counts every row of recetas, including the draft row _id 1 when one is saved, and returns 0
	 * when the count fails.
	 */
	public int countRecipes() {
		int recetas = 0;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			String texto = "select count(*) from recetas";
			
			Cursor select = myDataBase.rawQuery(texto, null);
			
			select.moveToFirst();
			
			// count(*) always yields exactly one row, so moveToFirst succeeds whenever the query
			// itself runs.
			recetas = select.getInt(0);
			
			select.close();
			
		} catch (Exception e) {}
		
		return recetas;
	}

	/**
	 * Recipes whose main photo is a local name rather than a web address: origenfoto must be set
	 * and must not start with http. LIKE in SQLite ignores ASCII case, so values starting with
	 * HTTP are excluded too.
	 */
	public Cursor queryRecipesWithLocalPhotos() {
		
		Cursor recetas = null;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			String texto = "select nombrereceta,r._id,tipococina,grupo,origenfoto,notas,favorita, origen,idorigen from recetas r,tipococina t,grupo g,origen o where origenfoto is not null and origenfoto not like 'http%' and r.idtipococina = t._id and r.idgrupo = g._id and r.idorigen = o._id order by 1";
			
			recetas = myDataBase.rawQuery(texto, null);
		} catch (Exception e) {}
		
		return recetas;
	}

	/**
	 * Full detail of one recipe, joined only to origen for the origin name. IFNULL turns a missing
	 * comensales into 0, so the last column always reads as a number. An unknown id gives an empty
	 * cursor.
	 */
	public Cursor queryRecipeDetails(int receta) {
		
		Cursor recetas = null;
		
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			String texto = "select nombrereceta,Ingredientes,preparacion,favorita,origen,origenfoto,r.idorigen,notas,idgrupo,idtipococina,IFNULL(comensales,0) from recetas r,origen o where r._id = " + receta + " and r.idorigen = o._id";
			
			recetas = myDataBase.rawQuery(texto, null);
		} catch (Exception e) {}
		
		return recetas;
	}

	/**
	 * Finds a recipe by exact title, group and type and returns its _id, or 0 when nothing
	 * matches. The title is escaped in place on the caller's object, the same way saveRecipe
	 * stores titles, so escaped titles match. Unlike most methods here, failures are not caught.
	 */
	public int findRecipeId(RowRecetaDesc receta) {
		receta.titulo = escapeQuotes(receta.titulo);

		if(!myDataBase.isOpen()) openDatabase();

		String texto = "select _id from recetas where nombrereceta = '"+ receta.titulo + "' and idgrupo =" + receta.idGrupo + " and idtipococina = " + receta.idTipo;

		Cursor cursor = myDataBase.rawQuery(texto, null);

		int cual = 0;
		if(cursor.moveToFirst()) {
			cual = cursor.getInt(0);
		}
		cursor.close();

		return cual;
	}

	// Guarda en total[0] el numero de fotos de la receta
	public void countPhotos(int receta, int[] total) {
		try {
			if(!myDataBase.isOpen()) openDatabase();

			String texto = "select count(*) from fotosreceta where idreceta = " + receta;

			Cursor cursor = myDataBase.rawQuery(texto, null);

			if(cursor.moveToFirst()) {
				// total[0] is written only when the count row is read; on failure it keeps
				// whatever the caller put there, so a default should be set before calling.
				total[0] = cursor.getInt(0);
			}

			cursor.close();
		} catch (Exception e) {}
	}

	// Guarda en fotoPrincipal[0] la foto actual de la receta y devuelve todas sus fotos
	public Cursor queryPhotos(int receta, String[] fotoPrincipal) {
		Cursor fotos = null;

		try {
			if(!myDataBase.isOpen()) openDatabase();

			String texto = "select origenfoto from recetas where _id = " + receta;

			Cursor cursor = myDataBase.rawQuery(texto, null);

			if(cursor.moveToFirst()) {
				// fotoPrincipal[0] keeps the caller's value when the recipe row is missing, and
				// becomes null when the recipe has no main photo.
				fotoPrincipal[0] = cursor.getString(0);
			}

			cursor.close();

			// fecha comes from DATETIME('NOW'), which is UTC, so 'localtime' shifts it to the
			// device's zone before it is formatted as day/month/year hour:minute:second; newest
			// photos come first.
			texto = "select t1key,nombrefich,strftime('%d/%m/%Y %H:%M:%S',fecha,'localtime'),subida from fotosreceta where idreceta = " + receta + " order by fecha desc";

			fotos = myDataBase.rawQuery(texto, null);
		} catch (Exception e) {}

		return fotos;
	}
			
	/**
	 * Removes a photo while keeping the recipe's main photo valid. If rows with that file name
	 * exist for the recipe, all of them are deleted, and when that name was the main photo, the
	 * first remaining photo becomes the main one, or the main photo is cleared if none remain. For
	 * example, with main photo a.jpg and photos a.jpg and b.jpg, deleting a.jpg leaves b.jpg as
	 * the main photo.
	 */
	public void deletePhoto(String foto, int receta) {
		// Opening happens outside the try, so a failure to open reaches the caller.
		if (!myDataBase.isOpen()) openDatabase();
		
		try {
			int existe = 0;
			
			// The file name is bound as an argument, so quotes in it cannot change the statement.
			String texto = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + receta;
			
			Cursor cursor = myDataBase.rawQuery(texto, new String[] {foto});
			
			if(cursor.moveToFirst()) {
				existe = cursor.getInt(0);
			}
			
			cursor.close();
			
			if(existe > 0) {
				texto = "delete from fotosreceta where nombrefich = ? and idreceta = " + receta;
				myDataBase.execSQL(texto, new Object[] {foto});
				
				texto = "select origenfoto from recetas where _id = " + receta;
				cursor = myDataBase.rawQuery(texto, null);
				
				String nombre = "";
				if(cursor.moveToFirst()) {
					nombre = cursor.getString(0);
				}
				cursor.close();
				
				if(nombre != null && !nombre.equals("") && nombre.equals(foto)) {
					// There is no order clause, so the promoted photo is whichever remaining row
					// SQLite returns first.
					texto = "select nombrefich from fotosreceta where idreceta = " + receta;
					cursor = myDataBase.rawQuery(texto, null);
					if(cursor.moveToFirst()) {
						nombre = cursor.getString(0);
						myDataBase.execSQL("update recetas set origenfoto = ? where _id =" + receta, new Object[] {nombre});
					} else myDataBase.execSQL("update recetas set origenfoto = null where _id =" + receta);
					cursor.close();
				}
			} else {
				// When the name is not registered, the main photo is still reset from the photo
				// table: it becomes the recipe's first listed photo, or null if there are none,
				// even when it pointed somewhere else before.
				texto = "select nombrefich from fotosreceta where idreceta = " + receta;
				Cursor movido = myDataBase.rawQuery(texto, null);
				if(movido.moveToFirst()) {
					String fich = movido.getString(0);
					myDataBase.execSQL("update recetas set origenfoto = ? where _id =" + receta, new Object[] {fich});
				} else myDataBase.execSQL("update recetas set origenfoto = null where _id =" + receta);
				movido.close();
			}
			
		} catch (Exception e) {}	
	}
	
	/**
	 * Flags one photo row, found by its t1key, as uploaded; an unknown key changes nothing.
	 */
	public void markPhotoUploaded(int photo) {
		try {
			if(!myDataBase.isOpen()) openDatabase();
			
			String texto = "update fotosreceta set subida = 1 where t1key = " + photo;
			
			myDataBase.execSQL(texto);
		} catch (Exception e) {}
	}
	
	/**
	 * A photo with a positive id already has a row, which is just flagged as uploaded. Otherwise a
	 * new row is inserted for foto.getIdReceta() with subida 1, asocia 0 and the current UTC time,
	 * following the column order of the CREATE TABLE in ensurePhotosTable.
	 */
	public void savePhotoRecord(RowFoto foto, int receta) {
		
		try {
			if(!myDataBase.isOpen()) openDatabase();	
		
	
			String texto = null;
			
			if(foto.getIdFoto() > 0) {
				texto = "update fotosreceta set subida = 1 where t1key = " + foto.getIdFoto();
			} else {
				texto = "insert into fotosreceta values (null," + foto.getIdReceta() + ",'" + foto.getImgURL() + "',1,0, DATETIME('NOW'))";
			}
			
			myDataBase.execSQL(texto);
		
		} catch (Exception e) {}
		
	}
	
	/**
	 * Adds a photo row with subida 0 and asocia 1. Nothing is caught here, so failures to open or
	 * insert reach the caller. The name is bound as an argument, so quotes need no escaping.
	 */
	public void insertPhoto(int receta, String foto) {
		if (!myDataBase.isOpen()) openDatabase();	
				
		String texto = "insert into fotosreceta values (null," + receta + ",?,0,1, DATETIME('NOW'))";
		
		myDataBase.execSQL(texto, new Object[] {foto});

	}
	
	public void updateNotes(int receta, String notas) {
		// Single quotes are already gone after escapeQuotes, so the later removal finds none. A
		// null notas makes replaceAll throw NullPointerException inside the try; it is swallowed
		// and nothing is stored.
		notas = escapeQuotes(notas);
		
		try {
			if(!myDataBase.isOpen()) openDatabase();	
			
			String texto = "update recetas set notas = '"+ notas.replaceAll("\'", "") + "' where _id = " + receta;
						
			myDataBase.execSQL(texto);
		} catch (Exception e) {}	
	}
	
	/**
	 * Deletes the internal database file and reports each failure as IllegalArgumentException: a
	 * missing path, a write-protected file, a non-empty directory, or a delete that returns false.
	 * createDataBase calls it once a card copy is in place.
	 */
	public void deleteInternalDb() {
			
		String path = DB_PATH + DB_NAME;
		   File f = new File(path);
		   if(f.exists()) {
		      if(f.canWrite()) {
		         if(f.isDirectory()) {
		            String[] delList = f.list();
		            if(delList.length > 0) throw new IllegalArgumentException("Delete: directory not empty: " 
		                  + path);

		         }
		         boolean status = f.delete();
		         if(!status) throw new IllegalArgumentException("Delete: deletion failed");
		         
		      } else {
		         throw new IllegalArgumentException("Delete: write protected: " + path);
		      }
		   } else {
		      throw new IllegalArgumentException("Delete: no such file or directory: " + path);
		   }
		}
	
	/**
	 * Makes foto the recipe's main photo and returns the new fotosreceta key, or -1 for a null
	 * name or any failure. A previous main photo with no row of its own is first recorded in
	 * fotosreceta so it stays listed. For example, with origenfoto old.jpg unregistered, setting
	 * new.jpg adds rows for both old.jpg and new.jpg and returns the key of the new.jpg row. A row
	 * for foto is inserted even when one with that name already exists.
	 */
	public int setRecipePhoto(int receta, String foto) {
		if(foto == null) return -1;
		
	foto = escapeQuotes(foto);
	
	String viejo = "";
	Cursor movido = null;
	
	try {
		if(!myDataBase.isOpen()) openDatabase();	
		
		// No single quotes remain after escapeQuotes, so this changes nothing more, and the name
		// can sit inside the quoted literals below.
		foto = foto.replaceAll("\'", "");
		
		String texto = "select origenfoto from recetas where _id = " + receta;
		
		movido = myDataBase.rawQuery(texto, null);
		
		if(movido.moveToFirst()) {
			try {
				viejo = movido.getString(0);
			} catch (Exception e) {}
		}
		movido.close();
	} catch (Exception e) {
		// A failure while reading the old photo stops here, before anything is written.
		return -1;
	}
	
	try {
	if(viejo != null && !viejo.equals("")) {
		int existe = 0;
		
		String texto = "select count(*) from fotosreceta where nombrefich = ? and idreceta = " + receta;
		
		movido = myDataBase.rawQuery(texto, new String[] {viejo});
		
		if(movido.moveToFirst()) {
			existe = movido.getInt(0);
				
		}
		movido.close();
		
		if(existe == 0) {
			myDataBase.execSQL("insert into fotosreceta values (null," + receta + ",?,0,1, DATETIME('NOW'))", new Object[] {viejo});
		}
	} 
	
	String texto = "update recetas set origenfoto = '"+ foto + "' where _id = " + receta;

	myDataBase.execSQL(texto);
	
	myDataBase.execSQL("insert into fotosreceta values (null," + receta + ",'" + foto + "',0,1, DATETIME('NOW'))");
	
	// last_insert_rowid is kept per connection, so it reports the fotosreceta insert just above,
	// since no other insert runs on this handle in between.
	Cursor idfoto = myDataBase.rawQuery("select last_insert_rowid()", null);
	
	idfoto.moveToFirst();
	
	int cual =  idfoto.getInt(0);
	
	idfoto.close();
	
	return cual;
	
	} catch (Exception e) {}	
	
	return -1;
}
	
	/**
	 * Deletes the recipe row and then its photo rows as two separate statements; if the first one
	 * throws, the second is skipped. Opening happens outside the try, so open failures reach the
	 * caller.
	 */
	public void deleteRecipe(int recipe) {
		if (!myDataBase.isOpen()) openDatabase();
		
		try {
		String texto = "delete from recetas where _id = " + recipe;
		
		myDataBase.execSQL(texto);
		
		texto = "delete from fotosreceta where idreceta = " + recipe;
		
		myDataBase.execSQL(texto);
		
		} catch (Exception e) {}
	}
		
	/**
	 * Saves a recipe and returns its _id: the caller's _id for an update, the new rowid for an
	 * insert, -1 when donde is 1 and a recipe with the same title, group and type already exists,
	 * and 0 on any failure. The text fields are escaped in place, so the caller's object holds the
	 * escaped strings afterwards.
	 */
	public int saveRecipe(RowRecetaDesc receta, boolean isUpdate, short donde) {
		receta.titulo = escapeQuotes(receta.titulo);
		receta.ingredientes = escapeQuotes(receta.ingredientes);
		receta.preparacion = escapeQuotes(receta.preparacion);
		receta.imagenURL = escapeQuotes(receta.imagenURL);
		receta.notasReceta = escapeQuotes(receta.notasReceta);
		try {
			if(!myDataBase.isOpen()) openDatabase();	
		
			String texto = "";
						
			if(isUpdate) {
				// Updates change origenfoto only when a non-empty image name is given, so an empty
				// one keeps the current main photo. The returned value is receta._id even when no
				// row has that id.
				if(receta.imagenURL != null && !receta.imagenURL.equals("")) {
					texto = "update recetas set nombrereceta = '"+ receta.titulo + "', ingredientes = '" + receta.ingredientes + "', preparacion = '" + receta.preparacion + "', idgrupo = " + receta.idGrupo + ", idtipococina = " + receta.idTipo + ", origenfoto = '" + receta.imagenURL + "' where _id = " + receta._id;
				} else {
					texto = "update recetas set nombrereceta = '"+ receta.titulo + "', ingredientes = '" + receta.ingredientes + "', preparacion = '" + receta.preparacion + "', idgrupo = " + receta.idGrupo + ", idtipococina = " + receta.idTipo + " where _id = " + receta._id;
				}
			} else {
				// donde selects the fixed values of a new row: 0 puts 32 in the ninth position and
				// 2 puts 29 there, each with 1,1,1 in positions 13 to 15, while 1 puts 69 there
				// with 0,1,0 and first refuses duplicates.
				if(donde == 0) {
					if(receta.imagenURL != null && !receta.imagenURL.equals("")) {
						texto = "insert into recetas values (null,'"+ escapeQuotes(receta.titulo) + "',null,'" + escapeQuotes(receta.ingredientes) + "','" + escapeQuotes(receta.preparacion) + "',null," + receta.idGrupo + "," + receta.idTipo + ",32,0,null,null,1,1,1,null,null,null)";
					} else {
						texto = "insert into recetas values (null,'"+ escapeQuotes(receta.titulo) + "',null,'" + escapeQuotes(receta.ingredientes) + "','" + escapeQuotes(receta.preparacion) + "',null," + receta.idGrupo + "," + receta.idTipo + ",32,0,null,null,1,1,1,null,null,null)";
					}
				} else if(donde == 1) {
					
					if(receta.imagenURL != null && !receta.imagenURL.equals("")) {
						// The duplicate check uses the escaped title, group and type, the same
						// lookup as findRecipeId; a match returns -1 and inserts nothing.
						texto = "select _id from recetas where nombrereceta = '"+ receta.titulo + "' and idgrupo =" + receta.idGrupo + " and idtipococina = " + receta.idTipo;
					
					
					Cursor siyanoexiste = myDataBase.rawQuery(texto, null);
				
					if(siyanoexiste.moveToFirst()) {
						siyanoexiste.close();
					
						return -1;
					}
					siyanoexiste.close();
					
					// This is the only insert branch that stores the image name, as the last of
					// the 18 values.
					texto = "insert into recetas values (null,'"+ receta.titulo + "',null,'" + receta.ingredientes + "','" + receta.preparacion + "',null," + receta.idGrupo + "," + receta.idTipo + ",69,0,null,null,0,1,0,null,null,'" + receta.imagenURL + "')";
					} else {
						texto = "select _id from recetas where nombrereceta = '"+ receta.titulo + "' and idgrupo =" + receta.idGrupo + " and idtipococina = " + receta.idTipo;
						
						
						Cursor siyanoexiste = myDataBase.rawQuery(texto, null);
					
						if(siyanoexiste.moveToFirst()) {
							siyanoexiste.close();
						
							return -1;
						}
						siyanoexiste.close();
						
						texto = "insert into recetas values (null,'"+ receta.titulo + "',null,'" + receta.ingredientes + "','" + receta.preparacion + "',null," + receta.idGrupo + "," + receta.idTipo + ",69,0,null,null,0,1,0,null,null,null)";
					}

				} else if(donde == 2) {
					if(receta.imagenURL != null && !receta.imagenURL.equals("")) {
						texto = "insert into recetas values (null,'"+ escapeQuotes(receta.titulo) + "',null,'" + escapeQuotes(receta.ingredientes) + "','" + escapeQuotes(receta.preparacion) + "',null," + receta.idGrupo + "," + receta.idTipo + ",29,0,null,null,1,1,1,null,null,null)";
					} else {
						texto = "insert into recetas values (null,'"+ escapeQuotes(receta.titulo) + "',null,'" + escapeQuotes(receta.ingredientes) + "','" + escapeQuotes(receta.preparacion) + "',null," + receta.idGrupo + "," + receta.idTipo + ",29,0,null,null,1,1,1,null,null,null)";
					}
				}
			}
						
			myDataBase.execSQL(texto);
		
			int cual = receta._id;
			
			if(isUpdate) return cual;
			
			// For inserts, the new id is read back on the same connection right after execSQL, so
			// it is the recetas row just added.
			Cursor idreceta = myDataBase.rawQuery("select last_insert_rowid()", null);
			
			idreceta.moveToFirst();
			
			cual = idreceta.getInt(0);
			
			idreceta.close();
			
			return cual;				
		} catch (Exception e) {}
		
		// Reached only after a swallowed exception, so 0 tells the caller the save failed.
		return 0;
	}

}
