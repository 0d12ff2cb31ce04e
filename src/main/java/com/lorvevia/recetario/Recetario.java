package com.lorvevia.recetario;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvevia.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

/**
 * La pantalla principal: los modos de cocina y las listas de ToolbarCategorias, en el recetario interno o,
 * tras conectarse, en el de la comunidad; la librería, la búsqueda de usuarios y el perfil propio; abajo la
 * botonera (Favoritas, Mías, Buscar y Nueva, que en la comunidad es proponer una receta).
 */
public class Recetario extends AppCompatActivity implements View.OnClickListener {

	static final int LOGIN = 1;
	static final int STORAGE = 2;

	// Códigos de ToolbarCategorias: los modos de cocina por su idtipococina (1 a 6) y las listas de la
	// comunidad por su filtro de ListRecetas (1 a 7; el 6 son las recetas de un usuario)
	static final List<String> MODOS = Arrays.asList("MICRO", "THERMO", "TRADICIONAL", "OLLA", "MYCOOK", "OTRAS");
	static final List<String> NOMBRES = Arrays.asList("Microondas", "Thermomix", "Tradicional", "Olla Rápida", "Robots de cocina", "Otras/Bebidas");
	static final List<String> FILTROS = Arrays.asList("FILTROVISITA", "FILTROSDESCARGA", "MEJORVALORADAS", "MASCOMENTADAS", "VERFOTOS", "", "MASPREPARADAS");

	boolean online = false;
	int userId = 0;
	String nick = "";
	String fcmToken = "";
	ToolbarCategorias categories;
	androidx.appcompat.widget.Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewUtils.applyStyle(this, getWindow().getDecorView());

		AppConfig.fetchParameters(this);

		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitle("Recetario");
		setSupportActionBar(toolbar);

		categories = (ToolbarCategorias) findViewById(R.id.navcategorias);
		categories.setClickToolBarCategoriasListener(new CategoryHandler());
		findViewById(R.id.botonLibreria).setOnClickListener(this);
		findViewById(R.id.botonComunidad).setOnClickListener(this);
		findViewById(R.id.botonBuscarUsuarios).setOnClickListener(this);
		findViewById(R.id.botonPerfil).setOnClickListener(this);
		Toolbar bar = (Toolbar) findViewById(R.id.nav_botonera);
		bar.setClickToolBarListener(new BarHandler());
		bar.findViewById(R.id.botonbdTotal).setVisibility(View.GONE);
		// Subir no va aquí: las recetas propias se suben desde la librería en modo comunitario (su Subir)
		bar.findViewById(R.id.botonSubirRecetas).setVisibility(View.GONE);
		setMode(false);

		// Quien se conectó antes (LoginActivity guarda conectarInicio) vuelve a la comunidad al empezar
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("conectarInicio", false)) {
			login();
		}
		// Encima, la petición de almacenamiento: al concederlo, PermissionCaptureActivity prepara la BBDD
		// y la carpeta recetario/ (la foto de perfil)
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE, true);
		}

		// El token de FCM que LoginActivity registra con el usuario (sin Firebase configurado queda vacío)
		try {
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful())
						fcmToken = task.getResult();
				}
			});
		} catch (Exception e) {}
	}

	/** La entrada a la comunidad: LoginActivity, que rellena el usuario guardado y vuelve con él. */
	void login() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("fcmToken", fcmToken);
		startActivityForResult(i, LOGIN);
	}

	String adType() {
		return AppConfig.getSettings().get("PUBLICIDAD");
	}

	/** Las tablas de ToolbarCategorias, el botón de la comunidad y el del perfil según el modo. */
	void setMode(boolean comunitario) {
		online = comunitario;
		categories.setModoComunitario(online);
		toolbar.setSubtitle(online ? "Comunidad: " + nick : "Recetario interno");
		((Button) findViewById(R.id.botonComunidad)).setText(online ? "Recetario interno" : "Comunidad");
		findViewById(R.id.botonPerfil).setVisibility(userId != 0 ? View.VISIBLE : View.GONE);
	}

	void openGroups(int tipo) {
		Intent i = new Intent();
		i.setClass(this, Listgrupo.class);
		i.putExtra("modoonline", online);
		i.putExtra("idUsuario", userId);
		i.putExtra("idtipococina", tipo);
		i.putExtra("strPubli", adType());
		i.putExtra("tipococina", NOMBRES.get(tipo - 1));
		startActivity(i);
	}

	/** Las listas vuelven aquí con su opción RECETARIO (resultado 888). */
	Intent openList(boolean enLinea, int filtro) {
		Intent i = new Intent();
		i.setClass(this, ListRecetas.class);
		i.putExtra("modoonline", enLinea);
		i.putExtra("favoritos", 0);
		i.putExtra("filtro", filtro);
		i.putExtra("idUsuario", userId);
		i.putExtra("strPubli", adType());
		return i;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		if (v.getId() == R.id.botonLibreria) {
			i.setClass(this, ListLibreria.class);
			i.putExtra("modoonline", online);
			i.putExtra("idUsuario", userId);
			i.putExtra("strPubli", adType());
			i.putExtra("tipococina", "Librería");
			startActivity(i);
		} else if (v.getId() == R.id.botonComunidad) {
			if (online) {
				setMode(false);
			} else if (userId == 0) {
				login();
			} else {
				setMode(true);
			}
		} else if (v.getId() == R.id.botonBuscarUsuarios) {
			new UserSearchDialog(this, new UserSearchDialog.UserSearchListener() {
				@Override
				public void onUserSearch(String userTerm) {
					startActivityForResult(openList(true, 1001).putExtra("descusuario", userTerm), 888);
				}
			}).show();
		} else if (v.getId() == R.id.botonPerfil) {
			i.setClass(this, PerfilActivity.class);
			i.putExtra("modoonline", true);
			i.putExtra("tipollamada", "3");
			i.putExtra("idUsuario", "" + userId);
			i.putExtra("idUsuarioBusq", "" + userId);
			i.putExtra("strPubli", adType());
			startActivity(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN && resultCode == RESULT_OK) {
			userId = data.getExtras().getInt("idUsuario");
			nick = data.getExtras().getString("nick");
			setMode(true);
		}
	}

	/** La botonera: las listas y la búsqueda en el modo actual, y Nueva (añadir o, en la comunidad, proponer). */
	private class BarHandler implements Toolbar.OnToolbarListener {
		@Override
		public void onOptionSelected(String option) {
			if (option.equals("NUEVA")) {
				Intent i = new Intent(Recetario.this, NuevaReceta.class);
				i.putExtra("editar", false);
				i.putExtra("modoonline", online);
				i.putExtra("idUsuario", userId);
				startActivity(i);
			} else if (option.equals("FAVORITAS") || option.equals("MIAS")) {
				startActivityForResult(openList(online, 0).putExtra("favoritos", option.equals("FAVORITAS") ? 1 : 2), 888);
			} else if (option.equals("BUSCAR")) {
				new SearchDialog(Recetario.this, online, new SearchDialog.SearchListener() {
					@Override
					public void onSearch(String recipeTerm, String ingredientTerm, int cookingMethod) {
						startActivityForResult(openList(online, 0).putExtra("filtroreceta", recipeTerm)
								.putExtra("filtroingrediente", ingredientTerm).putExtra("idgrupo", cookingMethod), 888);
					}
				}).show();
			}
		}
	}

	private class CategoryHandler implements ToolbarCategorias.OnCategoryListener {
		@Override
		public void onCategorySelected(String option) {
			if (MODOS.contains(option)) {
				openGroups(MODOS.indexOf(option) + 1);
			} else if (FILTROS.contains(option)) {
				startActivityForResult(openList(true, FILTROS.indexOf(option) + 1), 888);
			} else if (option.equals("VERFOTOSOFLINE")) {
				startActivityForResult(openList(false, 8), 888);
			} else if (option.equals("AYUDA")) {
				new DialogAyuda(Recetario.this).show();
			}
		}
	}
}
