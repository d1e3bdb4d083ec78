package com.im.ijc.cf.difbridge.api.ui;

import com.im.ijc.cf.api.CFBinSet;

/**
 * An object to distinguish bin set templates from other objects when they are being rendered.
 *
 */
class BinSetTemplateHolder {
	/**
	 * Rendered as a create-from-template entry, not as the bin set itself.
	 */
	private CFBinSet original;

	BinSetTemplateHolder(CFBinSet original) {
		this.original = original;
	}

	public CFBinSet getOriginal() {
		return original;
	}
}
