/*
 * Callbacks for ticket changes, deletion, ticket operations and edit-mode toggles.
 */
package com.galdazo.flyingfeet;

public interface OnTiquetListener {
	void OnTiquetCanviat();
	void OnTiquetEsborrat();
	void OnOperacioTiquet();
	void OnModeEdicio(boolean b);
}
