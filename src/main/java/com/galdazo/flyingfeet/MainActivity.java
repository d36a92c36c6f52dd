/*
 * Startup screen that prepares the local database, runs an initial sync through Sync, and then
 * lets an operator log in on one of up to two configured terminals. Both login buttons stay
 * disabled until the initial sync reaches its END message and carregarLogin fills the spinners.
 * Sync progress and results arrive at SyncHandler subclasses on the main thread. Their fi()
 * callbacks drive the next step: filling the login form after the initial sync, or opening
 * SwipeActivity after a total sync. A successful login writes the operator and terminal into
 * Params before the login order is sent or any total sync starts.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.flyingfeet.etc.AvisosTablet;
import com.galdazo.flyingfeet.etc.DbHelper;
import com.galdazo.flyingfeet.etc.Params;
import com.galdazo.flyingfeet.etc.Sync;
import com.galdazo.flyingfeet.etc.Utils;
import com.galdazo.flyingfeet.model.IntercanviDAO;
import com.galdazo.flyingfeet.model.Operari;
import com.galdazo.flyingfeet.model.OperariDAO;
import com.galdazo.flyingfeet.model.Terminal;
import com.galdazo.flyingfeet.model.TerminalDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla inicial: sincronitzacio inicial amb el PRIGEST, llicencia i login de l'operari.
 */
public class MainActivity extends Activity {

	/**
	 * Shows the progress of the initial sync started in onCreate.
	 */
	private ProgressBar pbCarrega;
	/**
	 * Shows the progress of the total sync that login may start.
	 */
	private ProgressBar pbLogin;
	private Spinner spOperari;
	private Spinner spTerminal;
	private EditText etContrasenya;
	private Button btOK;
	private Button btSyncTotal;
	/**
	 * Version name of the installed package. It stays empty if the lookup fails, and it is sent
	 * with the login order as well as shown on screen.
	 */
	private String versio = "";
	/**
	 * Kept index-aligned with the names in spTerminal's adapter, so the spinner's selected
	 * position picks the Terminal here; carregarLogin rebuilds it.
	 */
	private List<Terminal> terminals = new ArrayList<Terminal>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		pbCarrega = (ProgressBar) findViewById(R.id.main_pbCarrega);
		pbLogin = (ProgressBar) findViewById(R.id.login_pbCarrega);
		spOperari = (Spinner) findViewById(R.id.login_spOperari);
		spTerminal = (Spinner) findViewById(R.id.login_spTerminal);
		etContrasenya = (EditText) findViewById(R.id.login_etContrasenya);
		btOK = (Button) findViewById(R.id.login_btOK);
		btSyncTotal = (Button) findViewById(R.id.login_btSyncTotal);
		try {
			versio = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		((TextView) findViewById(R.id.login_tvVersio)).setText(versio);
		((TextView) findViewById(R.id.login_tvVersio0)).setText(versio);

		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login((Operari) spOperari.getSelectedItem(), false, false);
			}
		});
		btSyncTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login path, but forcarSyncTotal makes it run a total sync even when the
				// stored timestamps match.
				login((Operari) spOperari.getSelectedItem(), false, true);
			}
		});
		// Disabled until carregarLogin runs, so no login can be tried against empty spinners or
		// before the licence check.
		habilitarLogin(false);

		DbHelper.init();
		// On a failed check the method returns before any sync, and both buttons stay disabled for
		// the life of this activity.
		if (!DbHelper.check()) {
			Utils.missatge(this, R.string.error_creant_la_base_de_dades);
			return;
		}
		Params.reset();
		Sync.initialSync(new SyncHandler(pbCarrega) {
			@Override
			protected void fi() {
				// Without a licence the form is never filled, so login stays disabled.
				if (!Params.getInstance().isLlicencia()) {
					missatge(R.string.dispositiu_sense_llic_ncia, R.string.aquest_dispositiu_no_t_llicencia_no_es_sincronitzar_amb_el_tpv);
					return;
				}
				carregarLogin();
				// The flag is set to "N" before logging in, so the automatic login happens only
				// once. autologin=true skips the password comparison, and a null from find() ends
				// in the wrong-password message.
				if ("S".equals(Params.getInstance().getAutologin())) {
					Params.getInstance().setAutologin("N");
					login(new OperariDAO().find(Params.getInstance().getIdOperariActual()), true, false);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the password whenever the screen comes back into view, not only after entrar().
		etContrasenya.setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.par_metros);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.logs);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 opens the parameters screen; any other id, here only 2, opens the logs.
		startActivity(new Intent(this, item.getItemId() == 1 ? ParametresActivity.class : FlyLogsActivity.class));
		return true;
	}

	/** Omple la llista d'operaris sincronitzats i la dels terminals 1 i 2 dels parametres */
	private void carregarLogin() {
		spOperari.setAdapter(new ArrayAdapter<Operari>(this, android.R.layout.simple_spinner_dropdown_item, new OperariDAO().list()));
		terminals.clear();
		List<String> noms = new ArrayList<String>();
		// At most two entries: a null id, or an id TerminalDAO cannot find, is skipped. For
		// example, terminal 1 unset and terminal 2 found gives a one-item list whose index 0 is
		// terminal 2.
		for (Integer idTerminal : new Integer[] { Params.getInstance().getIdTerminal1(), Params.getInstance().getIdTerminal2() }) {
			Terminal terminal = idTerminal == null ? null : new TerminalDAO().find(idTerminal);
			if (terminal != null) {
				terminals.add(terminal);
				noms.add(terminal.getNom());
			}
		}
		spTerminal.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, noms));
		// Preselects the terminal whose id matches the current one in Params; with no match the
		// spinner keeps its default first position.
		for (int i = 0; i < terminals.size(); i++) {
			if (terminals.get(i).getId().equals(Params.getInstance().getIdTerminalActual())) {
				spTerminal.setSelection(i);
			}
		}
		habilitarLogin(true);
	}

	private void login(Operari operari, boolean autologin, boolean forcarSyncTotal) {
		Params par = Params.getInstance();
		// A null operator is rejected. Otherwise the typed text must equal the stored password
		// exactly, unless this is an autologin.
		if (operari == null || !(autologin || operari.getContrasenya().equals(etContrasenya.getText().toString()))) {
			Utils.missatge(this, R.string.contrasenya_incorrecta_);
			return;
		}
		if (terminals.isEmpty()) {
			Utils.missatge(this, R.string.seleccioni_un_terminal_v_lid);
			return;
		}
		// A null or 0 point of sale counts as unset.
		if (par.getIdPuntVenda() == null || par.getIdPuntVenda() == 0) {
			Utils.missatge(this, R.string.seleccioni_un_punt_de_venda_v_lid);
			return;
		}
		par.setCodiOperariActual(operari.getIdOperari());
		par.setOperariActual(operari);
		// Valid because terminals is non-empty here and mirrors the spinner's entries.
		par.setIdTerminalActual(terminals.get(spTerminal.getSelectedItemPosition()).getId());
		new IntercanviDAO().ordreLoginTablet(versio);

		// A total sync runs when it is forced, when no total update was ever recorded (empty
		// text), or when the recorded total update differs from getUltimCanviPerFlyingFeet(). For
		// example, values A and B trigger it, while A and A go straight to entrar().
		if (forcarSyncTotal || "".equals(par.getUltimaActualitzacioTotal())
				|| !par.getUltimaActualitzacioTotal().equals(par.getUltimCanviPerFlyingFeet())) {
			// Buttons are off during the total sync so a second tap cannot start another; fi()
			// turns them back on before entering.
			habilitarLogin(false);
			Sync.totalSync(new SyncHandler(pbLogin) {
				@Override
				protected void fi() {
					habilitarLogin(true);
					entrar();
				}
			});
		} else {
			entrar();
		}
	}

	private void entrar() {
		// Tablet notices start only when the parameter enables them, and they use the application
		// context rather than this activity.
		if (Params.getInstance().getAvisosTablet()) {
			AvisosTablet.init(getApplicationContext());
		}
		etContrasenya.setText("");
		startActivity(new Intent(this, SwipeActivity.class));
	}

	private void habilitarLogin(boolean habilitat) {
		btOK.setEnabled(habilitat);
		btSyncTotal.setEnabled(habilitat);
	}

	private void missatge(int titol, int text) {
		// A dialog that needs OK, unlike the short toast from Utils.missatge.
		new AlertDialog.Builder(this).setTitle(titol).setMessage(text).setPositiveButton(R.string.ok, null).show();
	}

	/** Rep els codis de Sync: nom de l'etapa, progres, fi i errors */
	private abstract class SyncHandler extends Handler {
		/**
		 * The bar this handler moves: pbCarrega for the initial sync, pbLogin for the login-time
		 * total sync.
		 */
		private final ProgressBar progres;

		SyncHandler(ProgressBar progres) {
			// Bound to the main looper so handleMessage touches views on the UI thread, whichever
			// thread Sync posts from.
			super(Looper.getMainLooper());
			this.progres = progres;
		}

		protected abstract void fi();

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Sync.NAME:
				// The stage name goes to the title bar, and the bar restarts at 0 for the stage.
				setTitle((String) msg.obj);
				progres.setProgress(0);
				break;
			case Sync.PROGRESS:
				// obj holds the percentage as an Integer, as Utils.sendMessage(Handler, int, int)
				// puts it there.
				progres.setProgress((Integer) msg.obj);
				break;
			case Sync.END:
				setTitle(R.string.app_name);
				// fi() runs only on END, never on an error code.
				fi();
				break;
			case Sync.ERROR:
				// Re-enables the buttons only once carregarLogin has set an adapter. An error in
				// the initial sync keeps them off, while an error in the login-time sync turns
				// them back on.
				habilitarLogin(spOperari.getAdapter() != null);
				missatge(R.string.error, R.string.no_hi_ha_connexi_amb_el_servidor_tornar_ho_a_intentar_);
				break;
			case Sync.ERRORTPV:
				// Only shows the dialog; fi() is not called and the buttons keep their current
				// state.
				missatge(R.string.error, R.string.hi_ha_massa_accions_pendents_de_processar_en_el_tpv);
				break;
			}
		}
	}
}
