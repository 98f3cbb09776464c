/*
 * Defines three integer constants, NEWGAME, ENDGAME and dlgReprise, valued 0 to 2.
 */
package com.ixlavik.easymath;

public class Messages {
	public static final int NEWGAME = 0;
	public static final int ENDGAME = 1;
	public static final int dlgReprise = 2;
}
