// Stand-in for the chat SDK's EaseMobException (com.easemob.exceptions).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
