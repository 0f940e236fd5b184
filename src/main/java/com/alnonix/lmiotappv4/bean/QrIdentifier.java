/*
 * Plain holder of three strings, alg, content and identifier, set and read directly with no
 * checks; unset values stay null.
 */
package com.alnonix.lmiotappv4.bean;

public class QrIdentifier {
	private String alg;
	private String content;
	private String identifier;

	public String getAlg() {
		return alg;
	}

	public String getContent() {
		return content;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setAlg(String algorithm) {
		this.alg = algorithm;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
