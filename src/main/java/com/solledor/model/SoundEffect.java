package com.solledor.model;

/**
 * One entry of the effect pickers: a title, an icon glyph and whether it is the selected one.
 */
public class SoundEffect {

	private String titulo;
	private String icono;
	private boolean selectedEffect;

	public SoundEffect(String titulo, String icono, boolean selectedEffect) {
		this.titulo = titulo;
		this.icono = icono;
		this.selectedEffect = selectedEffect;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getIcono() {
		return icono;
	}

	public boolean getSelectedEffect() {
		return selectedEffect;
	}

	public void setSelectedEffect(boolean selectedEffect) {
		this.selectedEffect = selectedEffect;
	}

}
