/*
 * Serializable type with no declared fields, so a serialized instance carries no data.
 */
package com.zaltarex.sport.bean;

import java.io.Serializable;

/**
 * A chat group, read from a group message's "to" attribute and handed to the chat screen as the
 * "group" extra.
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;
}
